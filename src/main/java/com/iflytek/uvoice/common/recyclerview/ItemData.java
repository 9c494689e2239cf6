/*
 * Pairs a view type with a payload for the adapter and carries an optional sparse map of extras
 * keyed by int. Setters return this for chaining. Equality and hash use only type and payload, so
 * two items that differ only in extras compare equal.
 */
package com.iflytek.uvoice.common.recyclerview;

import android.util.SparseArray;

/**
 * <p>
 * Item实体Model, 数据和数据类型一一对应, 真正的数据包含在mData里面
 * @see DataBinder#bindData(Object, ItemData, int)
 */
public class ItemData {

    /**
     * Reserved key behind getExtraData and setExtraData; putExtra with the same key overwrites
     * that value.
     */
    private static final int EXTRA_DATA_KEY = -10231;

    private int mType;

    private Object mData;

    /**
     * Created lazily on the first putExtra; getExtra returns null while it is absent.
     */
    private SparseArray<Object> mExtraMap;

    public ItemData() {
    }

    public ItemData(int type, Object data) {
        mType = type;
        mData = data;
    }

    public int getType() {
        return mType;
    }

    public ItemData setType(int type) {
        mType = type;
        return this;
    }

    public Object getData() {
        return mData;
    }

    public ItemData setData(Object data) {
        this.mData = data;
        return this;
    }

    public <T> T getExtraData() {
        return getExtra(EXTRA_DATA_KEY);
    }

    /**
     * The cast is unchecked, so a wrong T shows up as a ClassCastException at the caller's
     * assignment.
     */
    public <T> T getExtra(int key) {
        return (T) (mExtraMap == null ? null : mExtraMap.get(key));
    }

    public ItemData setExtraData(Object data) {
        return putExtra(EXTRA_DATA_KEY, data);
    }

    public ItemData putExtra(int key, Object data) {
        if (mExtraMap == null) {
            mExtraMap = new SparseArray<>();
        }

        mExtraMap.put(key, data);
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        ItemData that = (ItemData) o;

        if (mType != that.mType) {
            return false;
        }

        if (mData != null) {
            return mData.equals(that.mData);
        }

        return that.mData == null;

    }

    @Override
    public int hashCode() {
        int result = mType;
        result = 31 * result + (mData != null ? mData.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "ItemData{" +
                "mType=" + mType +
                ", mData=" + mData +
                ", mExtraMap=" + mExtraMap +
                '}';
    }
}
