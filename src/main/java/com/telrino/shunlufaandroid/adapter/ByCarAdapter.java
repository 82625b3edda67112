/*
 * Turns a list of TripList trips into ListView rows, each showing the start and end names, start
 * time, free seats, price, trip state and a bus or car icon. getView reuses a row passed back as
 * convertView. The row's child views are kept in a ViewHolder stored as its tag, so findViewById
 * runs only when a row is first inflated.
 */
package com.telrino.shunlufaandroid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrino.shunlufaandroid.R;
import com.telrino.shunlufaandroid.entity.TripList;
import com.telrino.shunlufaandroid.utils.Utils;

import java.util.ArrayList;

/**
 * ClassName: ByCarAdapter
 * Function: 拼车adapter
 */
public class ByCarAdapter extends BaseAdapter {

    /**
     * Kept by reference; getCount reads its size directly, so it must not be null.
     */
    private ArrayList<TripList> mCarInfos;

    private Context mContext;

    public ByCarAdapter(ArrayList<TripList> carInfos, Context Context) {
        mCarInfos = carInfos;
        mContext = Context;
    }

    @Override
    public int getCount() {
        return mCarInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return mCarInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position in the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder mHolder;
        // A null convertView means there is no row to reuse, so a new one is inflated and its
        // child views are looked up once; otherwise the holder saved in the tag is taken back.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_by_car, parent, false);
            mHolder = new ViewHolder();

            mHolder.imageView = (ImageView)convertView.findViewById(R.id.by_car_item_iv);
            mHolder.textView6 = (TextView)convertView.findViewById(R.id.by_car_item_tv6);
            mHolder.textView1 = (TextView) convertView.findViewById(R.id.by_car_item_tv1);
            mHolder.textView2 = (TextView) convertView.findViewById(R.id.by_car_item_tv2);
            mHolder.textView3 = (TextView) convertView.findViewById(R.id.by_car_item_tv3);
            mHolder.textView4 = (TextView) convertView.findViewById(R.id.by_car_item_tv4);
            mHolder.textView5 = (TextView) convertView.findViewById(R.id.by_car_item_tv5);
            mHolder.textView6 = (TextView) convertView.findViewById(R.id.by_car_item_tv6);

            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }

        // 首地址、尾地址
        // Each name is cut to two characters on its own, so a short one is shown whole.
        String start = mCarInfos.get(position).getStart_point_name();
        String end = mCarInfos.get(position).getEnd_print_name();
        // For example, a five-character start name shows its first two characters followed by
        // "...", while a two-character name is shown as is.
        mHolder.textView1.setText("出发地：" + (start.length() <= 2 ? start : start.substring(0, 2) + "..."));
        mHolder.textView2.setText("目的地：" + (end.length() <= 2 ? end : end.substring(0, 2) + "..."));

        // 出发时间
        mHolder.textView3.setText(Utils.dateTurn(mCarInfos.get(position).getStart_time()));

        // 剩余座位	mHolder.textView4;
        mHolder.textView4.setText("剩余" + mCarInfos.get(position).getHave_seat() + "座");

        // 价格	mHolder.textView5;
        mHolder.textView5.setText("¥ " + mCarInfos.get(position).getPrice());

        // 拼车状态	mHolder.textView6;
        switch (Integer.parseInt(mCarInfos.get(position).getState())) {
            case 1:
                mHolder.textView6.setText("未发车");
                break;
            case 2:
                mHolder.textView6.setText("已发车");
                break;
            case 3:
                mHolder.textView6.setText("已结束");
                break;
        }

        // 大巴车拼车
        if (mCarInfos.get(position).getCartype().equals("大巴车")) {
            mHolder.imageView.setImageResource(R.drawable.icon_bus);
        } else {// 轿车
            mHolder.imageView.setImageResource(R.drawable.icon_car);
        }

        return convertView;
    }

    class ViewHolder {
        private ImageView imageView;
        private TextView textView1;
        private TextView textView2;
        private TextView textView3;
        private TextView textView4;
        private TextView textView5;
        private TextView textView6;
    }
}
