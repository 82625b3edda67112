/*
 * Declares the schema of three tables keyed by text ids and hands it to SQLiteOpenHelper. onCreate
 * builds all three on a fresh database, and onUpgrade drops all three and rebuilds them. Any
 * version increase therefore wipes the stored goods, regions and collection points.
 */
package com.telrino.shunlufaandroid.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class OrderOpenHelper extends SQLiteOpenHelper{

    public static final String CREATE_MALL = "create table " +

            "Mall (" +

            "goods_id text primary key, " +

            "goods_name text)";

    /**
     * pid holds the parent row's city_id as text, with "-1" for roots, so the whole region tree
     * lives in this one table.
     */
    public static final String CREATE_CITY = "create table " +

            "City (" +

            "city_id text primary key, " +

            "pid text, " +

            "city_name text)";

    public static final String CREATE_COLL_POINT = "create table " +

            "CollPoint (" +

            "coll_point_id text primary key, " +

            "coll_point_name text, " +

            "coll_point_addr text)";

    public OrderOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,

                           int version) {

        super(context, name, factory, version);

    }

    @Override

    public void onCreate(SQLiteDatabase db) {

        db.execSQL(CREATE_MALL);
        db.execSQL(CREATE_CITY);
        db.execSQL(CREATE_COLL_POINT);

    }

    @Override

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // "if exists" lets each drop succeed even when that table was never created.
        db.execSQL("drop table if exists Mall");
        db.execSQL("drop table if exists City");
        db.execSQL("drop table if exists CollPoint");

        onCreate(db);

    }

}
