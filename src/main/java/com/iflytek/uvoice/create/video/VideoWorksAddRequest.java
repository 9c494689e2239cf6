/*
 * Builds the authorized "video_works_add" request that saves a video work on the server. It sends
 * the template id, the works id, the rewritten materials, the uploaded video URL and the
 * idle-synthesis flag, and it parses the reply into VideoWorksAddResult. The server's works_id is
 * read from that result.
 */
package com.iflytek.uvoice.create.video;

import com.iflytek.domain.network.AuthorizedRequest;
import com.iflytek.domain.network.BaseResponse;
import com.iflytek.domain.network.ParamMap;
import com.iflytek.domain.network.RequestParams;
import com.iflytek.http.core.RequestListener;
import com.iflytek.http.core.Response;
import com.iflytek.http.core.ResponseParser;
import com.iflytek.uvoice.http.parser.JsonResultParser;

/**
 * 生成（或更新）视频作品：模板、改写的素材，以及本地合成后上传的视频地址；得到作品id
 */
public class VideoWorksAddRequest extends AuthorizedRequest {

	public static class VideoWorksAddResult extends BaseResponse {
		/**
		 * Filled by JsonResultParser from the reply; it is the id later requests use to refer to
		 * this work.
		 */
		public String works_id;
	}

	private String templateId;
	/**
	 * Passed straight through as works_id, so the same request serves both for creating a work and
	 * for updating one.
	 */
	private String worksId;
	private String materials;
	private String videoUrl;
	private boolean idleSynth;

	public VideoWorksAddRequest(RequestListener listener, String templateId, String worksId, String materials,
								String videoUrl, boolean idleSynth) {
		super(listener, "video_works_add");
		this.templateId = templateId;
		this.worksId = worksId;
		this.materials = materials;
		this.videoUrl = videoUrl;
		this.idleSynth = idleSynth;
	}

	@Override
	public String buildDataJson() {
		ParamMap params = new ParamMap();
		params.put("video_tpl_id", templateId);
		params.put("works_id", worksId);
		params.put("materials", materials);
		params.put("video_url", videoUrl);
		// The server receives the flag as an integer: 1 for synthesis in idle time, 0 for
		// immediate synthesis.
		params.put("idle_synth", idleSynth ? 1 : 0);
		return new RequestParams().toJson(params);
	}

	@Override
	public Response createDefaultResponse() {
		// The empty result object the request framework falls back on when there is no parsed
		// response.
		return new VideoWorksAddResult();
	}

	@Override
	public ResponseParser<? extends Response> getResponseParser() {
		return new JsonResultParser(VideoWorksAddResult.class);
	}
}
