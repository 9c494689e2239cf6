/*
 * Provider that always returns the sources given to its constructor, in argument order.
 */
package com.iflytek.uvoice.common.datasource.source;

import java.util.Arrays;
import java.util.List;

/**
 * 固定数据源
 */

public class StaticDataSourceProvider extends DataSourceProvider {

    private List<DataSource>  dataSources;

    public StaticDataSourceProvider(DataSource... dss) {
        if (dss != null) {
            // Arrays.asList gives a fixed-size view of the varargs array; an explicit null array
            // leaves dataSources null.
            dataSources = Arrays.asList(dss);
        }
    }

    @Override
    public List<DataSource> getDataSources() {
        return dataSources;
    }

}
