/*
 * Collects ItemData entries in insertion order, one per element of each collection passed to
 * addItems, all tagged with that call's type; a null collection adds nothing.
 */
package com.iflytek.uvoice.common.recyclerview;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * <p>
 * ItemData的构造工具, 简化ItemData的构造过程
 */
public class ItemDataBuilder {

    private List<ItemData> items = new ArrayList<>();

    private ItemObserver observer;

    private ItemDataBuilder() {
    }

    public static ItemDataBuilder create() {
        return new ItemDataBuilder();
    }

    public ItemDataBuilder addItems(int type, Collection collection) {
        if (collection != null) {
            for (Object o : collection) {
                ItemData data = new ItemData(type, o);
                items.add(data);
            }
        }
        return this;
    }

    /**
     * Returns the builder's own list rather than a copy, so items added after build appear in the
     * returned list.
     */
    public List<ItemData> build() {
        if (observer != null) {
            for (ItemData item : items) {
                observer.onItem(item);
            }
        }

        return items;
    }

    public interface ItemObserver {
        void onItem(ItemData item) ;
    }
}
