/*
 * Builds a confirm dialog from the ask_dlg layout with an optional title, optional content and ok
 * and cancel buttons, and reports the outcome through ConfirmListener. Every constructor drops the
 * title bar, makes the window background transparent, stores the context and centerText, and then
 * calls setupViews, so all views exist once construction returns. Ok and cancel clicks dismiss the
 * dialog and then call onConfirmed or onCancelled. Cancelling with the back key or by touching
 * outside reaches onCancelled through onCancel instead.
 */
package com.iflytek.controlview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.iflytek.controlview.R;

/**
 * A dialog can be either ok button only, or both ok and cancel buttons.
 */
public class ConfirmDialog extends Dialog implements DialogInterface.OnCancelListener, View.OnClickListener {
    private TextView titleView;
    private TextView contentView;

    /**
     * When true, setupViews leaves the title at the layout's gravity instead of centring it.
     */
    private boolean centerText = false;

    private View verSepLine;

    private int okTextColor;

    protected Context context;

    protected TextView okButton;

    protected TextView cancelButton;
    /**
     * Read at click or cancel time, so it may be set after construction; while null, outcomes are
     * not reported.
     */
    protected ConfirmListener listener;
    
    public static interface ConfirmListener {
        void onConfirmed();
        void onCancelled();
    }

    /**
     * Reached only by a real cancel such as the back key or an outside touch; the button clicks
     * call dismiss(), which does not come here, so onCancelled is not called twice.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        if (listener != null) {
            listener.onCancelled();
        }
    }
    
    /**
     * 
     * @param context
     * @param title
     * @param content
     * @param okButtonText 显示多个button，有ok、cancel button，所以需要对应button的文字
     * @param cancelButtonText
     * @param centerText
     * @param keepContentGravity 简单需求的dlg，保持contentTextView的gravity，内容对齐不改变
     */
    public ConfirmDialog(Context context, String title, CharSequence content, String okButtonText, String cancelButtonText, boolean centerText, boolean keepContentGravity) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent ColorDrawable lets the inflated layout's own background show without the
        // default window frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        this.context = context;
        this.centerText = centerText;

        setupViews(title, content, okButtonText, cancelButtonText, keepContentGravity);
    }
    
    public ConfirmDialog(Context context, String title, CharSequence content, boolean centerText) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        this.context = context;
        this.centerText = centerText;

        setupViews(title, content, null, null, centerText);
    }
    
    /**
     * @param context
     * @param title
     * @param content
     * @param okButtonText
     * @param cancelButtonText
     * @param centerText
     */
    public ConfirmDialog(Context context, String title, String content, String okButtonText, String cancelButtonText, boolean centerText) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        this.context = context;
        this.centerText = centerText;

        setupViews(title, content, okButtonText, cancelButtonText, centerText);
    }

    public void setListener(ConfirmListener listener) {
        this.listener = listener;
    }

    public void setTitleGravity(int gravity) {
        if (titleView != null) {
            titleView.setGravity(gravity);
        }
    }

    /**
     * 
     * @param title
     * @param content
     * @param okButtonText 显示多个button，有ok、cancel button，所以需要对应button的文字
     * @param cancelButtonText
     * @param keepContentGravity 简单需求的dlg，保持contentTextView的gravity，内容对齐不改变
     */
    private void setupViews(String title, CharSequence content, String okButtonText, String cancelButtonText, boolean keepContentGravity) {
        // An outside touch cancels rather than just dismisses, so it ends in onCancel and
        // onCancelled.
        setCanceledOnTouchOutside(true);

        LayoutInflater infalter = LayoutInflater.from(context); 
        View view = infalter.inflate(R.layout.ask_dlg, null);  
        titleView = (TextView) view.findViewById(R.id.title);
        // An empty or null title hides the title view; setTitleGravity can still change it while
        // it is hidden.
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
        }
        verSepLine = view.findViewById(R.id.ver_sep_line);

        contentView = (TextView) view.findViewById(R.id.content);
        if (TextUtils.isEmpty(content)) {
            contentView.setVisibility(View.GONE);
        } else {
            contentView.setText(content);
        }
        
        // Content is centred only when keepContentGravity is false, and the title is centred only
        // when centerText is false. For example, centerText true with keepContentGravity false
        // leaves the title at the layout's gravity and centres the content.
        if (!keepContentGravity) {
            if (!centerText) {
                titleView.setGravity(Gravity.CENTER);
            }
            contentView.setGravity(Gravity.CENTER);
        } else {
            if(!centerText) {
                titleView.setGravity(Gravity.CENTER);
            }
        }
        
        okButton = (TextView) view.findViewById(R.id.dlg_ok);
        if (okTextColor > 0) {
            okButton.setTextColor(okTextColor);
        }
        // Empty button text keeps the label defined in the layout.
        if (!TextUtils.isEmpty(okButtonText)) {
            okButton.setText(okButtonText);
        }
        okButton.setOnClickListener(this);

        cancelButton = (TextView) view.findViewById(R.id.dlg_cancel);
        if (!TextUtils.isEmpty(cancelButtonText)) {
            cancelButton.setText(cancelButtonText);
        }
        cancelButton.setOnClickListener(this);

        setContentView(view);
        // Routes cancel events to onCancel, which forwards them to the listener.
        setOnCancelListener(this);
    }

    /**
     * Overrides whatever gravity setupViews chose for the content.
     */
    public void setContentGravity(int gravity) {
        contentView.setGravity(gravity);
    }
    
    /**
     * 设置content的字体大小
     * @param size 字体大小
     */
    public void setContentTextSize(float size){
    	// The size is taken in raw pixels, not scaled sp, so callers must convert for screen
    	// density themselves.
    	contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
    
    /**
     * 只显示一个按钮
     */
    public void showSingleButton() {
    	// Hides cancel and its separator and gives ok the bottom background so it fills the row
    	// alone; it works any time after construction.
    	cancelButton.setVisibility(View.GONE);
    	verSepLine.setVisibility(View.GONE);
    	okButton.setBackgroundResource(R.drawable.dialog_bottom_bg);
    }

    @Override
    public void onClick(View v) {
        // Both buttons dismiss before notifying, so the listener sees a closed dialog.
        if (v == okButton) {
            dismiss();
            if (listener != null) {
                listener.onConfirmed();
            }
        } else if (v == cancelButton) {
            dismiss();
            if (listener != null) {
                listener.onCancelled();
            }
        }
    }

}
