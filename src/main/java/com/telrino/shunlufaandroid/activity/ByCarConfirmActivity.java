/*
 * Confirms a seat booking for the trip chosen in ByCarActivity. getId splits the incoming extra
 * into carInfo and shows its time and both place names; onClick then checks the passenger count,
 * requires a stored user id, and asks for confirmation in a dialog. The dialog's OK button
 * compares the count with the seats in carInfo and, if they fit, getUserAskDriver posts the
 * request and closes the screen on a success code. carInfo is the state shared by these steps, and
 * getId must fill it before any click reads indexes 3 and 4.
 */
package com.telrino.shunlufaandroid.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.telrino.shunlufaandroid.R;
import com.telrino.shunlufaandroid.entity.LoginInfo;
import com.telrino.shunlufaandroid.entity.ResponseObject;
import com.telrino.shunlufaandroid.utils.PreferenceUtils;
import com.telrino.shunlufaandroid.utils.Utils;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ByCarConfirmActivity extends Activity implements View.OnClickListener {

    private TextView include_title_bar_title_tv;
    private ImageView include_title_bar_back_iv;

    private Button by_car_confirm_btn;

    private TextView by_car_confirm_time;
    private EditText by_car_confirm_total_persion;
    private TextView by_car_confirm_go_tv;
    private TextView by_car_confirm_arrive_tv;
    private TextView by_car_confirm_total_price;

    /**
     * Fields of the incoming extra in sender order; indexes 1 and 2 hold Uri-encoded text that is
     * decoded only for display.
     */
    private String[] carInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm);
        getId();
    }

    /**
     * 初始化控件
     */
    private void getId() {
        include_title_bar_title_tv = (TextView) findViewById(R.id.include_title_bar_title_tv);
        include_title_bar_title_tv.setText("抢座拼车");

        // Read once here; later taps use these same values for the poll id and seat count.
        carInfo = getIntent().getStringExtra("KEY_BYCAR_TO_BYCARCONFIRM").split(",");

        include_title_bar_back_iv = (ImageView) findViewById(R.id.include_title_bar_back_iv);
        by_car_confirm_btn = (Button) findViewById(R.id.by_car_confirm_btn);
        include_title_bar_back_iv.setOnClickListener(this);
        by_car_confirm_btn.setOnClickListener(this);

        by_car_confirm_time = (TextView) findViewById(R.id.by_car_confirm_time);
        by_car_confirm_time.setText(carInfo[0]);

        // Only looked up here; its text is read at click time, so the count is whatever is typed
        // when the button is pressed.
        by_car_confirm_total_persion = (EditText) findViewById(R.id.by_car_confirm_total_persion);

        by_car_confirm_go_tv = (TextView) findViewById(R.id.by_car_confirm_go_tv);
        by_car_confirm_go_tv.setText(Uri.decode(carInfo[1]));
        by_car_confirm_arrive_tv = (TextView) findViewById(R.id.by_car_confirm_arrive_tv);
        by_car_confirm_arrive_tv.setText(Uri.decode(carInfo[2]));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.include_title_bar_back_iv:
                finish();
                break;

            case R.id.by_car_confirm_btn:
                // Requires a count of at least 1 (at most nine digits, so it parses) before any
                // login check or dialog.
                if (!by_car_confirm_total_persion.getText().toString().matches("[1-9][0-9]{0,8}")) {
                    Utils.showShort(this, "请先输入乘车人数");
                } else {
                    // An empty stored user id counts as not logged in; the login screen opens on
                    // top and this screen stays, so coming back lets the user press the button
                    // again.
                    if (PreferenceUtils.getStringPreference(this, "KEY_USER_ID", "").equals("")) {
                        Utils.showShort(this, "您还未登录，请先登录");
                        startActivity(new Intent(this, LoginActivity.class));
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle("确定预约？");
                        // No action here; pressing a dialog button closes the dialog, so cancel
                        // just dismisses it.
                        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Allowed only when the requested count is no more than the seats
                                // passed in. For example, 3 seats allows 1 to 3 people. The count
                                // was checked to be a number above; the seats come from the list.
                                if (Integer.parseInt(carInfo[4]) >= Integer.parseInt(by_car_confirm_total_persion.getEditableText().toString())) {
                                    // The user id, poll id and count go into the query string as
                                    // they are, and the request has no body parameters. For
                                    // example, user 12, poll 7 and count 2 give a URL ending in
                                    // ?normal_id=12&poll_id=7&num=2.
                                    getUserAskDriver("https://m.carpool.example/slf1/api2.php/Trip/userAskDriver" + "?normal_id=" + PreferenceUtils.getStringPreference(ByCarConfirmActivity.this, "KEY_USER_ID", "") + "&poll_id=" + carInfo[3] + "&num=" + by_car_confirm_total_persion.getEditableText().toString());
                                } else {
                                    Utils.showShort(ByCarConfirmActivity.this, "座位不够了。。。");
                                }
                            }
                        });
                        builder.show();
                    }
            }
            break;
        }
    }

    private void getUserAskDriver(String url) {
        RequestParams params = new RequestParams(url);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Gson gson = new GsonBuilder().create();
                // Parsed with LoginInfo as the result type, but only the code and message are
                // read.
                ResponseObject<LoginInfo> obj = gson.fromJson(result, new TypeToken<ResponseObject<LoginInfo>>(){}.getType());
                switch (obj.getCode()) {
                    case 0:
                        Toast.makeText(ByCarConfirmActivity.this, "预约成功，司机确认后我们会短信通知您。", Toast.LENGTH_SHORT).show();
                        // Closing returns to the trip list, whose onStart fetches the trips again.
                        finish();
                        break;
                    // Any other code shows the server's message.
                    default:
                        Utils.showShort(ByCarConfirmActivity.this, obj.getMsg());
                        break;
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Called for a failed request; the screen stays open so the user can press the
                // button again.
                Utils.showShort(ByCarConfirmActivity.this, "预约失败，请稍后重试");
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
