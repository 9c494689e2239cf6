/*
 * Shows the works under one tag. It takes a serialized Tag from extra_tag and, when the string
 * extra t is present, overrides the tag type with its parsed number. The tag is passed to a
 * SampleListFragment under "tag". When there is no tag, createFragment returns null.
 */
package com.iflytek.uvoice.res;

import android.content.Intent;
import android.os.Bundle;

import com.iflytek.common.util.NumberParser;
import com.iflytek.common.util.StringUtil;
import com.iflytek.commonactivity.BaseFragment;
import com.iflytek.commonactivity.BaseTitleFragmentActivity;
import com.iflytek.domain.bean.Tag;
import com.iflytek.uvoice.biz.home.ui.fragment.SampleListFragment;

/**
 * 标签下的作品列表：extra_tag为标签，链接带来的t为标签类型
 */
public class CategoryDetailActivity extends BaseTitleFragmentActivity {
    private Tag tag;

    @Override
    protected BaseFragment createFragment(Intent intent) {
        // Kept in a field so getTitleText can use it; the title is an empty string while it is
        // null.
        tag = (Tag) intent.getSerializableExtra("extra_tag");
        if (tag == null) {
            return null;
        }
        String type = intent.getStringExtra("t");
        // A blank or missing t keeps the tag's own type.
        if (StringUtil.isNotBlank(type)) {
            tag.setTagType(NumberParser.parseInt(type));
        }
        SampleListFragment fragment = new SampleListFragment();
        Bundle args = new Bundle();
        args.putSerializable("tag", tag);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getTitleText() {
        return tag != null ? tag.getTagName() : "";
    }
}
