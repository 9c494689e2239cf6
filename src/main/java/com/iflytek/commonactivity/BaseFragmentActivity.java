/*
 * Hosts one BaseFragment in fragment_container under the tag "fragment". The fragment is built by
 * the overridable createFragment from the launching intent. With the default createFragment, which
 * returns null, the activity finishes.
 */
package com.iflytek.commonactivity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public class BaseFragmentActivity extends AnimationActivity {
	protected FragmentManager fragmentManager;
	protected BaseFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutId());
		
		Intent intent = getIntent();
		fragment = createFragment(intent);
		if (fragment == null) {
			finish();
			return;
		}
		
		fragmentManager = getSupportFragmentManager();
		// After a restore, the fragment the FragmentManager restored under the tag is kept and the
		// newly created one is discarded, so no second copy is added.
		if (savedInstanceState != null
				&& fragmentManager.findFragmentByTag("fragment") instanceof BaseFragment) {
			fragment = (BaseFragment) fragmentManager.findFragmentByTag("fragment");
			return;
		}
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.add(R.id.fragment_container, fragment, "fragment");
		transaction.commitAllowingStateLoss();
	}

	protected int getLayoutId() {
		return R.layout.common_activity_fragment_activity;
	}

	protected BaseFragment createFragment(Intent intent){
		return null;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

}
