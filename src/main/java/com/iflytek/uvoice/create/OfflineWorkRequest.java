/*
 * Serializable wrapper around one mutable list of OfflineQryParm entries, so the whole queue can
 * be stored and restored as a single object.
 */
package com.iflytek.uvoice.create;

import com.iflytek.domain.bean.OfflineQryParm;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 离线作品队列：作品在支付页保存失败时缓存，进入我的作品时补传
 */
public class OfflineWorkRequest implements Serializable {
    private static final long serialVersionUID = 1L;

    public ArrayList<OfflineQryParm> requests = new ArrayList<OfflineQryParm>();
}
