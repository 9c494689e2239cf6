/*
 * Shows the user's virtual-anchor works in a list fragment under a title bar that switches between
 * browse and edit modes. onCreate reads the intent, may start a membership query, and then builds
 * the views. The fragment is reused from the fragment manager after recreation, or else created
 * with arguments taken from the intent. The right button asks the fragment to toggle edit mode,
 * setEditMode updates the label and buttons, and back leaves the screen only outside edit mode
 * when not everything is selected. Requests still held are cancelled in onDestroy.
 */
package com.iflytek.uvoice.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.addubbing.R;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.domain.bean.Scene;
import com.iflytek.domain.bean.Speaker;
import com.iflytek.http.core.RequestListener;
import com.iflytek.http.core.Response;
import com.iflytek.uvoice.helper.SunflowerHelper;
import com.iflytek.uvoice.http.request.FreeWorksQueryRequest;
import com.iflytek.uvoice.http.request.VipInfoRequest;
import com.iflytek.uvoice.http.result.FreeWorksQueryResult;
import com.iflytek.uvoice.http.result.UserVipInfoRequestResult;
import com.iflytek.uvoice.util.SpeakerHelper;

import java.util.HashMap;

/**
 * 我的作品
 * 
 */
public class MatrixMyWorksActivity extends AnimationActivity {
    private TextView rightNavLabel;
    private TextView cancelBtn;
    private ImageView leftNavIv;

    private TextView virtualWorksTv;
    private VipInfoRequest vipInfoRequest;
    private FreeWorksQueryRequest freeWorksRequest;
    private Fragment virtualWorksFragment;
    private boolean editMode = false;

