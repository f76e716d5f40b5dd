/*
 * Tests a collection for emptiness, counting null as empty.
 */
package com.mirazo.utils;

import java.util.Collection;

public class CheckUtils {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
