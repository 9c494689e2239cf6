/*
 * A blank placeholder delegate: it shows an empty View, returns a null title, and ignores activity
 * results, loading timeouts and dialog cancels.
 */
package com.iflytek.uvoice.res;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.iflytek.commonactivity.ActivityDelegate;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.controlview.dialog.LoadingDialog;

/**
 * 空的页面
 *
 */
public class EmptyPage extends ActivityDelegate {

	public EmptyPage(AnimationActivity activity) {
		super(activity);
	}

	@Override
	protected View createView() {
		// Returns a new View with no content, built on the host activity as its Context.
		return new View(activity);
	}

	@Override
	public CharSequence getTitle() {
		return null;
	}

	@Override
	public void onHostActivityResult(int requestCode, int resultCode, Intent data) {
		
	}

	@Override
	public void onTimeout(LoadingDialog dialog, int key) {
		
	}

    @Override
    public void onCancel(DialogInterface dialog) {

    }
}
