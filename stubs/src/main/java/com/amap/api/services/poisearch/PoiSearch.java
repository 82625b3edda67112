/*
 * Stand-in for PoiSearch of the AMap search SDK, because the real SDK needs the maker's servers
 * and a key. searchPOIAsyn reads the places of pois.txt (a resource beside this class: lines of
 * province, city, district and title split by tabs; # starts a comment), keeps those whose title
 * holds the keyword and whose province or city holds the query's region, and reports the asked
 * page (numbered from 0) on the main looper with rCode 1000.
 */
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.PoiItem;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public class PoiSearch {

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public static class Query {
        private final String keyword;
        private final String city;
        private int pageSize = 20;
        private int pageNum;

        /** ctgr, the kind of place, is not kept: the places here have none. */
        public Query(String query, String ctgr, String city) {
            keyword = query;
            this.city = city;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }
    }

    private final Query query;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void searchPOIAsyn() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onPoiSearched(new PoiResult(search(), query), 1000);
            }
        });
    }

    private ArrayList<PoiItem> search() {
        ArrayList<PoiItem> page = new ArrayList<>();
        int skip = query.pageNum * query.pageSize;
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                PoiSearch.class.getResourceAsStream("pois.txt"), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null && page.size() < query.pageSize; ) {
                String[] f = line.split("\t");
                if (!line.startsWith("#") && f[3].contains(query.keyword) && (f[0].contains(query.city) || f[1].contains(query.city)) && skip-- <= 0) {
                    page.add(new PoiItem(f[0], f[1], f[2], f[3]));
                }
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return page;
    }
}
