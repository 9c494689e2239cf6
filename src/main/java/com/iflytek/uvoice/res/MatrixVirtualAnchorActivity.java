/*
 * Shows the speaker list full screen by adding a SpeakerTabFragment, with its "type" argument set
 * to 1, to a shared fragment container under a fixed title. A page event is logged on every
 * resume.
 */
package com.iflytek.uvoice.res;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.iflytek.addubbing.R;
import com.iflytek.commonactivity.BaseActivity;
import com.iflytek.uvoice.helper.SunflowerHelper;

public class MatrixVirtualAnchorActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_fragment);
        setTitle("配音主播");

        // On recreation the fragment manager restores the earlier fragment, so adding another one
        // here would stack a duplicate.
        if (savedInstanceState != null) {
            return;
        }
        SpeakerTabFragment fragment = new SpeakerTabFragment();
        Bundle args = new Bundle();
        args.putSerializable("type", 1);
        fragment.setArguments(args);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.container, fragment);
        transaction.commitAllowingStateLoss();


    }

    @Override
    protected void onResume() {
        super.onResume();
        SunflowerHelper.logEvent(this, "FT02001");
    }
}
