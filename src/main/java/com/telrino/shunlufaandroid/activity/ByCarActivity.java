/*
 * Shows a pull-to-refresh list of trips fetched from the server and opens a booking screen for the
 * tapped trip. getId wires the views and listeners, then getPubTrip posts to the trip-list
 * endpoint and, on a success code, stores the trips in tripLists and builds a new adapter from
 * them. tripLists is the state shared between the fetch callback and the row click handler, which
 * packs the chosen trip into one comma-joined string extra for ByCarConfirmActivity. The list is
 * fetched in onCreate and again in each onStart.
 */
package com.telrino.shunlufaandroid.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telrino.shunlufaandroid.R;
import com.telrino.shunlufaandroid.adapter.ByCarAdapter;
import com.telrino.shunlufaandroid.entity.ResponseObject;
import com.telrino.shunlufaandroid.entity.TripList;
import com.telrino.shunlufaandroid.utils.Utils;

import java.util.ArrayList;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ByCarActivity extends Activity implements View.OnClickListener {

    private TextView include_title_bar_title_tv;
    private ImageView include_title_bar_back_iv;

    private PullToRefreshListView by_car_lv;
    /**
     * Null until a response with code 0 arrives, then replaced whole by each later one. Row clicks
     * index into it, and rows exist only once an adapter built from it has been set.
     */
    private ArrayList<TripList> tripLists;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_by_car);
        getId();
        getPubTrip("https://m.carpool.example/slf1/api2.php/Trip/getTripList");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on each return to this screen, such as after the confirm screen closes, so the list
        // is reloaded then; on first launch it follows the request already sent by onCreate.
        getPubTrip("https://m.carpool.example/slf1/api2.php/Trip/getTripList");
    }

    /**
     * 初始化控件
     */
    private void getId() {
        include_title_bar_title_tv = (TextView) findViewById(R.id.include_title_bar_title_tv);
        include_title_bar_title_tv.setText("行程列表");
        include_title_bar_back_iv = (ImageView) findViewById(R.id.include_title_bar_back_iv);
        by_car_lv = (PullToRefreshListView) findViewById(R.id.by_car_lv);
        by_car_lv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        by_car_lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // The task only waits about a second on a background thread and then ends the
                // refresh indicator; it sends no request of its own.
                new GetDataTask().execute();
            }
        });
        by_car_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position here counts the header row the pull-to-refresh view adds above the
                // items, so position 1 is tripLists index 0; hence each lookup uses position - 1.
                Intent intent = new Intent(ByCarActivity.this, ByCarConfirmActivity.class);
                // The receiver splits on commas and reads fields by index: 0 time, 1 start, 2 end,
                // 3 poll_id, 4 seats. Keep this order; the place names are Uri-encoded, so a comma
                // in them stays inside its field, and the receiver decodes them.
                intent.putExtra("KEY_BYCAR_TO_BYCARCONFIRM", Utils.dateTurn(tripLists.get(position - 1).getStart_time()) + "," + Uri.encode(tripLists.get(position - 1).getStart_point_name()) + "," + Uri.encode(tripLists.get(position - 1).getEnd_print_name()) + "," + tripLists.get(position - 1).getPoll_id() + "," + tripLists.get(position - 1).getHave_seat());

                startActivity(intent);
            }
        });

        include_title_bar_back_iv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.include_title_bar_back_iv:
                finish();
                break;
        }
    }

    private class GetDataTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the main thread after the wait; without it the refresh indicator would stay
            // shown.
            by_car_lv.onRefreshComplete();
            super.onPostExecute(aVoid);
        }
    }

    /**
     * Posts to url with no parameters, parses the JSON reply into a ResponseObject holding a list
     * of TripList, and acts only on code 0. The error, cancel and finish callbacks do nothing.
     */
    private void getPubTrip(String url) {
        RequestParams params = new RequestParams(url);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Gson gson = new GsonBuilder().create();
                ResponseObject<ArrayList<TripList>> tripListResponseObject = gson.fromJson(result, new TypeToken<ResponseObject<ArrayList<TripList>>>(){}.getType());
                switch (tripListResponseObject.getCode()) {
                    // Only code 0 refreshes the list, and with it the trips that row clicks read.
                    // Other codes and network errors leave the previous list on screen.
                    case 0:
                        tripLists = tripListResponseObject.getResult();
                        // Each success builds a new adapter around the new list, and setting it
                        // replaces the old one.
                        ByCarAdapter byCarAdapter = new ByCarAdapter(tripLists, ByCarActivity.this);
                        by_car_lv.setAdapter(byCarAdapter);
                        byCarAdapter.notifyDataSetChanged();
                        break;
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
}
