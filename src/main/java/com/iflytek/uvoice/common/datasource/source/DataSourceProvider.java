/*
 * Supplies the sources a ListController attaches, in display order, and can filter the merged rows
 * before display.
 */
package com.iflytek.uvoice.common.datasource.source;

import com.iflytek.uvoice.common.recyclerview.ItemData;

import java.util.List;

/**
 * 数据提供者
 */
public abstract class DataSourceProvider {

    /**
     * 返回数据源列表
     */
    public abstract List<DataSource>  getDataSources();
    public List<ItemData> filterItems(List<ItemData> items) { return items; }
}
