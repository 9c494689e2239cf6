/*
 * Base for one producer of list rows, identified by its key. Equality and hash code use only the
 * key, so two instances with the same key count as the same source. A change notice is posted to
 * the main looper and delivered to whichever single listener is set when it runs.
 */
package com.iflytek.uvoice.common.datasource.source;

import com.iflytek.uvoice.common.datasource.callback.RequestCallback;
import com.iflytek.uvoice.common.recyclerview.ItemData;
import com.iflytek.uvoice.common.task.TaskRunner;

import java.util.List;

/**
 * 请求数据源。
 */

public abstract class DataSource {
    /**
     * Only one listener is kept; setListener replaces it, and null disables notices.
     */
    private ChangeListener  listener;

    public void setListener(ChangeListener listener) {
        this.listener = listener;
    }

    /**
     * 加载数据
     * @param forceReload 是否需要重新加载
     * @param callback    加载完成的回调
     */
    public abstract void load(boolean forceReload, RequestCallback callback);

    /**
     * 返回需要展示的数据
     * @return  数据列表，可为null
     */
    public abstract List<ItemData>  getItems();

    /**
     * 数据源Key，用于确定同一个数据源
     */
    public abstract String getKey();

    /**
     * 是否可以刷新
     */
    public boolean isRefreshable() {
        // The default false keeps ListController.updateState from reporting loading for this
        // source.
        return false;
    }

    /**
     * 是否还有更多数据
     */
    public boolean hasMore() {
        return true;
    }

    /**
     * 数据变化时调用，以便在主线程回调给页面
     */
    public void notifyChanged() {
        // Delivery is always posted, even from the main thread, and the listener is read when the
        // task runs, so one cleared in between receives nothing.
        TaskRunner.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onChanged(DataSource.this);
                }
            }
        });
    }

    /**
     * 当被控制器加入时调用
     */
    public void onAttach() { }

    /**
     * 当被控制器移除时调用
     */
    public void onDetach() { }

    public interface ChangeListener {
        void onChanged(DataSource source);
    }


    @Override
    public boolean equals(Object object) {
        if (object == this) {
            return true;
        } else if (object instanceof DataSource) {
            DataSource rhs=(DataSource)object;
            // getKey must not return null, or equals and hashCode fail.
            return rhs.getKey().equals(getKey());
        }
        return false;
    }

    @Override
    public int hashCode() {
        return getKey().hashCode();
    }

    @Override
    public String toString() {
        return "DataSource{" + getKey() +"}";
    }
}
