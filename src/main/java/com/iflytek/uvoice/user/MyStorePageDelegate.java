/*
 * Shows the user's favorite works in a paged XRecyclerView. createView shows the list cached for
 * the user id right away, then onDelayedInit fetches page 0 and onLoadMore fetches the next page;
 * each response replaces or extends storeList and writes it back to the cache. Edit mode is
 * switched through the public onEditClick and handleBack and passed on to the host cast as
 * MyStoreActivity. In edit mode, row taps fill the adapter's selected list, which a confirmed
 * UserFavoritesRemoveRequest removes from both storeList and the cache. listRequest and
 * removeRequest each hold one request, and onResponse routes each response by matching against
 * them.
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
import com.iflytek.commonactivity.ActivityDelegate;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.controlview.dialog.ConfirmDialog;
import com.iflytek.domain.bean.UserFavorites;
import com.iflytek.domain.network.BaseResponse;
import com.iflytek.domain.user.UserManager;
import com.iflytek.http.core.RequestListener;
import com.iflytek.http.core.Response;
import com.iflytek.uvoice.helper.CacheManager;
import com.iflytek.uvoice.http.request2.UserFavoritesListRequest;
import com.iflytek.uvoice.http.request2.UserFavoritesRemoveRequest;
import com.iflytek.uvoice.http.result.user.User_favorites_qry_listResult;
import com.iflytek.uvoice.res.SampleSoundWorksPlayActivity;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;

/**
 * 我的收藏：分页列表，点击打开作品；编辑模式下勾选后删除（取消收藏）。
 */
public class MyStorePageDelegate extends ActivityDelegate implements RequestListener, XRecyclerView.LoadingListener {
    private XRecyclerView recyclerView;
    private TextView emptyTip;
    /**
     * The adapter reads storeList directly and owns the selection, so each change to either is
     * followed by notifyDataSetChanged.
     */
    private final StoreAdapter adapter = new StoreAdapter();
    /**
     * Null until the cache or the first page supplies a result; the adapter and showList both
     * treat null as an empty list.
     */
    private User_favorites_qry_listResult storeList;
    private UserFavoritesListRequest listRequest;
    private UserFavoritesRemoveRequest removeRequest;
    private boolean editMode;

    public MyStorePageDelegate(AnimationActivity activity) {
        super(activity);
    }

