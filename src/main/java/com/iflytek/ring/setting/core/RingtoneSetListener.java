package com.iflytek.ring.setting.core;

public interface RingtoneSetListener {
    /**
     * @param success 是否设置成功
     * @param type    铃声类型，同RingtoneManager的TYPE_*
     */
    void onResult(boolean success, int type);
}
