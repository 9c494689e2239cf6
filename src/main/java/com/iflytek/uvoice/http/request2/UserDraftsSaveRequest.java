/*
 * Saves a draft under user_drafts_save with its name, text, speaker, background music and scene
 * numbers, and parses the reply with UserDraftsSaveParser into a User_drafts_saveResult. The only
 * branch is on draftsId: a real id is sent, while a null, empty or "-1" id is left out of the
 * body.
 */
package com.iflytek.uvoice.http.request2;

import com.iflytek.http.core.RequestListener;
import com.iflytek.http.core.Response;
import com.iflytek.http.core.ResponseParser;
import com.iflytek.domain.network.AuthorizedRequest;
import com.iflytek.domain.network.ParamMap;
import com.iflytek.domain.network.RequestParams;
import com.iflytek.uvoice.http.parser.user.UserDraftsSaveParser;
import com.iflytek.uvoice.http.result.user.User_drafts_saveResult;

/**
 * 保存草稿箱
 */
public class UserDraftsSaveRequest extends AuthorizedRequest {

    private String draftsId;                // 草稿箱id
    private String workName;                // 草稿箱名称
    private String worksText;
    private int bgMusicNo;
    private int sceneNo;
    private int speakerNo;

    /**
     * Here speakerNo comes before bgMusicNo and sceneNo, while the fields are declared the other
     * way round, so callers must match the constructor order.
     */
    public UserDraftsSaveRequest(RequestListener l, String draftsId, String workName, String worksText, int speakerNo, int bgMusicNo, int sceneNo) {
        super(l, "user_drafts_save");

        this.draftsId = draftsId;
        this.workName = workName;
        this.worksText = worksText;
        this.speakerNo = speakerNo;
        this.bgMusicNo = bgMusicNo;
        this.sceneNo = sceneNo;
    }

    @Override
    public String buildDataJson() {
        ParamMap pm = new ParamMap();

        // For example, a draftsId of "-1" or "" sends no drafts_id key at all, while "42" sends
        // drafts_id "42". The null check comes first so that isEmpty is never called on null.
        if (draftsId != null && !draftsId.isEmpty() && !draftsId.equals("-1")) {
            pm.put("drafts_id", draftsId);
        }

        // drafts_type is always 2 for this request, and the caller cannot choose it.
        pm.put("drafts_type", 2);
        pm.put("work_name", workName);
        pm.put("works_text", worksText);
        pm.put("speaker_no", speakerNo);
        pm.put("bgmusic_no", bgMusicNo);
        pm.put("scene_no", sceneNo);
        RequestParams param = new RequestParams();
        return param.toJson(pm);
    }

    @Override
    public Response createDefaultResponse() {
        return new User_drafts_saveResult();
    }

    @Override
    public ResponseParser<? extends Response> getResponseParser() {
        return new UserDraftsSaveParser();
    }
}
