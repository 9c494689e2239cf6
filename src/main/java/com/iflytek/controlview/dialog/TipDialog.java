/*
 * Wraps a BaseDialog built from the tipdlg layout with a title, a tip text, an ok button and an
 * open button, and reports taps through TipActionListener. The constructor stores its arguments
 * and calls initView, which builds the dialog at once; show and dismissDialog then act on that
 * instance. Ok and cancel both end in onOk, while open only calls onOpen and leaves the dialog up.
 */
package com.iflytek.controlview.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.iflytek.controlview.R;

public class TipDialog implements View.OnClickListener{
    
    /**
     * Set to null by dismissDialog, after which show() and dismissDialog() do nothing, so the tip
     * cannot be shown again after dismissDialog.
     */
    private BaseDialog dialog = null;
    
    private Context context = null;
    private LayoutInflater inflater = null;
    private TextView tipView = null;
    private View okButton = null;
    private TipActionListener actionListener = null;
    
    private TextView titleView = null;
    private View rootView = null;
    private String title;
    private String content;
    private boolean showTitle = true;
    private DismissCallback dismissCallback; 
    private View openButton;
    
    public interface DismissCallback {
    	void onDismissed();
    }
    
    private void initView() {
        View mainView = inflater.inflate(R.layout.tipdlg, null);
        rootView = mainView.findViewById(R.id.root);
        // Giving the root a click listener makes it consume taps, so they reach onClick's empty
        // branch instead of passing through.
        rootView.setOnClickListener(this);
        tipView = (TextView)mainView.findViewById(R.id.tipdlgtip);
        tipView.setText(content);
        titleView = (TextView)mainView.findViewById(R.id.tipdlgtitle);
        titleView.setText(title);
        okButton = mainView.findViewById(R.id.tipdlgok);
        okButton.setOnClickListener(this);
        openButton = mainView.findViewById(R.id.tipdlg_open);
        openButton.setOnClickListener(this);

        
        if(!showTitle) {
            titleView.setVisibility(View.GONE);
        }
        
        dialog = new BaseDialog(context);
        dialog.setContentView(mainView);
        dialog.setCancelable(true);
        // A cancel, such as from the back key, is reported as onOk, the same as pressing ok; it
        // does not clear the dialog field, so show() still works afterwards.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if(actionListener != null) {
					actionListener.onOk();
				}
			}
		});
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if(dismissCallback != null){
					dismissCallback.onDismissed();
				}
			}
		});
    }
    
    /**
     * With showTitle false, the title text is still set but its view is hidden.
     */
    public TipDialog(Context context, String title, String tip, boolean showTitle) {
        this.context = context;
        this.title = title;
        this.content = tip;
        this.inflater = LayoutInflater.from(context);
        this.showTitle = showTitle;
        initView();
    }

    
    public void show() {
        if(dialog != null) {
            dialog.show();
        }
    }
    
    public void dismissDialog() {
        if(dialog != null){
            dialog.dismiss();
            dialog = null;
        }
    }
    
    @Override
    public void onClick(View v) {
        // onOk runs while the dialog is still showing, and only then is the dialog dismissed and
        // released.
        if(v == okButton) {
            if(actionListener != null) {
                actionListener.onOk();
            }
            dismissDialog();
        } else if (v == rootView) {
            // 点击背景不做处理
        } else if (v == openButton) {
            // Open does not close the dialog.
            if(actionListener != null) {
                actionListener.onOpen();
            }
        }
    }

    /**
     * @param mTipActionListener the mTipActionListener to set
     */
    public void setActionListener(TipActionListener mTipActionListener) {
        this.actionListener = mTipActionListener;
    }

    public interface TipActionListener {
        public void onOk();
        public void onOpen();
    }
}
