/*
 * Collects a trip offer from text fields, a two-step date and time picker, and a bus or car radio
 * button, then posts it to the carpool service. Submit runs addTrip, which checks the fields in
 * order and puts every value into the URL's query string. getAddTrip sends it through xUtils and,
 * on a zero response code, replaces this screen with the trip list. The user id comes from stored
 * preferences, not from the Intent.
 */
package com.telrino.shunlufaandroid.activity;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.telrino.shunlufaandroid.R;
import com.telrino.shunlufaandroid.entity.ResponseObject;
import com.telrino.shunlufaandroid.utils.PreferenceUtils;
import com.telrino.shunlufaandroid.utils.Utils;

import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Locale;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 发布行程Activity：司机填写出发地、目的地、出发时间、座位数、每座价格和车型，发布后进入行程列表。
 */
@ContentView(R.layout.activity_driving)
public class DrivingActivity extends BaseActivity {

    @ViewInject(R.id.include_title_bar_title_tv)
    private TextView include_title_bar_title_tv;// 顶部标题
    @ViewInject(R.id.activity_driving_start_et)
    private EditText activity_driving_start_et;//出发地
    @ViewInject(R.id.activity_driving_end_et)
    private EditText activity_driving_end_et;//目的地
    @ViewInject(R.id.activity_driving_time_tv)
    private TextView activity_driving_time_tv;//出发时间
    @ViewInject(R.id.activity_driving_seat_et)
    private EditText activity_driving_seat_et;//座位数
    @ViewInject(R.id.activity_driving_price_et)
    private EditText activity_driving_price_et;//每座价格
    @ViewInject(R.id.activity_driving_bus_rb)
    private RadioButton activity_driving_bus_rb;//大巴车，否则小轿车

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        include_title_bar_title_tv.setText("发布行程");
    }

    @Event({R.id.include_title_bar_back_iv, R.id.activity_driving_time_tv, R.id.activity_driving_submit_tv})
    private void btnClick(View view) {
        switch (view.getId()) {
            case R.id.include_title_bar_back_iv:
                finish();
                break;
            case R.id.activity_driving_time_tv:
                getTimeDialog();
                break;
            case R.id.activity_driving_submit_tv:
                addTrip();
                break;
        }
    }

    /**
     * 先选日期再选时间，显示为"yyyy-MM-dd HH:mm"
     */
    private void getTimeDialog() {
        // Both pickers open at today's date and the current hour, with minute 0 and a 24-hour
        // clock.
        final Calendar calendar = Calendar.getInstance();
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, final int year, final int monthOfYear, final int dayOfMonth) {
                new TimePickerDialog(DrivingActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        // Picker months start at 0, so one is added. %02d pads each field, so
                        // month index 0 and minute 5 print as "01" and "05".
                        activity_driving_time_tv.setText(String.format(Locale.CHINA, "%d-%02d-%02d %02d:%02d",
                                year, monthOfYear + 1, dayOfMonth, hourOfDay, minute));
                    }
                }, calendar.get(Calendar.HOUR_OF_DAY), 0, true).show();
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * 检查必填项后把行程发布到服务器，参数都在URL里
     */
    private void addTrip() {
        String start = activity_driving_start_et.getText().toString().trim();
        String end = activity_driving_end_et.getText().toString().trim();
        // Not trimmed: this screen fills the time only from the picker, so it stays empty until a
        // time is chosen.
        String time = activity_driving_time_tv.getText().toString();
        String seat = activity_driving_seat_et.getText().toString().trim();
        String price = activity_driving_price_et.getText().toString().trim();
        // The first empty field gets a toast and nothing is sent.
        if (start.equals("")) {
            Utils.showShort(this, "请输入出发地");
        } else if (end.equals("")) {
            Utils.showShort(this, "请输入目的地");
        } else if (time.equals("")) {
            Utils.showShort(this, "请选择出发时间");
        } else if (seat.equals("")) {
            Utils.showShort(this, "请输入座位数");
        } else if (price.equals("")) {
            Utils.showShort(this, "请输入每座价格");
        } else {
            try {
                // The free-text values and the car type are URL-encoded as UTF-8, while seat and
                // price are appended as typed. The user id is an empty string when none is stored.
                getAddTrip("https://m.carpool.example/slf1/api2.php/carpool/addtrip?normal_id="
                        + PreferenceUtils.getStringPreference(this, "KEY_USER_ID", "")
                        + "&start_point_name=" + URLEncoder.encode(start, "utf-8")
                        + "&end_print_name=" + URLEncoder.encode(end, "utf-8")
                        + "&start_time=" + URLEncoder.encode(time, "utf-8")
                        + "&have_seat=" + seat + "&price=" + price
                        + "&cartype=" + URLEncoder.encode(activity_driving_bus_rb.isChecked() ? "大巴车" : "小轿车", "utf-8"));
            } catch (Exception e) {
                // URLEncoder.encode declares a checked exception, hence the catch. On failure
                // nothing is sent and the trace is only printed.
                e.printStackTrace();
            }
        }
    }

    private void getAddTrip(String url) {
        // The POST carries only the URL built by addTrip; no body parameters are added.
        x.http().post(new RequestParams(url), new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Utils.showLog("x.http()", "DrivingActivity.getAddTrip.onSuccess: " + result);
                // The response is parsed with Gson into a ResponseObject with a String result. Its
                // message is toasted whatever the code.
                ResponseObject<String> obj = new GsonBuilder().create().fromJson(result, new TypeToken<ResponseObject<String>>() {
                }.getType());
                Utils.showShort(DrivingActivity.this, obj.getMsg());
                // 发布成功后打开行程列表
                if (obj.getCode() == 0) {
                    startActivity(new Intent(DrivingActivity.this, ByCarActivity.class));
                    finish();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Failures are only logged. The user sees no message and stays on the form.
                Utils.showLog("x.http()", "DrivingActivity.getAddTrip.onError: " + ex.getMessage());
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
