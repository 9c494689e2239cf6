/*
 * Draft box page: createView shows the current user's cached drafts at once, and onDelayedInit
 * then requests the list from the server. In edit mode each row toggles its mSelectDelete flag,
 * and onEditClick sends the selected ids for deletion after a confirm dialog. onResponse separates
 * the delete answer from the list answer by request identity, updates drafts, saves it in the
 * per-user cache and redraws. Edit mode is mirrored to the host, which must be a DraftBoxActivity.
 */
package com.iflytek.uvoice.user;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.iflytek.addubbing.R;
import com.iflytek.common.util.DateUtil;
import com.iflytek.commonactivity.ActivityDelegate;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.controlview.dialog.ConfirmDialog;
import com.iflytek.domain.bean.UserDrafts;
import com.iflytek.domain.network.BaseResponse;
import com.iflytek.domain.user.UserManager;
import com.iflytek.http.core.RequestListener;
import com.iflytek.http.core.Response;
import com.iflytek.uvoice.create.DraftBoxActivity;
import com.iflytek.uvoice.helper.CacheManager;
import com.iflytek.uvoice.http.request2.UserDraftsDelRequest;
import com.iflytek.uvoice.http.request2.UserDraftsListRequest;
import com.iflytek.uvoice.http.result.user.User_drafts_list_qryResult;
import com.iflytek.uvoice.res.advancedsetup.CreateWorkPresenter;

import java.util.ArrayList;

/**
 * 草稿箱：用户的草稿列表（先显示缓存），点击草稿回到创作页继续编辑；编辑模式下勾选后删除。
 */
public class DraftBoxDelegate extends ActivityDelegate implements RequestListener {
    private TextView emptyTip;
    private RecyclerView recyclerView;
    private final DraftAdapter adapter = new DraftAdapter();
    /**
     * The list being shown, taken from the cache or the server; it may be null when nothing is
     * cached. The adapter reads it directly.
     */
    private User_drafts_list_qryResult drafts;
    /**
     * Pending list request, or null; it is cleared whenever a response other than the delete
     * answer arrives.
     */
    private UserDraftsListRequest listRequest;
    /**
     * Pending delete request, or null; onResponse uses it to route answers.
     */
    private UserDraftsDelRequest deleteRequest;
    /**
     * When true, rows show checkboxes and taps toggle selection instead of opening the draft.
     */
    private boolean editMode;

    public DraftBoxDelegate(AnimationActivity activity) {
        super(activity);
    }

