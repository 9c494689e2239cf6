/*
 * Holds one category's speakers together with the server's total, and lets later pages be
 * appended.
 */
package com.iflytek.uvoice.http.result;

import com.iflytek.domain.bean.Speaker;
import com.iflytek.domain.network.BaseResponse;

import java.util.ArrayList;

/**
 * 按分类查询主播结果
 */
public class SpeakersQryByCategResult extends BaseResponse {

    public ArrayList<Speaker> speakers;
    public int total_count;

    /**
     * Page counter carried for the caller; this class neither reads nor updates it.
     */
    public int mCurPageIndex;
    
    
    public int size(){
    	return speakers != null ? speakers.size() : 0;
    }
    
    public boolean hasMore(){
    	// True while fewer speakers are loaded than total_count; with a total of 0 it is always
    	// false.
    	return size() < total_count;
    }
    
    public void addList(ArrayList<Speaker> list){
    	if (speakers == null) {
    		speakers = new ArrayList<>();
		}
    	speakers.addAll(list);
    }
}
