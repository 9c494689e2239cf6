/*
 * Adds a title bar to a fragment host and routes clicks on its back button, right icon and right
 * text to three overridable handlers. The views are looked up right after super.onCreate, so by
 * then the layout from getLayoutId must contain title_layout, go_back, right_btn, title, right_tv
 * and fragment_container.
 */
package com.iflytek.commonactivity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public abstract class BaseTitleFragmentActivity extends BaseFragmentActivity implements View.OnClickListener {
    protected View titleLayout;
    protected View fragmentContainer;
    private View goBackButton;
    private TextView titleText;

    private ImageView rightButton;
    private TextView rightText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleLayout = findViewById(R.id.title_layout);
        goBackButton = findViewById(R.id.go_back);
        goBackButton.setOnClickListener(this);
        rightButton = (ImageView) findViewById(R.id.right_btn);
        rightButton.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.title);
        rightText = (TextView) findViewById(R.id.right_tv);
        rightText.setOnClickListener(this);
        // getTitleText is read once here, so the value it returns at creation time is the title
        // that stays shown.
        titleText.setText(getTitleText());
        fragmentContainer = findViewById(R.id.fragment_container);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.common_activity_fragment_title_activity;
    }

    public abstract String getTitleText();

    @Override
    public void onClick(View view) {
        // Clicks are matched by view identity, so a click from any other view using this listener
        // does nothing.
        if (view == goBackButton)
            onBackClicked();
        else if (view == rightButton)
            onRightButtonClicked();
        else if (view == rightText) {
            onRightTextClicked();
        }
    }

    public void onBackClicked() {
        // The default back handler just finishes the activity; override it to intercept the back
        // button.
        this.finish();
    }

    public void onRightButtonClicked() {
    }

    public void onRightTextClicked() {
    }
}
