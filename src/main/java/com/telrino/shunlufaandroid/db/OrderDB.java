/*
 * Keeps one shared handle to the app's SQLite database and reads and writes two of its tables.
 * Goods go into Mall through saveFood and come back through loadHotGoods (at most 12 rows) or
 * loadGoods (name substring match). saveProvince flattens a five-level region tree into City rows,
 * each linked to its parent by pid, with top-level rows given pid "-1". loadCity reads back the
 * direct children of one pid, so callers walk down the tree one level per call, starting from
 * "-1". getInstance must be called first, and every method uses the single writable database it
 * opens.
 */
package com.telrino.shunlufaandroid.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telrino.shunlufaandroid.entity.City;
import com.telrino.shunlufaandroid.entity.County;
import com.telrino.shunlufaandroid.entity.GoodsInfo;
import com.telrino.shunlufaandroid.entity.Province;
import com.telrino.shunlufaandroid.entity.Town;
import com.telrino.shunlufaandroid.entity.Village;

import java.util.ArrayList;
import java.util.List;

public class OrderDB {

    public static final String DB_NAME = "telrino.db3"; // 数据库名称

    public static final int VERSION = 2; // 数据库版本，用于更新

    /**
     * Created lazily by getInstance and kept for the life of the process. Only the Context from
     * the first call is used; later calls return the existing instance.
     */
    private static OrderDB orderDB; // OrderDB写单例模式

    /**
     * Opened once in the constructor and shared by every method below; nothing in this class
     * closes it.
     */
    private SQLiteDatabase db;

    private OrderDB(Context context) { // 私有化构造方法

        OrderOpenHelper dbHelper = new OrderOpenHelper(
                context, DB_NAME, null, VERSION);

        // On first use getWritableDatabase creates the file and its tables. If the stored version
        // is below VERSION, it upgrades them before returning.
        db = dbHelper.getWritableDatabase();

    }

    /**
     * Synchronized so that two threads calling at once cannot both see null and each build an
     * instance.
     */
    public synchronized static OrderDB getInstance(Context context) {

        if (orderDB == null) {

            orderDB = new OrderDB(context);

        }

        return orderDB;

    }

    /**
     * 将获取到的热门商品列表转换成GoodsInfo实例，并存储到数据库表Mall中。
     */
    public void saveFood(List<GoodsInfo> goodsInfoList) {

        if (goodsInfoList != null) {

            // One ContentValues is reused for every item, and both keys are rewritten on each
            // pass. goods_id is the primary key, so inserting an id already in Mall makes
            // db.insert return -1 instead of throwing. That item is skipped and the loop goes on.
            ContentValues values = new ContentValues(); // ContentValues用于存储将要插入到数据库中的数据

            for (int i = 0; i < goodsInfoList.size(); i++) {

                values.put("goods_id", goodsInfoList.get(i).getGoods_id());  // 键名为数据库表字段名，值均为需插入的数据变量
                values.put("goods_name", goodsInfoList.get(i).getGoods_name());
                db.insert("Mall", null, values);

            }

        }

    }

    /**
     * 最多从数据库表Mall中读取前12条数据。
     */
    public List<GoodsInfo> loadHotGoods() {

        List<GoodsInfo> list = new ArrayList<>();

        // The last argument is the LIMIT, so at most 12 rows come back. With no ORDER BY, SQLite
        // decides which 12.
        Cursor cursor = db.query("Mall", null, null, null, null, null, null, "12");

        // moveToFirst is false for an empty result, so the method then returns an empty list,
        // never null.
        if (cursor.moveToFirst()) {

            do {

                GoodsInfo food = new GoodsInfo();

                // Only id and name are filled; the other GoodsInfo fields stay null because Mall
                // stores just these two.
                food.setGoods_id(cursor.getString(cursor.getColumnIndex("goods_id")));

                food.setGoods_name(cursor.getString(cursor.getColumnIndex("goods_name")));

                list.add(food);

            } while (cursor.moveToNext());  // 游标后移

        }

        cursor.close();

        return list;

    }

