/*
 * Checks that ArrayDataDemo.getAll keeps its days, and each day's hours, in time order.
 */
package com.telrino.shunlufaandroid.entity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class ArrayDataDemoTest {

    @Test
    public void daysAndHoursComeInTimeOrder() {
        assertEquals(Arrays.asList("今天", "明天", "后天"), new ArrayList<>(ArrayDataDemo.getAll().keySet()));
        List<String> hours = new ArrayList<>(ArrayDataDemo.getAll().get("明天").keySet());
        assertEquals(Arrays.asList("0点", "1点", "2点"), hours.subList(0, 3));
        // Indexes 9 and 10 would not hold 9点 and 10点 if the hours were sorted as strings.
        assertEquals(Arrays.asList("9点", "10点"), hours.subList(9, 11));
        assertEquals("23点", hours.get(23));
        // Today's list begins with 立即取货, ahead of any hour.
        assertEquals("立即取货", ArrayDataDemo.getAll().get("今天").keySet().iterator().next());
    }
}