    @Override
    protected View createView() {
        View view = LayoutInflater.from(activity).inflate(R.layout.mystore_layout, null);
        recyclerView = (XRecyclerView) view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setLoadingListener(this);
        recyclerView.setAdapter(adapter);
        emptyTip = (TextView) view.findViewById(R.id.empty_tip);
        // Tapping the empty tip reloads from page 0. This is how the user retries after the
        // network-failure text has been shown.
        emptyTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadPage(0);
            }
        });
        // The cached copy is shown before any network call, so the last saved list appears at
        // once.
        storeList = CacheManager.getMyStore(UserManager.getInstance().getUserId());
        showList();
        return view;
    }

    @Override
    protected void onDelayedInit() {
        loadPage(0);
    }

    @Override
    public CharSequence getTitle() {
        return activity.getString(R.string.mystore_title);
    }

    @Override
    public void onHostActivityResult(int requestCode, int resultCode, Intent data) {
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
        if (removeRequest != null) {
            removeRequest.cancelRequest();
        }
    }

    /** 编辑模式下退出编辑并返回true，否则返回false */
    public boolean handleBack() {
        if (editMode) {
            setEditMode(false);
            return true;
        }
        return false;
    }

    /** 标题栏右侧：未编辑时进入编辑模式，编辑中则删除勾选的收藏 */
    public void onEditClick() {
        if (!editMode) {
            // Edit mode is entered only when at least one favorite is listed; with an empty or
            // unloaded list the click does nothing.
            if (storeList != null && storeList.size() > 0) {
                setEditMode(true);
            }
            return;
        }
        // Ids are collected by walking storeList in list order rather than the selection, so a
        // selected item that is no longer in the list is skipped.
        final ArrayList<String> worksIds = new ArrayList<String>();
        for (UserFavorites favorites : storeList.favoritesList) {
            if (adapter.selected.contains(favorites)) {
                worksIds.add(favorites.works_id);
            }
        }
        if (worksIds.isEmpty()) {
            showToastById(R.string.select_deleteworks);
            return;
        }
        // Deletion happens only after the user confirms. worksIds is already built and captured by
        // the listener, so the request sends the ids gathered at click time.
        ConfirmDialog dialog = new ConfirmDialog(activity, activity.getString(R.string.mystore_delete_tips), null, false);
        dialog.setListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirmed() {
                removeRequest = new UserFavoritesRemoveRequest(MyStorePageDelegate.this, worksIds);
                removeRequest.start(activity);
                showLoadingDialog(-1, false, 0);
            }

            @Override
            public void onCancelled() {
            }
        });
        dialog.show();
    }

    /**
     * Entering or leaving edit mode always clears the selection and updates the host, so each edit
     * session starts with nothing ticked.
     */
    private void setEditMode(boolean editMode) {
        this.editMode = editMode;
        adapter.selected.clear();
        adapter.notifyDataSetChanged();
        ((MyStoreActivity) activity).setEditMode(editMode);
    }

    private void loadPage(int pageIndex) {
        if (listRequest != null) {
            listRequest.cancelRequest();
        }
        // Each page asks for 20 items. Starting a load cancels any list request still running, so
        // a retry from the empty tip replaces a pending load-more.
        listRequest = new UserFavoritesListRequest(this, pageIndex, 20, 1, 1, 1);
        listRequest.start(activity);
    }

    @Override
    public void onLoadMore() {
        // When storeList.page_number is 2 and more pages remain, the next request asks for page 3;
        // when there is no list or no further page, the footer is switched to no-more.
        if (storeList != null && storeList.hasMore()) {
            loadPage(storeList.page_number + 1);
        } else {
            recyclerView.setNoMore(true);
        }
    }

    @Override
    public void onResponse(Response response, int errType) {
        // Responses are routed by comparing their originating request with the stored fields. A
        // response whose request has since been replaced matches neither branch and is ignored.
        if (response.getHttpRequest() == removeRequest) {
            removeRequest = null;
            dismissLoadingDialog();
            if (errType != 0) {
                showToastById(errType == 2 ? R.string.network_timeout : R.string.network_exception_retry_later);
            } else if (((BaseResponse) response).requestSuccess()) {
                // Removes the objects still held in the selection, lowers total_count by the same
                // number and saves the shorter list. setEditMode must come after these lines
                // because it clears the selection they read.
                storeList.favoritesList.removeAll(adapter.selected);
                storeList.total_count -= adapter.selected.size();
                CacheManager.saveMyStore(storeList, UserManager.getInstance().getUserId());
                setEditMode(false);
                showList();
            } else {
                showToast(((BaseResponse) response).getMessage());
            }
        } else if (response.getHttpRequest() == listRequest) {
            listRequest = null;
            if (errType != 0) {
                recyclerView.loadMoreComplete(XRecyclerView.LOAD_NETWORK_ERROR);
                // The network-failure text replaces the empty message only when nothing is listed;
                // an existing list stays visible.
                if (storeList == null || storeList.size() <= 0) {
                    emptyTip.setText(R.string.net_fail_tip);
                }
                return;
            }
            User_favorites_qry_listResult result = (User_favorites_qry_listResult) response;
            if (!result.requestSuccess()) {
                recyclerView.loadMoreComplete(XRecyclerView.LOAD_FAILED);
                showToast(result.getMessage());
                return;
            }
            result.filt();
            // Page 0, or the first result ever received, replaces the list and ends the pull
            // refresh. Any later page is merged into the existing result with its favorites
            // appended, and it ends the load-more footer instead.
            if (result.page_number == 0 || storeList == null) {
                storeList = result;
                recyclerView.refreshComplete();
            } else {
                storeList.merge(result);
                storeList.addList(result.favoritesList);
                recyclerView.loadMoreComplete(XRecyclerView.LOAD_OK);
            }
            CacheManager.saveMyStore(storeList, UserManager.getInstance().getUserId());
            // Once hasMore reports false, the footer stops offering loads, whether the result came
            // from a refresh or a load-more.
            if (!storeList.hasMore()) {
                recyclerView.setNoMore(true);
            }
            showList();
        }
    }

    private void showList() {
        boolean empty = storeList == null || storeList.size() <= 0;
        // The empty message is reset on every call, which also replaces a network-failure text set
        // earlier.
        emptyTip.setText(R.string.mystore_empty);
        emptyTip.setVisibility(empty ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(empty ? View.GONE : View.VISIBLE);
        adapter.notifyDataSetChanged();
    }

    private class StoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        final ArrayList<UserFavorites> selected = new ArrayList<UserFavorites>();

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.mystore_item, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final UserFavorites favorites = storeList.favoritesList.get(position);
            View itemView = holder.itemView;
            CheckBox select = (CheckBox) itemView.findViewById(R.id.select);
            select.setVisibility(editMode ? View.VISIBLE : View.GONE);
            select.setChecked(selected.contains(favorites));
            ((TextView) itemView.findViewById(R.id.name)).setText(favorites.works.works_name);
            ((TextView) itemView.findViewById(R.id.info)).setText(favorites.works.getSpeakerName());
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (editMode) {
                        // A tap toggles membership: remove returns false when the item was not
                        // selected, and only then is it added, so a plain list works as the
                        // selection set.
                        if (!selected.remove(favorites)) {
                            selected.add(favorites);
                        }
                        notifyDataSetChanged();
                    } else {
                        Intent intent = new Intent(activity, SampleSoundWorksPlayActivity.class);
                        // Outside edit mode, the row opens the works player and passes it the
                        // works object under the "works" extra.
                        intent.putExtra("works", favorites.works);
                        activity.startActivityWithAnim(intent);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return storeList != null ? storeList.size() : 0;
        }
    }
}
