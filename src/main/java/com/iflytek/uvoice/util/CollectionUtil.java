/*
 * Null-tolerant emptiness checks: a null collection or array counts as empty, and so does one with
 * no elements.
 */
package com.iflytek.uvoice.util;

import java.util.Collection;

public class CollectionUtil {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }
}
