/*
 * A real-anchor tab built on the base anchor-tab fragment: it supplies the cached real-anchor
 * list, query mode 2 and a VirtualAnchorAdapter created with false as its last argument, and shows
 * a tips line. Page events are logged on lazy load and whenever visibility changes.
 */
package com.iflytek.uvoice.res;

import android.os.Bundle;
import android.view.View;

import com.iflytek.addubbing.R;
import com.iflytek.domain.bean.Speaker;
import com.iflytek.uvoice.helper.CacheManager;
import com.iflytek.uvoice.helper.SunflowerHelper;
import com.iflytek.uvoice.http.result.SpeakersQryByCategResult;
import com.iflytek.uvoice.res.adapter.VirtualAnchorAdapter;

import java.util.ArrayList;

public class RealAnchorTabFragment extends BaseAnchorTabFragment {

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        tipsView.setText(R.string.realanchor_tips);
        tipsView.setVisibility(View.VISIBLE);
    }

    @Override
    public SpeakersQryByCategResult getCachedResult() {
        return CacheManager.getRealAnchorList();
    }

    @Override
    public int getQueryMode() {
        return 2;
    }

    @Override
    public VirtualAnchorAdapter createAdapter(ArrayList<Speaker> list) {
        return new VirtualAnchorAdapter(context, list, this, false);
    }

    @Override
    protected void onLazyLoad() {
        super.onLazyLoad();
        SunflowerHelper.logEvent(context, "0702000_06");
    }

    @Override
    protected void onVisibilityChanged(boolean isVisibleToUser) {
        super.onVisibilityChanged(isVisibleToUser);
        // On becoming visible, onPageShow runs and the start event is logged; on hiding,
        // onPageHide runs and the end event is recorded against that same start id.
        if(isVisibleToUser){
            onPageShow();
            SunflowerHelper.logEvent(context, "0702000_06");
        }else{
            onPageHide();
            SunflowerHelper.onPageEnd(context, "0702000_07", "0702000_06");
        }
    }
}