    private int fromType = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_matrix_my_works);
        Intent intent = getIntent();
        Speaker anchor = (Speaker) intent.getSerializableExtra("anchor");
        fromType = intent.getIntExtra("from_type", -1);
        Scene scene = (Scene) intent.getSerializableExtra(Scene.KEY);
        // 非铃音订单、虚拟主播且来源类型为10时查询会员信息
        if (!isRingOrderState(intent, scene) && SpeakerHelper.isVirtualAnchor(anchor) && fromType == 10) {
            requestVipInfo();
        }

        initViews();
    }

	@Override
	protected void onResume() {
		super.onResume();
		// Logged on every resume, so returning from another screen counts again.
		SunflowerHelper.logEvent(this, "FT06006");
	}

    /**
     * 初始化控件
     */
    private void initViews() {
        rightNavLabel = (TextView) findViewById(R.id.right_nav_label);
        cancelBtn = (TextView) findViewById(R.id.cancel_btn);
        leftNavIv = (ImageView) findViewById(R.id.left_nav_iv);
        findViewById(R.id.right_nav).setOnClickListener(rightNavClickListener);

        // 返回
        findViewById(R.id.left_nav).setOnClickListener(backClickListener);

        virtualWorksTv = (TextView) findViewById(R.id.virtual_myworks_tv);
        // This must follow the findViewById calls above, because setEditMode and setActionsVisible
        // dereference these views.
        setEditMode(false);
        // After recreation the manager already holds the fragment in R.id.container; reusing it
        // avoids adding a second copy on top.
        Fragment restored = getSupportFragmentManager().findFragmentById(R.id.container);
        if (restored != null) {
            virtualWorksFragment = restored;
            return;
        }
        Intent intent = getIntent();
        // The arguments carry work_id from key_work_id, from_type, the scene, qry_type fixed at 2,
        // and loc_video, which is -1 when absent.
        virtualWorksFragment = Fragment.instantiate(this, MatrixVirtualMyWorksViewFragment.class.getName());
        if (intent != null) {
            Bundle args = new Bundle();
            args.putString("work_id", intent.getStringExtra("key_work_id"));
            args.putInt("from_type", fromType);
            args.putSerializable(Scene.KEY, intent.getSerializableExtra(Scene.KEY));
            args.putInt("qry_type", 2);
            args.putInt("loc_video", intent.getIntExtra("loc_video", -1));
            virtualWorksFragment.setArguments(args);
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.container, virtualWorksFragment);
        transaction.commitAllowingStateLoss();
    }

    private View.OnClickListener rightNavClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Switches the bar to the cancel button before the works list enters edit mode or, in
            // edit mode, deletes the selection.
            setActionsVisible(false);
            ((MatrixVirtualMyWorksViewFragment) virtualWorksFragment).toggleEditMode();
        }
    };
    
    private View.OnClickListener backClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            handleBack();
        }
    };

    private void handleBack() {
        // isAllSelected yields a Boolean that may be null, and null counts as false. The bar is
        // reset to show the back arrow on every call. The activity finishes only when editMode is
        // false and not everything is selected.
        Boolean isSelectAll = ((MatrixVirtualMyWorksViewFragment) virtualWorksFragment).isAllSelected();
        setActionsVisible(true);
        isSelectAll = isSelectAll == null ? false : isSelectAll;
        if (!editMode && !isSelectAll) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    /**
     * 充值按钮
     */
    private View.OnClickListener rechargeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            boolean isFreeWork = getIntent().getBooleanExtra("free", false);
            HashMap<String, String> map = new HashMap<String, String>();
            // so_ty is 3 when the intent's free flag is set and 2 otherwise, with the flag false
            // when absent.
            map.put("so_ty", isFreeWork ? "3" : "2");
            SunflowerHelper.logEvent(MatrixMyWorksActivity.this, "1102001_01", map);
            SpeakerHelper.open(v.getContext());
        }
    };

    private boolean isRingOrderState(Intent intent, Scene scene) {
        // True only with a non-null scene whose isRing is 1 and a true qry_order_state extra; for
        // example, isRing 1 without that extra gives false.
        return scene != null
                && scene.getIsRing() == 1
                && intent.getBooleanExtra("qry_order_state", false);
    }

    private void requestVipInfo() {
        // The loading dialog opens before the request and is closed by whichever listener ends the
        // chain.
        showLoadingDialog(-1, false, 1);
        // Any earlier request is cancelled before the field is replaced, so the field always
        // refers to the latest request.
        cancelVipInfoRequest();
        vipInfoRequest = new VipInfoRequest(vipInfoListener);
        vipInfoRequest.start(this);
    }

    private void cancelVipInfoRequest() {
        if (vipInfoRequest != null) {
            vipInfoRequest.cancelRequest();
        }
    }

    private void requestFreeWorks() {
        cancelFreeWorksRequest();
        freeWorksRequest = new FreeWorksQueryRequest(freeWorksListener);
        freeWorksRequest.start(this);
    }

    private void cancelFreeWorksRequest() {
        if (freeWorksRequest != null) {
            freeWorksRequest.cancelRequest();
        }
    }

    private RequestListener vipInfoListener = new RequestListener() {

        @Override
        public void onResponse(Response response, int requestId) {
            // When requestId is 0, a successful VIP result closes the dialog. A failed or non-VIP
            // result chains into the free-works query, and the dialog stays open until that query
            // replies. Any other requestId closes the dialog at once.
            if (requestId == 0) {
                UserVipInfoRequestResult result = (UserVipInfoRequestResult) response;
                if(result.requestSuccess() && SpeakerHelper.isVip(result)){
                    dismissLoadingDialog();
                } else {
                    requestFreeWorks();
                }
            } else {
                dismissLoadingDialog();
            }
        }
    };

    private RequestListener freeWorksListener = new RequestListener() {

        @Override
        public void onResponse(Response response, int requestId) {
            if (requestId == 0 && ((FreeWorksQueryResult) response).requestSuccess()) {
            }
            // The dialog closes whatever the reply, so the chain begun in requestVipInfo always
            // ends here.
            dismissLoadingDialog();

        }
    };

    /**
     * In edit mode the right label reads delete and the cancel button replaces the back arrow;
     * outside it the label reads edit and the arrow returns.
     */
    public void setEditMode(boolean isEdit) {
        editMode = isEdit;
        rightNavLabel.setText(getString(isEdit ? R.string.btn_delete : R.string.create_edit));
        setActionsVisible(!isEdit);
    }

    /**
     * True shows the back arrow and enables the virtual works label. False hides the arrow,
     * disables the label and shows cancel instead.
     */
    private void setActionsVisible(boolean visible) {
        virtualWorksTv.setEnabled(visible);
        leftNavIv.setVisibility(visible ? View.VISIBLE : View.GONE);
        cancelBtn.setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels whichever of the two queries is still held, once the activity is being
        // destroyed.
        cancelVipInfoRequest();
        cancelFreeWorksRequest();
    }

}
