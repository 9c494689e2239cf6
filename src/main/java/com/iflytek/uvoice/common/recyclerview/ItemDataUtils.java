/*
 * Helpers for item lists: build turns (type, collection) pairs into one flat ItemData list in
 * argument order, and find and findByType return the first item matching a predicate or type.
 */
package com.iflytek.uvoice.common.recyclerview;

import android.util.Pair;

import com.iflytek.uvoice.util.CollectionUtil;

import java.util.Collection;
import java.util.List;

/**
 * <p>
 * List<ItemData>类型的工具类
 */
public class ItemDataUtils {

    @SafeVarargs
    public static List<ItemData> build(Pair<Integer, ? extends Collection>... args) {
        ItemDataBuilder builder = ItemDataBuilder.create();

        if (!CollectionUtil.isEmpty(args)) {
            for (Pair<Integer, ? extends Collection> arg : args) {
                if (arg != null) {
                    int type = (int) arg.first;
                    Collection data = arg.second;
                    builder.addItems(type, data);
                }
            }
        }

        return builder.build();
    }

    /**
     * Returns null when CollectionUtil reports the list empty, the predicate is null, or nothing
     * matches; otherwise returns the earliest match.
     */
    public static ItemData find(List<ItemData> items, ItemPredicate predicate) {
        if (CollectionUtil.isEmpty(items) || predicate == null) {
            return null;
        }

        for (ItemData item : items) {
            if (predicate.matches(item)) {
                return item;
            }
        }
        return null;
    }

    public static ItemData findByType(List<ItemData> items, final int type) {
        return ItemDataUtils.find(items, new ItemPredicate() {
            @Override
            public boolean matches(ItemData item) {
                return item.getType() == type;
            }
        });
    }

    public interface ItemPredicate {
        boolean matches(ItemData item);
    }
}
