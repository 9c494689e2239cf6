/*
 * Holds a page of works together with the server's total. Pages can be appended, and hasMore
 * compares the loaded count against the total.
 */
package com.iflytek.uvoice.http.result;

import com.iflytek.domain.bean.Works;
import com.iflytek.domain.network.BaseResponse;

import java.util.ArrayList;

/**
 * 作品数据结果
 */
public class SpeakerWorksQryResult extends BaseResponse {

    public ArrayList<Works> works;
    public int total_count;

    /**
     * Page counter carried for the caller; this class neither reads nor changes it.
     */
    public int mCurPageIndex;
    
    public int size(){
    	return works != null ? works.size() : 0;
    }
    
    public boolean hasMore(){
    	return total_count > size();
    }
    
    public void addList(ArrayList<Works> list){
    	if (works == null) {
    		works = new ArrayList<>();
		}
    	works.addAll(list);
    }
}
