/*
 * Shows an about screen with a fixed title and a version label built from the app's display name
 * plus the installed versionName read from PackageManager. The injected TextViews are used right
 * after super.onCreate, so they must already be bound when it returns. The title bar's back icon
 * closes the screen.
 */
package com.telrino.shunlufaandroid.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.telrino.shunlufaandroid.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_about_telrino)
public class AboutTelrinoActivity extends BaseActivity{

    @ViewInject(R.id.include_title_bar_title_tv) private TextView include_title_bar_title_tv;
    @ViewInject(R.id.activity_about_telrino_version_tv) private TextView activity_about_telrino_version_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        include_title_bar_title_tv.setText("关于快捷送");
        PackageManager packageManager = getPackageManager();
        try {
            // Flags 0 are enough to read versionName for the app's own package; if the lookup
            // throws NameNotFoundException, the label keeps its layout text.
            PackageInfo packageInfo =packageManager.getPackageInfo(getPackageName(),0);
            String version = "快捷送 " + packageInfo.versionName;
            activity_about_telrino_version_tv.setText(version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


    }

    /**
     * The Event annotation binds this only to the back icon, so the switch has just that one case
     * to handle.
     */
    @Event({R.id.include_title_bar_back_iv})
    private void btnClick(View v) {
        switch (v.getId()) {
            case R.id.include_title_bar_back_iv:
                finish();
                break;
            default:
                break;
        }
    }

}
