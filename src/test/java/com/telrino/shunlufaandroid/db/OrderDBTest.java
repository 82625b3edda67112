/*
 * Checks OrderDB's two caches on the one shared database instance. A region tree stored by
 * saveProvince is read back a level at a time by loadCity. Goods stored by saveFood are read by a
 * partial-name search and by a hot list capped in size.
 */
package com.telrino.shunlufaandroid.db;

import com.google.gson.Gson;
import com.telrino.shunlufaandroid.entity.GoodsInfo;
import com.telrino.shunlufaandroid.entity.Location;
import com.telrino.shunlufaandroid.entity.Village;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class OrderDBTest {

    /**
     * Joins each region as id:name with commas, e.g. 1:广西,2:广东; an empty list gives the empty
     * string.
     */
    private static String names(List<Village> list) {
        StringBuilder sb = new StringBuilder();
        for (Village v : list) {
            sb.append(sb.length() == 0 ? "" : ",").append(v.getId()).append(':').append(v.getName());
        }
        return sb.toString();
    }

    @Test
    public void saveProvinceThenLoadCityWalksEachLevel() {
        // Five levels, pro, city, county, town and village; 柳州 and 广东 have no children, so only
        // the first branch reaches the bottom.
        Location tree = new Gson().fromJson("{\"pro\":[{\"id\":\"1\",\"name\":\"广西\",\"city\":[{\"id\":\"11\",\"name\":\"南宁\","
                + "\"county\":[{\"id\":\"111\",\"name\":\"城区\",\"town\":[{\"id\":\"1111\",\"name\":\"镇一\","
                + "\"village\":[{\"id\":\"11111\",\"name\":\"村一\"},{\"id\":\"11112\",\"name\":\"村二\"}]}]}]},"
                + "{\"id\":\"12\",\"name\":\"柳州\"}]},{\"id\":\"2\",\"name\":\"广东\"}]}", Location.class);
        OrderDB db = OrderDB.getInstance(RuntimeEnvironment.getApplication());
        db.saveProvince(tree.getPro());

        // Parent id "-1" returns the top level; every other call passes the id of the level above.
        assertEquals("1:广西,2:广东", names(db.loadCity("-1")));
        assertEquals("11:南宁,12:柳州", names(db.loadCity("1")));
        assertEquals("111:城区", names(db.loadCity("11")));
        assertEquals("1111:镇一", names(db.loadCity("111")));
        assertEquals("11111:村一,11112:村二", names(db.loadCity("1111")));
        // A village is a leaf, so asking for its children returns none.
        assertEquals("", names(db.loadCity("11111")));
    }

    @Test
    public void saveFoodThenSearchByPartOfNameAndHotListOfAtMostTwelve() {
        List<GoodsInfo> goods = new ArrayList<>();
        for (int i = 0; i < 15; i++) {
            GoodsInfo g = new GoodsInfo();
            g.setGoods_id(String.valueOf(100 + i));
            // Indexes 3 and 7 get names containing 米, with ids 103 and 107; every other name is 商品
            // plus its index.
            g.setGoods_name(i == 3 ? "五常大米" : i == 7 ? "桂林米粉" : "商品" + i);
            goods.add(g);
        }
        OrderDB db = OrderDB.getInstance(RuntimeEnvironment.getApplication());
        db.saveFood(goods);

        List<GoodsInfo> found = db.loadGoods("米");
        assertEquals(2, found.size());
        // Matches come back in the order they were saved: 103 before 107.
        assertEquals("103", found.get(0).getGoods_id());
        assertEquals("桂林米粉", found.get(1).getGoods_name());
        // A word that occurs in no name returns an empty list, not null.
        assertEquals(0, db.loadGoods("茶叶").size());
        // Fifteen goods are cached, but the hot list stops at twelve.
        assertEquals(12, db.loadHotGoods().size());
    }
}
