/*
 * Holds the prog list of a query reply as one public list, with no helpers.
 */
package com.iflytek.uvoice.http.result;

import com.iflytek.domain.bean.Prog;
import com.iflytek.domain.network.BaseResponse;

import java.util.ArrayList;

public class ProgQryResult extends BaseResponse {
	public ArrayList<Prog> progs;
}
