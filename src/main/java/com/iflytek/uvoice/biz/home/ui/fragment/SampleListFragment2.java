/*
 * Shows a vertical list of works for the tag passed in the fragment arguments, filled by a
 * SampleListPresenter that reports back through setItems. onCreate reads the tag. onViewCreated
 * builds the list view, the adapter and the presenter, then starts the load, and onDestroy cancels
 * the presenter. setItems uses the adapter, so results must not arrive before onViewCreated has
 * run. getSourceView returns null until then.
 */
package com.iflytek.uvoice.biz.home.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.iflytek.addubbing.R;
import com.iflytek.domain.bean.Tag;
import com.iflytek.domain.bean.Works;
import com.iflytek.uvoice.biz.home.presenter.SampleListPresenter;
import com.iflytek.uvoice.biz.home.ui.view.ItemsCallback;
import com.iflytek.uvoice.biz.home.ui.view.WorksItemView;
import com.iflytek.uvoice.common.recyclerview.CommonViewAdapter;
import com.iflytek.uvoice.common.recyclerview.ItemData;
import com.iflytek.uvoice.common.recyclerview.ItemDelegate;
import com.iflytek.uvoice.common.view.ViewSources;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class SampleListFragment2 extends Fragment implements ItemsCallback, ViewSources.ViewSource {
    private Tag tag;
    private XRecyclerView recyclerView;

    private SampleListPresenter presenter;
    private CommonViewAdapter adapter;

    /**
     * Owned by the fragment: setItems clears and refills it, so the caller's list is copied in
     * rather than kept.
     */
    private List<ItemData> items = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            tag = (Tag) bundle.getSerializable("tag");
        }
    }

    @Override
    public void setItems(List<ItemData> items) {
        this.items.clear();
        this.items.addAll(items);
        // Hands the adapter the fragment's own list, not the argument, then redraws every row.
        adapter.setData(this.items);
        adapter.notifyDataSetChanged();
    }

    @Override
    public View getSourceView() {
        return recyclerView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sample_list_fragment_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = (XRecyclerView) view.findViewById(R.id.sample_tab_rv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new CommonViewAdapter();
        // Only view type 0 is registered, and each row is a new WorksItemView; binding does
        // nothing beyond the base delegate's binding.
        adapter.registerDelegate(0, new ItemDelegate<WorksItemView, Works>() {
            @Override
            protected WorksItemView createView(Context context, ViewGroup parent) {
                return new WorksItemView(context);
            }

            @Override
            protected void bindView(WorksItemView itemView, Works data, ItemData itemData, int position) {
                super.bindView(itemView, data, itemData, position);
            }
        });

        recyclerView.setAdapter(adapter);

        // A presenter left from an earlier view, for example after the view is recreated, is
        // cancelled before the new one is wired to this fragment.
        if (presenter != null) {
            presenter.cancel();
        }
        presenter = new SampleListPresenter();
        presenter.setCallback(this);
        presenter.load(getContext(), tag);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.cancel();
        }
    }
}
