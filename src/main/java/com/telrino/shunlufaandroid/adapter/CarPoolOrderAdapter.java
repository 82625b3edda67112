/*
 * Shows a user's carpool orders in a ListView using the same row layout and ViewHolder scheme as
 * the trip list. The free-seat and unit-price slots show the rider count and the order total
 * instead. The identity field picks the row's icon and status: a driver's order takes its status
 * from the driver-side code, and any other order from the passenger-side code. A row passed back
 * as convertView is reused with its holder taken from the tag, so child views are looked up only
 * on first inflation.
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
 * ClassName: CarPoolOrderAdapter
 * Function: 拼车订单adapter
 */
public class CarPoolOrderAdapter extends BaseAdapter {

    private ArrayList<TripList> mCarInfos;
    private Context mContext;

    public CarPoolOrderAdapter(ArrayList<TripList> carInfos, Context context) {
        mCarInfos = carInfos;
        mContext = context;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are shown.
        return mCarInfos == null ? 0 : mCarInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return mCarInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder mHolder;
        if (convertView == null) {
            // Inflates the same item_by_car layout as the trip list, so both adapters use the same
            // view ids.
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

        mHolder.textView1.setText("出发地：" + mCarInfos.get(position).getStart_point_name());
        mHolder.textView2.setText("目的地：" + mCarInfos.get(position).getEnd_print_name());

        mHolder.textView3.setText(Utils.dateTurn(mCarInfos.get(position).getStart_time()));

        // Slot four shows the number of riders and slot five the order total.
        mHolder.textView4.setText(mCarInfos.get(position).getNum() + "人乘车");

        mHolder.textView5.setText("¥ " + mCarInfos.get(position).getTotal());

        // 司机或者乘客
        if (mCarInfos.get(position).getIdentity() == 1) {
            mHolder.imageView.setImageResource(R.drawable.icon_driver);
            // sjzt must parse as an integer. Codes 1 to 6 map to pending, accepted, refused,
            // unpaid, paid and finished; any other value sets no text.
            switch (Integer.parseInt(mCarInfos.get(position).getSjzt())) {
                case 1:
                    mHolder.textView6.setText("待确认");
                    break;
                case 2:
                    mHolder.textView6.setText("同意");
                    break;
                case 3:
                    mHolder.textView6.setText("拒绝");
                    break;
                case 4:
                    mHolder.textView6.setText("未支付");
                    break;
                case 5:
                    mHolder.textView6.setText("已支付");
                    break;
                case 6:
                    mHolder.textView6.setText("订单完成");
                    break;
            }
        } else {
            mHolder.imageView.setImageResource(R.drawable.icon_passenger);
            // ckzt uses the same six codes. The first three are worded from the passenger's side
            // (booking, booked, booking failed), and 4 to 6 match the driver labels.
            switch (Integer.parseInt(mCarInfos.get(position).getCkzt())) {
                case 1:
                    mHolder.textView6.setText("正在预约");
                    break;
                case 2:
                    mHolder.textView6.setText("预约成功");
                    break;
                case 3:
                    mHolder.textView6.setText("预约失败");
                    break;
                case 4:
                    mHolder.textView6.setText("未支付");
                    break;
                case 5:
                    mHolder.textView6.setText("已支付");
                    break;
                case 6:
                    mHolder.textView6.setText("订单完成");
                    break;
            }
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
