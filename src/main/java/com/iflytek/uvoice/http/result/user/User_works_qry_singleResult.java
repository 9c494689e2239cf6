/*
 * Holds one user work plus two progress numbers, with a helper that formats seconds.
 */
package com.iflytek.uvoice.http.result.user;

import com.iflytek.domain.bean.UserWorks;
import com.iflytek.domain.network.BaseResponse;

/**
 * 单个作品，合成中时另带进度百分比和预计剩余秒数
 */
public class User_works_qry_singleResult extends BaseResponse {
    public UserWorks user_works;
    public int percent;
    public int remaining_time;

    /**
     * 秒数显示为"x分y秒"，不足一分钟为"y秒"
     */
    public static String getTimeStr(int seconds) {
        // Example: 125 gives 2分5秒, 60 gives 1分0秒, and 59 gives 59秒; seconds are not zero-padded.
        return seconds >= 60 ? String.format("%d分%d秒", seconds / 60, seconds % 60) : seconds + "秒";
    }
}
