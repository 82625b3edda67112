/*
 * Hosts the main screen, where a bottom RadioGroup picks the fragment shown in layout_content.
 * While the second bottom button is active, a row of three delivery tabs chooses among three order
 * fragments. A FragmentStatePagerAdapter is driven by hand: each switch calls instantiateItem with
 * an adapter position, then setPrimaryItem, then finishUpdate to commit the transaction, and
 * finally calls onStart on the fragment directly. The shared fragment field holds the fragment
 * most recently shown. A back press finishes the activity only if it comes within two seconds of
 * the previous one.
 */
package com.telrino.shunlufaandroid.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.telrino.shunlufaandroid.R;
import com.telrino.shunlufaandroid.fragment.CarPoolingOrderFragment;
import com.telrino.shunlufaandroid.fragment.DeliveryOrderFragment;
import com.telrino.shunlufaandroid.fragment.HomeFragment;
import com.telrino.shunlufaandroid.fragment.MallOrderFragment;
import com.telrino.shunlufaandroid.fragment.MessageFragment;
import com.telrino.shunlufaandroid.fragment.MyFragment;
import com.telrino.shunlufaandroid.utils.Utils;

import java.util.Date;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_main)
public class MainActivity extends BaseActivity {

    @ViewInject(R.id.layout_content)
    private FrameLayout layout_content;
    @ViewInject(R.id.bottom_bar)
    private RadioGroup bottom_bar;
    @ViewInject(R.id.delivery_tabs)
    private TabLayout delivery_tabs;
    @ViewInject(R.id.delivery_tabs_line)
    private View delivery_tabs_line;
    @ViewInject(R.id.order_tabs)
    private TabLayout order_tabs;

    private boolean isInit = false;
    /**
     * Adapter position chosen by the last bottom-bar check. An unmatched id leaves it unchanged,
     * so the previous fragment is shown again.
     */
    private int index;
    Fragment fragment;

    /**
     * Positions map to fragments as follows: 0 home, 1 delivery orders, 2 my page, 3 carpooling
     * orders, 4 mall orders, 5 messages.
     */
    FragmentStatePagerAdapter fragments = new FragmentStatePagerAdapter(getSupportFragmentManager()) {
        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = new HomeFragment();
                    break;
                case 1:
                    fragment = new DeliveryOrderFragment();
                    break;
                case 2:
                    fragment = new MyFragment();
                    break;
                case 3:
                    fragment = new CarPoolingOrderFragment();
                    break;
                case 4:
                    fragment = new MallOrderFragment();
                    break;
                case 5:
                    fragment = new MessageFragment();
                    break;
                default:
                    new HomeFragment();
                    break;
            }
            return fragment;

        }

        @Override
        public int getCount() {
            return 4;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initOrderTabs();
    }

    private void initOrderTabs() {
        // Tab positions 0, 1 and 2 map to adapter positions 1, 3 and 4 in the listener below.
        delivery_tabs.addTab(delivery_tabs.newTab().setText("物流"));
        delivery_tabs.addTab(delivery_tabs.newTab().setText("拼车"));
        delivery_tabs.addTab(delivery_tabs.newTab().setText("商城"));
        delivery_tabs.setTabGravity(TabLayout.GRAVITY_FILL);
        delivery_tabs.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                switch (tab.getPosition()) {
                    case 0:
                        // The position passed to setPrimaryItem is ignored in favour of the
                        // fragment object itself. finishUpdate commits the transaction that
                        // instantiateItem began.
                        fragment = (Fragment) fragments.instantiateItem(layout_content, 1);
                        fragments.setPrimaryItem(layout_content, 0, fragment);
                        fragments.finishUpdate(layout_content);
                        break;
                    case 1:
                        fragment = (Fragment) fragments.instantiateItem(layout_content, 3);
                        fragments.setPrimaryItem(layout_content, 0, fragment);
                        fragments.finishUpdate(layout_content);
                        break;
                    case 2:
                        fragment = (Fragment) fragments.instantiateItem(layout_content, 4);
                        fragments.setPrimaryItem(layout_content, 0, fragment);
                        fragments.finishUpdate(layout_content);
                        break;
                    default:
                        break;
                }
                // onStart is called directly after each tab selection so the fragment can refresh
                // its content.
                fragment.onStart();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Event(value = R.id.bottom_bar, type = RadioGroup.OnCheckedChangeListener.class)
    private void radioFroupCheck(RadioGroup radioGroup, int i) {
        switch (i) {
            case R.id.bottom_bar_radio0:
                index = 0;
                delivery_tabs.setVisibility(View.GONE);
                delivery_tabs_line.setVisibility(View.GONE);
                order_tabs.setVisibility(View.GONE);
                break;
            case R.id.bottom_bar_radio1:
                // The delivery tab that is currently selected decides which order fragment
                // appears. For example, with tab 2 selected index becomes 4, the mall orders. Tab
                // 0, or no selection at all, gives 1.
                if (delivery_tabs.getSelectedTabPosition() == 1) {
                    index = 3;
                } else if (delivery_tabs.getSelectedTabPosition() == 2) {
                    index = 4;
                } else {
                    index = 1;
                }
                // Only the delivery tabs and their divider show for this button. The order tabs
                // are hidden if they were visible.
                if(order_tabs.getVisibility() == View.VISIBLE){
                    order_tabs.setVisibility(View.GONE);
                }
                delivery_tabs.setVisibility(View.VISIBLE);
                delivery_tabs_line.setVisibility(View.VISIBLE);
                break;
            case R.id.bottom_bar_radio2:
                index = 5;
                delivery_tabs.setVisibility(View.GONE);
                delivery_tabs_line.setVisibility(View.GONE);
                order_tabs.setVisibility(View.GONE);
                break;
            case R.id.bottom_bar_radio3:
                index = 2;
                delivery_tabs.setVisibility(View.GONE);
                delivery_tabs_line.setVisibility(View.GONE);
                order_tabs.setVisibility(View.GONE);
                break;
            default:
                break;
        }
        // The same commit sequence as the tab listener, using the index chosen above.
        fragment = (Fragment) fragments.instantiateItem(layout_content, index);
        fragments.setPrimaryItem(layout_content, 0, fragment);
        fragments.finishUpdate(layout_content);
        fragment.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first check fires radioFroupCheck and shows the home screen, or the my page when
        // KEY_UI_FRAGMENT is 2. isInit limits this to once per activity instance, so coming back
        // from another screen keeps the current tab.
        if (!isInit) {
            bottom_bar.check(getIntent().getIntExtra("KEY_UI_FRAGMENT", 0) == 2 ? R.id.bottom_bar_radio3 : R.id.bottom_bar_radio0);
            isInit = true;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    /**
     * 返回键退出程序
     */
    private long preTime;
    /**
     * preTime starts at 0, so the first back press always exceeds the window and shows the hint.
     */
    private static final long TWO_SECOND = 2000;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long currentTime = new Date().getTime();
            // Example: a press at time t followed by one at t+1500 ms finishes the activity. A
            // second press at t+2500 ms shows the hint again and resets preTime to that time.
            if (currentTime - preTime > TWO_SECOND) {
                Toast.makeText(this, "再次按返回键退出", Toast.LENGTH_SHORT).show();
                preTime = currentTime;
                return true;
            } else {
                // After finish, the event still falls through to super.onKeyDown.
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Logs both codes before delegating. super passes the result on to any fragment that
        // started the request.
        Utils.showLog("onActivityResult", "MainActivity.requestCode: " + requestCode + "-->resultCode: " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
    }

}
