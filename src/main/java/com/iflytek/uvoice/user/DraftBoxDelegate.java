package com.iflytek.uvoice.user;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.iflytek.addubbing.R;
import com.iflytek.common.util.DateUtil;
import com.iflytek.commonactivity.ActivityDelegate;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.domain.bean.UserDrafts;
import com.iflytek.domain.user.UserManager;
import com.iflytek.http.core.RequestListener;
import com.iflytek.http.core.Response;
import com.iflytek.uvoice.helper.CacheManager;
import com.iflytek.uvoice.http.request2.UserDraftsListRequest;
import com.iflytek.uvoice.http.result.user.User_drafts_list_qryResult;
import com.iflytek.uvoice.res.advancedsetup.CreateWorkPresenter;

/**
 * 草稿箱：用户的草稿列表（先显示缓存），点击草稿回到创作页继续编辑。
 */
public class DraftBoxDelegate extends ActivityDelegate implements RequestListener {
    private TextView emptyTip;
    private RecyclerView recyclerView;
    private final DraftAdapter adapter = new DraftAdapter();
    private User_drafts_list_qryResult drafts;
    private UserDraftsListRequest listRequest;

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
        if (listRequest != null) {
            listRequest.cancelRequest();
        }
        listRequest = new UserDraftsListRequest(this, 0, 20, 2, 1);
        listRequest.start(activity);
    }

    @Override
    public void onResponse(Response response, int errType) {
        listRequest = null;
        if (errType != 0) {
            if (!hasDrafts()) {
                emptyTip.setText(R.string.net_fail_tip);
            }
            return;
        }
        User_drafts_list_qryResult result = (User_drafts_list_qryResult) response;
        if (result.requestSuccess()) {
            result.filt();
            drafts = result;
            CacheManager.saveMyDrafts(result, UserManager.getInstance().getUserId());
            showDrafts();
        } else {
            showToast(result.getMessage());
        }
    }

    private void showDrafts() {
        emptyTip.setText(R.string.draftbox_empty);
        emptyTip.setVisibility(hasDrafts() ? View.GONE : View.VISIBLE);
        adapter.notifyDataSetChanged();
    }

    @Override
    public CharSequence getTitle() {
        return activity.getString(R.string.draftbox_title);
    }

    @Override
    public void onActivityResult2(int requestCode, int resultCode, Intent data) {
        loadDrafts();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }

    @Override
    public void onDestroyed() {
        super.onDestroyed();
        if (listRequest != null) {
            listRequest.cancelRequest();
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
            final UserDrafts draft = drafts.userDraftsList.get(position);
            holder.itemView.findViewById(R.id.select).setVisibility(View.GONE);
            ((TextView) holder.itemView.findViewById(R.id.name)).setText(draft.work_name.isEmpty() ? draft.works_text : draft.work_name);
            ((TextView) holder.itemView.findViewById(R.id.info)).setText(DateUtil.formatMillis("yyyy-MM-dd HH:mm", draft.update_at));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = CreateWorkPresenter.createIntent(activity, null, null, null, Integer.MIN_VALUE, null, null, null, null, null);
                    intent.putExtra("draft", draft);
                    activity.startActivityForResult(intent, 1);
                }
            });
        }

        @Override
        public int getItemCount() {
            return drafts != null ? drafts.size() : 0;
        }
    }
}
