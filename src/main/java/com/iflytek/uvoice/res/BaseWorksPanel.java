/*
 * Base for a panel that shows one BaseWorks item: subclasses create the view, size it, bind data,
 * react to show and hide, and release it; worksItem is left for subclasses to set.
 */
package com.iflytek.uvoice.res;

import android.content.Context;
import android.view.View;

import com.iflytek.domain.bean.BaseWorks;

public abstract class BaseWorksPanel {

    protected Context context;
    protected BaseWorks worksItem;
    
    public BaseWorksPanel(Context context) {
        this.context = context;
    }

    public abstract View getView();

    public abstract void setSize(int width, int height);

    public abstract void bindData(BaseWorks item);

    public abstract void onShow();

    public abstract void onHide();

    public abstract void release();
}
