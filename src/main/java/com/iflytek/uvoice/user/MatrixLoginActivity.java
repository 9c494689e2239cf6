/*
 * Hosts the SMS login page as the only fragment in the container, and offers a static dialog for a
 * first login that can send the user on to work creation. initViews sets the title and the back
 * action. It then builds the fragment with the intent's fromtype extra, 0 when absent, and
 * replaces whatever R.id.container holds.
 */
package com.iflytek.uvoice.user;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.iflytek.addubbing.R;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.uvoice.create.MatrixCreateWorkActivity;

/**
 * 登录界面
 *
 */
public class MatrixLoginActivity extends AnimationActivity {

    private MatrixSmsLoginFragment smsLoginFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_matrix_login);
		initViews();

	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		// 标题
		TextView title = (TextView) findViewById(R.id.title_tv);
		title.setText("登录");
		// 返回
		findViewById(R.id.left_nav).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

        smsLoginFragment = new MatrixSmsLoginFragment(this, getIntent().getIntExtra("fromtype", 0));
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
        transaction.replace(R.id.container, smsLoginFragment);
        // commitAllowingStateLoss still commits after the activity state has been saved; if the
        // activity is later restored from that state, this transaction can be lost.
        transaction.commitAllowingStateLoss();
	}

    /**
     * Builds and shows a title-less dialog on the given context. No reference is kept, so each
     * call creates a new dialog. The transparent background lets the layout's own shape show, and
     * the width spans the window. Each of the three buttons dismisses the dialog; go_to_create
     * also opens work creation with fromtype 0.
     */
    public static void showFirstLoginDialog(final Context context) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_first_login);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ((Button) dialog.findViewById(R.id.go_to_create)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MatrixCreateWorkActivity.class);
                intent.putExtra("fromtype", 0);
                // Only an AnimationActivity offers the push-down entry animation; any other
                // context starts the screen without it.
                if (context instanceof AnimationActivity) {
                    ((AnimationActivity) context).startActivityWithAnim(intent, R.anim.push_down_in, R.anim.push_up_out);
                } else {
                    context.startActivity(intent);
                }
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.dismiss_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.i_know_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

}
