/*
 * Holds one category's background music list together with the server's total count. Later pages
 * can be appended, so hasMore can compare what is loaded against that total.
 */
package com.iflytek.uvoice.http.result;

import com.iflytek.domain.bean.BgMusic;
import com.iflytek.domain.network.BaseResponse;

import java.util.ArrayList;

public class Bgmusics_qry_by_categResult extends BaseResponse {

	public ArrayList<BgMusic> bgmusics;
	public int total_count;

	public int size() {
		return bgmusics != null ? bgmusics.size() : 0;
	}

	public void addList(ArrayList<BgMusic> list) {
		// Null or empty lists are ignored, so the field stays null until a non-empty page arrives.
		if (list != null && !list.isEmpty()) {
			if (bgmusics == null) {
				bgmusics = new ArrayList<BgMusic>();
			}
			bgmusics.addAll(list);
		}
	}

	public void add(BgMusic music) {
		if (music != null) {
			if (bgmusics == null) {
				bgmusics = new ArrayList<BgMusic>();
			}
			bgmusics.add(music);
		}
	}

	public boolean hasMore() {
		// With 20 loaded and total_count 45 this is true; at 45 or more loaded it is false.
		return size() < total_count;
	}

}