    /**
     * 根据关键字从数据库表Mall中读取符合模糊匹配的数据。
     */
    public List<GoodsInfo> loadGoods(String key) {

        List<GoodsInfo> list = new ArrayList<>();

        String sql = "SELECT * FROM Mall WHERE goods_name" + " LIKE ?";

        // The key is bound as a parameter and wrapped in %, so the key "tea" matches "green tea".
        // A % or _ inside the key also acts as a wildcard.
        Cursor cursor = db.rawQuery(sql, new String[]{"%" + key + "%"});

        if (cursor.moveToFirst()) {

            do {

                GoodsInfo food = new GoodsInfo();

                food.setGoods_id(cursor.getString(cursor.getColumnIndex("goods_id")));

                food.setGoods_name(cursor.getString(cursor.getColumnIndex("goods_name")));

                list.add(food);

            } while (cursor.moveToNext());  // 游标后移

        }

        cursor.close();

        return list;

    }

    /**
     * 遍历所有专线行政区域实例，将其存入到数据库表City里。
     */
    public void saveProvince(List<Province> provinceList) {

        if (provinceList != null) {

            // Values are cleared after each insert and refilled with all three keys for the next
            // node. Parents are inserted before their children, one insert at a time, with no
            // enclosing transaction.
            ContentValues values = new ContentValues(); // ContentValues用于存储将要插入到数据库中的数据

            for (int i = 0; i < provinceList.size(); i++) {

                // Top-level rows get pid "-1"; that is the value to pass to loadCity to list them.
                values.put("city_id", provinceList.get(i).getId());  // 键名为数据库表字段名，值均为需插入的数据变量
                values.put("city_name", provinceList.get(i).getName());
                values.put("pid", "-1");
                db.insert("City", null, values);
                values.clear();

                // Each deeper level repeats the pattern: store the node with its parent's id as
                // pid, then descend into its children. A null child list ends that branch. For
                // example, province "p1" holding city "c1" yields the rows (p1, -1) and (c1, p1).
                List<City> city2 = provinceList.get(i).getCity();

                if (city2 != null) {

                    for (int j = 0; j<city2.size(); j++) {

                        String pid01 = provinceList.get(i).getId();

                        values.put("city_id", city2.get(j).getId());
                        values.put("city_name", city2.get(j).getName());
                        values.put("pid", pid01);
                        // If this city_id is already stored, the insert returns -1 and the old row
                        // is kept, but the node's children are still walked and inserted under its
                        // id.
                        db.insert("City", null, values);
                        values.clear();

                        List<County> county3 = city2.get(j).getCounty();

                        if (county3 != null) {

                            for (int k = 0; k<county3.size(); k++) {

                                String pid02 = city2.get(j).getId();

                                values.put("city_id", county3.get(k).getId());
                                values.put("city_name", county3.get(k).getName());
                                values.put("pid", pid02);
                                db.insert("City", null, values);
                                values.clear();

                                List<Town> town4 = county3.get(k).getTown();

                                if (town4 != null) {

                                    for (int l = 0; l<town4.size(); l++) {

                                        String pid03 = county3.get(k).getId();

                                        values.put("city_id", town4.get(l).getId());
                                        values.put("city_name", town4.get(l).getName());
                                        values.put("pid", pid03);
                                        db.insert("City", null, values);
                                        values.clear();

                                        List<Village> village5 = town4.get(l).getVillage();

                                        if (village5 != null) {

                                            for (int m = 0; m<village5.size(); m++) {

                                                String pid04 = town4.get(l).getId();

                                                values.put("city_id", village5.get(m).getId());
                                                values.put("city_name", village5.get(m).getName());
                                                values.put("pid", pid04);
                                                db.insert("City", null, values);
                                                values.clear();

                                            }

                                        }

                                    }

                                }

                            }

                        }

                    }

                }

            }

        }

    }

    /**
     * 根据pid从数据库表City中读取所选区域的下一级行政区域信息。
     */
    public List<Village> loadCity(String pid) {

        // Rows from any level come back as Village objects, since only id and name are read.
        List<Village> list = new ArrayList<>();

        String sql = "SELECT * FROM City WHERE pid" + "=?";

        // Only direct children of pid match, so showing a full path takes one call per level.
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(pid)});

        if (cursor.moveToFirst()) {

            do {

                Village ci = new Village();

                ci.setId(cursor.getString(cursor.getColumnIndex("city_id")));

                ci.setName(cursor.getString(cursor.getColumnIndex("city_name")));

                list.add(ci);

            } while (cursor.moveToNext());  // 游标后移

        }

        cursor.close();

        return list;

    }

}
