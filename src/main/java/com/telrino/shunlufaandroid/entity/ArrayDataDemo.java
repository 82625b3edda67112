/*
 * Builds a three-level choice table for a pickup-time picker: day labels map to hour labels, which
 * map to minute options. The table is filled on the first getAll call from the clock at that
 * moment and cached in a static map. Each later getAll returns a new outer map over the same
 * cached inner maps.
 */
package com.telrino.shunlufaandroid.entity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 模拟Json数据
 */
public class ArrayDataDemo {
    /**
     * Maps day to hour to minute choices, each in the order it is added: 今天, 明天, 后天, and
     * within a day the hours in time order (今天 starts with 立即取货, then the next hour).
     */
    private static final LinkedHashMap<String, LinkedHashMap<String, List<String>>> DATAs = new LinkedHashMap<String, LinkedHashMap<String, List<String>>>();

    /**
     * 初始化一二级联动数据。
     * 调用顺序：调用getAll()→调用init()→在init()中遍历生成数据→在getAll()中返回这些数据
     */
    private static void init() {

        // This guard makes the body run only once per class load, so the hours offered for 今天 come
        // from the first call and are not refreshed later.
        if (DATAs.isEmpty()) {

            /**
             * 以下程序段针对“今天”
             */

            LinkedHashMap<String, List<String>> city01 = new LinkedHashMap<String, List<String>>();

            List<String> area011 = new ArrayList<String>();
            // A single empty-string minute, so this choice still has one entry in the minute
            // column.
            area011.add("");
            city01.put("立即取货",area011);

            Calendar cal = Calendar.getInstance();  // 获取系统当前时间

            int hour = cal.get(Calendar.HOUR_OF_DAY);   // 注意时间格式为24时制

            // 获取系统当前时间所在的整点数，并判断哪个在当前时间之后的整点时刻内可以供下单选择
            for (int i = hour + 1; i < 24; i++) {

                List<String> area012 = new ArrayList<>();

                area012.add("0分");
                area012.add("15分");
                area012.add("30分");
                area012.add("45分");

                city01.put(i+"点", area012);

            }


            DATAs.put("今天", city01);


            /**
             * 以下程序段针对“明天”和“后天”
             */
            for (int j=0; j<2; j++) {

                LinkedHashMap<String, List<String>> city = new LinkedHashMap<String, List<String>>();

                for (int i=0; i<24; i++) {

                    List<String> area = new ArrayList<String>();

                    area.add("0分");
                    area.add("15分");
                    area.add("30分");
                    area.add("45分");

                    city.put(i+"点", area);

                }

                if (j == 0) {

                    DATAs.put("明天", city);

                } else {

                    DATAs.put("后天", city);

                }

            }

        }

    }

    public static LinkedHashMap<String, LinkedHashMap<String, List<String>>> getAll() {

        init();

        // This is a shallow copy: callers may add or remove days without touching the cache.
        // Changing an inner map or list, however, changes the cached data for every later call.
        return new LinkedHashMap<String, LinkedHashMap<String, List<String>>>(DATAs);

    }

}
