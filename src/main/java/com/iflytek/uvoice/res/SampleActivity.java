/*
 * Lists the sample works for one classification. It wraps a serialized Prog from the prog extra in
 * a new Tag that carries only the prog's name, and passes both to a SampleListFragment. With no
 * prog, createFragment returns null.
 */
package com.iflytek.uvoice.res;

import android.content.Intent;
import android.os.Bundle;

import com.iflytek.commonactivity.BaseFragment;
import com.iflytek.commonactivity.BaseTitleFragmentActivity;
import com.iflytek.domain.bean.Prog;
import com.iflytek.domain.bean.Tag;
import com.iflytek.uvoice.biz.home.ui.fragment.SampleListFragment;

/**
 * 一个分类方式（prog）下的案例作品：按分类方式ID查询
 */
public class SampleActivity extends BaseTitleFragmentActivity {
    private Prog prog;

    @Override
    protected BaseFragment createFragment(Intent intent) {
        prog = (Prog) intent.getSerializableExtra("prog");
        if (prog == null) {
            return null;
        }
        // The new tag holds only the name; no tag type is set here.
        Tag tag = new Tag();
        tag.setTagName(prog.prog_name);
        SampleListFragment fragment = new SampleListFragment();
        Bundle args = new Bundle();
        args.putSerializable("tag", tag);
        args.putSerializable("prog", prog);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getTitleText() {
        // Falls back to an empty string while prog is null.
        return prog != null ? prog.prog_name : "";
    }
}
