/*
 * Checks that the recent-query history keeps at most five distinct entries, newest first.
 */
package com.mirazo.utils;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RecentQueryUtilsTest {

    @Test
    public void newestFirstEachOnceAtMostFive() {
        RecentQueryUtils utils = RecentQueryUtils.getInstance(RuntimeEnvironment.getApplication());
        for (String q : new String[]{"北京 - 上海", "上海 - 杭州", "广州 - 深圳", "北京 - 上海", "南京 - 武汉", "西安 - 成都", "重庆 - 贵阳"}) {
            utils.addToHistory(q);
        }
        // Seven adds give, newest first, 重庆, 西安, 南京, 北京 again, 广州, 上海 - 杭州 and the first 北京. The
        // repeat replaces the older 北京, and the cap of five then drops 上海 - 杭州.
        assertEquals(Arrays.asList("重庆 - 贵阳", "西安 - 成都", "南京 - 武汉", "北京 - 上海", "广州 - 深圳"),
                utils.getRecords());
    }
}
