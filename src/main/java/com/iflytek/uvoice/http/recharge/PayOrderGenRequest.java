/*
 * Places a pay order for a work. The constructors fill most of the public fields, while level,
 * payType and videoTemplateId stay at their defaults unless the caller sets them before the body
 * is built. buildDataJson then writes every field into a ParamMap and adds fixed and conditional
 * flags. It passes the speaker list to RequestParams under the pay_order_speakers key, and
 * PayOrderGenParser parses the reply.
 */
package com.iflytek.uvoice.http.recharge;

import com.iflytek.domain.bean.PayOrderSpeaker;
import com.iflytek.domain.network.AuthorizedRequest;
import com.iflytek.domain.network.ParamMap;
import com.iflytek.domain.network.RequestParams;
import com.iflytek.http.core.RequestListener;
import com.iflytek.http.core.Response;
import com.iflytek.http.core.ResponseParser;
import com.iflytek.uvoice.http.parser.pay.PayOrderGenParser;
import com.iflytek.uvoice.http.result.pay.Pay_order_genResult;

import java.util.ArrayList;

//订单下单
public class PayOrderGenRequest extends AuthorizedRequest {

	public String orderName;
	public String worksId;
	public String videoTemplateId;
	public int level;
	public int worksType;
	public String sn;
	/**
	 * Every constructor overwrites genType with its type argument, so the default of 1 is never
	 * what gets sent. sourceType keeps 2 unless a caller assigns it.
	 */
	public int genType = 1;
	public int payType;
	public int sourceType = 2;

	public boolean vipOn = true;
	public ArrayList<PayOrderSpeaker> payOrderSpeakers;
	private int sceneNo;

	public PayOrderGenRequest(RequestListener l, String orderName,
			String worksId, String sn, int worksType,
			ArrayList<PayOrderSpeaker> speakers, int type,boolean vipIsOn,int sceneNo) {
		super(l, "pay_order_gen");
		this.orderName = orderName;
		this.worksId = worksId;
		this.sn = sn;
		this.worksType = worksType;
		this.payOrderSpeakers = speakers;
		this.genType = type;
		this.vipOn = vipIsOn;
		this.sceneNo = sceneNo;

	}

	/**
	 * Shorter form that always turns vip_on on by passing true to the main constructor.
	 */
	public PayOrderGenRequest(RequestListener l, String orderName,
			String worksId, String sn, int worksType,
			ArrayList<PayOrderSpeaker> speakers, int type,int sceneNo){
		this(l, orderName, worksId, sn, worksType, speakers, type, true,sceneNo);
	}

	@Override
	public String buildDataJson() {
		ParamMap params = new ParamMap();
		
		params.put("order_name", orderName);
		params.put("works_id", worksId);
		// works_type, gen_type, pay_type and source_type are sent as strings, while level,
		// support_delay, vip_on and scene_no go in as ints.
		params.put("works_type", String.valueOf(worksType));
		params.put("gen_type", String.valueOf(genType));
		
		params.put("pay_type", String.valueOf(payType));
		params.put("sn", sn);
		params.put("source_type", String.valueOf(sourceType));
		params.put("level", level);
		params.put("video_tpl_id", videoTemplateId);
		params.put("support_delay", 1);
		if(vipOn){
            params.put("vip_on",1);
        }

        // A sceneNo of -1 leaves scene_no out of the body; any other value, including 0, is sent.
        if(sceneNo != -1){
			params.put("scene_no", sceneNo);
		}

		return new RequestParams().toJson(params, this.payOrderSpeakers, "pay_order_speakers");
	}

	@Override
	public Response createDefaultResponse() {
		return new Pay_order_genResult();
	}

	@Override
	public ResponseParser<? extends Response> getResponseParser() {
		return new PayOrderGenParser();
	}
}