    @Override
    protected View createView() {
        View view = LayoutInflater.from(activity).inflate(R.layout.draftbox_layout, null);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);
        emptyTip = (TextView) view.findViewById(R.id.empty_tip);
        // The cache is keyed by user id, so each account sees its own drafts.
        drafts = CacheManager.getMyDrafts(UserManager.getInstance().getUserId());
        showDrafts();
        return view;
    }

    @Override
    protected void onDelayedInit() {
        loadDrafts();
    }

    public boolean hasDrafts() {
        return drafts != null && drafts.size() > 0;
    }

    /** 重新请求草稿列表 */
    public void loadDrafts() {
        // A newer load cancels the one still running.
        if (listRequest != null) {
            listRequest.cancelRequest();
        }
        listRequest = new UserDraftsListRequest(this, 0, 20, 2, 1);
        listRequest.start(activity);
    }

    /** 编辑模式下退出编辑并返回true，否则返回false */
    public boolean handleBack() {
        if (editMode) {
            setEditMode(false);
            return true;
        }
        return false;
    }

    /** 标题栏右侧：未编辑时进入编辑模式，编辑中则删除勾选的草稿 */
    public void onEditClick() {
        // Edit mode starts only when there are drafts to edit.
        if (!editMode) {
            if (hasDrafts()) {
                setEditMode(true);
            }
            return;
        }
        final ArrayList<String> draftsIds = new ArrayList<String>();
        // Edit mode is entered only with drafts present, and drafts is only ever replaced with a
        // non-null result, so it is set here.
        for (UserDrafts draft : drafts.userDraftsList) {
            if (draft.mSelectDelete) {
                draftsIds.add(draft.drafts_id);
            }
        }
        // If nothing is selected, a hint is shown instead of the dialog.
        if (draftsIds.isEmpty()) {
            showToastById(R.string.select_deletedrafts);
            return;
        }
        ConfirmDialog dialog = new ConfirmDialog(activity, activity.getString(R.string.draftbox_delete_tips), null, false);
        dialog.setListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirmed() {
                deleteRequest = new UserDraftsDelRequest(DraftBoxDelegate.this, draftsIds);
                deleteRequest.start(activity);
                // The loading dialog stays up until the delete answer arrives.
                showLoadingDialog(-1, false, 0);
            }

            @Override
            public void onCancelled() {
            }
        });
        dialog.show();
    }

    private void setEditMode(boolean editMode) {
        // Selections are cleared both on entering and on leaving edit mode.
        this.editMode = editMode;
        if (drafts != null) {
            for (UserDrafts draft : drafts.userDraftsList) {
                draft.mSelectDelete = false;
            }
        }
        adapter.notifyDataSetChanged();
        ((DraftBoxActivity) activity).setEditMode(editMode);
    }

    @Override
    public void onResponse(Response response, int errType) {
        // The delete answer is handled here; any other response is treated as the list answer.
        if (response.getHttpRequest() == deleteRequest) {
            deleteRequest = null;
            dismissLoadingDialog();
            if (errType != 0) {
                // errType 2 is reported as a timeout and other errors as a general network
                // problem.
                showToastById(errType == 2 ? R.string.network_timeout : R.string.network_exception_retry_later);
            } else if (((BaseResponse) response).requestSuccess()) {
                // The removed entries are those still flagged, the ones whose ids were sent. They
                // must be collected before setEditMode clears the flags.
                ArrayList<UserDrafts> deleted = new ArrayList<UserDrafts>();
                for (UserDrafts draft : drafts.userDraftsList) {
                    if (draft.mSelectDelete) {
                        deleted.add(draft);
                    }
                }
                drafts.userDraftsList.removeAll(deleted);
                // The local list and the cache are updated without reloading from the server.
                CacheManager.saveMyDrafts(drafts, UserManager.getInstance().getUserId());
                setEditMode(false);
                showDrafts();
            } else {
                showToast(((BaseResponse) response).getMessage());
            }
            return;
        }
        listRequest = null;
        if (errType != 0) {
            // After a failed load the cached drafts stay on screen; the network tip appears only
            // when there is nothing to show.
            if (!hasDrafts()) {
                emptyTip.setText(R.string.net_fail_tip);
            }
            return;
        }
        User_drafts_list_qryResult result = (User_drafts_list_qryResult) response;
        if (result.requestSuccess()) {
            // filt runs on the result before it is stored and cached.
            result.filt();
            drafts = result;
            CacheManager.saveMyDrafts(result, UserManager.getInstance().getUserId());
            showDrafts();
        } else {
            showToast(result.getMessage());
        }
    }

    private void showDrafts() {
        // Resets the tip text that a failed load may have changed.
        emptyTip.setText(R.string.draftbox_empty);
        emptyTip.setVisibility(hasDrafts() ? View.GONE : View.VISIBLE);
        adapter.notifyDataSetChanged();
    }

    @Override
    public CharSequence getTitle() {
        return activity.getString(R.string.draftbox_title);
    }

    @Override
    public void onHostActivityResult(int requestCode, int resultCode, Intent data) {
        // Any return from a started activity, whatever its codes, reloads the list.
        loadDrafts();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }

    @Override
    public void onDestroyed() {
        super.onDestroyed();
        // Pending requests are cancelled when the page is destroyed.
        if (listRequest != null) {
            listRequest.cancelRequest();
        }
        if (deleteRequest != null) {
            deleteRequest.cancelRequest();
        }
    }

    private class DraftAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.mystore_item, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Rows read drafts directly. The title falls back to works_text when work_name is
            // empty, and the info line shows update_at as yyyy-MM-dd HH:mm.
            final UserDrafts draft = drafts.userDraftsList.get(position);
            CheckBox select = (CheckBox) holder.itemView.findViewById(R.id.select);
            // The checkbox appears only in edit mode and mirrors mSelectDelete; tapping the row
            // does the toggling.
            select.setVisibility(editMode ? View.VISIBLE : View.GONE);
            select.setChecked(draft.mSelectDelete);
            ((TextView) holder.itemView.findViewById(R.id.name)).setText(draft.work_name.isEmpty() ? draft.works_text : draft.work_name);
            ((TextView) holder.itemView.findViewById(R.id.info)).setText(DateUtil.formatMillis("yyyy-MM-dd HH:mm", draft.update_at));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In edit mode a tap only flips the selection and redraws.
                    if (editMode) {
                        draft.mSelectDelete = !draft.mSelectDelete;
                        notifyDataSetChanged();
                        return;
                    }
                    // Opens the creation screen with the draft as the "draft" extra, started for a
                    // result with request code 1.
                    Intent intent = CreateWorkPresenter.createIntent(activity, null, null, null, Integer.MIN_VALUE, null, null, null, null, null);
                    intent.putExtra("draft", draft);
                    activity.startActivityForResult(intent, 1);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Without a list there are zero rows.
            return drafts != null ? drafts.size() : 0;
        }
    }
}
