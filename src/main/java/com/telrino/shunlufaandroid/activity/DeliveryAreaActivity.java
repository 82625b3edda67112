/*
 * Lets a user edit a list of delivery area names, adding them through a five-level region picker
 * backed by the local OrderDB. The launching intent picks the mode. Without the County bundle, the
 * list is loaded from the server for the user id kept in preferences and saved back there. With
 * the bundle, the list arrives as a comma-joined intent extra and is handed back the same way as
 * the activity result. A bottom dialog with a TabLayout and one RecyclerView walks province, city,
 * county, town and village, one tab per level, keeping a picked index and an item list per level
 * in fields. Every finished pick goes through hasChoose, which appends the name to stringList
 * unless it is already there.
 */
package com.telrino.shunlufaandroid.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.telrino.shunlufaandroid.R;
import com.telrino.shunlufaandroid.adapter.CityStringAdapter;
import com.telrino.shunlufaandroid.adapter.StringAdapter;
import com.telrino.shunlufaandroid.db.OrderDB;
import com.telrino.shunlufaandroid.entity.ResponseObject;
import com.telrino.shunlufaandroid.entity.SenderInfo;
import com.telrino.shunlufaandroid.entity.Village;
import com.telrino.shunlufaandroid.utils.ListItemClickHelp;
import com.telrino.shunlufaandroid.utils.PreferenceUtils;
import com.telrino.shunlufaandroid.utils.Utils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_delivery_area)
public class DeliveryAreaActivity extends BaseActivity implements ListItemClickHelp {

    @ViewInject(R.id.activity_delivery_area_rv)
    private RecyclerView activity_delivery_area_rv;

    @ViewInject(R.id.activity_delivery_area_title_tv)
    private TextView activity_delivery_area_title_tv;

    @ViewInject(R.id.activity_delivery_area_add_tv)
    private TextView activity_delivery_area_add_tv;

    /**
     * Shared by both lists in turn: initCityDialog gives its instance to the picker list, then
     * onCreate makes a new one for the main list, since a RecyclerView LayoutManager can be
     * attached to only one RecyclerView at a time.
     */
    private LinearLayoutManager linearLayoutManager;
    /**
     * Built once in initCityDialog and shown again on each add tap; its tabs and picks survive
     * dismissal, so reopening shows the last path picked.
     */
    private AlertDialog dialog;
    private RecyclerView dialog_choose_city_rv;
    private TabLayout dialog_choose_city_title_tl;
    private OrderDB db;

    /**
     * Index picked at each level, province to village, or -1 when that level has no pick; a pick
     * at one level resets every deeper index to -1, so the deepest non-negative index marks the
     * end of the current path.
     */
    private int proSelect = -1;
    private int citySelect = -1;
    private int countySelect = -1;
    private int townSelect = -1;
    private int villageSelect = -1;

    /**
     * Each holds the items that were on screen when a pick was made at that level, or the children
     * just loaded for the next level; they stay null until first filled and are then cleared and
     * refilled in place.
     */
    private List<Village> proList;
    private List<Village> cityList;
    private List<Village> countyList;
    private List<Village> townList;
    private List<Village> villageList;
    /**
     * Backing list of the picker's adapter; tab switches and picks refresh the dialog by clearing
     * and refilling this list and notifying the adapter, and it is not reassigned after the
     * adapter is built.
     */
    private List<Village> showList;
    private CityStringAdapter viliageAdapter;
    private StringAdapter stringAdapter;
    /**
     * Chosen area names shown in the main list, in the order added; OK joins this list to save or
     * return it.
     */
    private List<String> stringList;

    private String userId = "";
    /**
     * Kept from the server reply; only its area name string is read here.
     */
    private SenderInfo senderInfo;

    /**
     * Bundle extra key; when the launching intent carries a bundle under it, the screen runs in
     * add mode, otherwise in modify mode.
     */
    public static final String County = "com.maf.easybuymobile.ui.DeliveryAreaActivity.County";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // db must be set before initCityDialog, which reads the root regions from it.
        db = OrderDB.getInstance(this);
        initCityDialog();
        // The picker list keeps the manager it got in initCityDialog; this new instance goes to
        // the main list.
        linearLayoutManager = new LinearLayoutManager(this);
        stringList = new ArrayList<>();
        stringAdapter = new StringAdapter(this, stringList, this);
        activity_delivery_area_rv.setLayoutManager(linearLayoutManager);
        activity_delivery_area_rv.setAdapter(stringAdapter);

        // Runs after the adapter is attached, because both branches fill stringList and notify
        // stringAdapter.
        getProCityId();
    }

    @Override
    public void onClick(View item, View widget, int position, int which) {
        switch (which) {
            case R.id.item_string_delete_iv:
                stringList.remove(position);
                stringAdapter.notifyDataSetChanged();
                break;
        }
    }

    // 如果是添加配送点，直接获取之前选过的配送点；
    // 如果是选择配送区域，需要发送获取配送区域的接口
    private void getProCityId() {
        // Read on every entry; an empty default is placed in the request unchanged.
        userId = PreferenceUtils.getStringPreference(this, "KEY_USER_ID", "");
        // No County bundle means modify mode: the saved areas are fetched by request, so the list
        // starts empty until the reply arrives.
        if (getIntent().getBundleExtra(County) == null) {
            activity_delivery_area_title_tv.setText("修改配送点");
            senderInfo();
        } else {
            activity_delivery_area_title_tv.setText("添加配送点");
            // Splits the passed list; "A,,B" gives "A", "" and "B", and only A and B become rows,
            // while Java's split drops trailing empties, so "A,B," gives two pieces.
            String[] strings = getIntent().getStringExtra(BecomeCourierActivity.AreaName).split(",");
            for (int i = 0; i < strings.length; i++) {
                if (!strings[i].equals("")) {
                    stringList.add(strings[i]);
                }
            }
            stringAdapter.notifyDataSetChanged();
            getIntent();
        }
    }

    /**
     * xUtils binds this handler to the three buttons by their ids.
     */
    @Event({R.id.activity_delivery_area_cancel_tv, R.id.activity_delivery_area_ok_tv, R.id.activity_delivery_area_add_tv})
    private void btnClick(View v) {
        switch (v.getId()) {
            case R.id.activity_delivery_area_cancel_tv:
                finish();
                break;
            case R.id.activity_delivery_area_ok_tv:
                // Same mode test as getProCityId: modify mode saves to the server, add mode hands
                // the list back to the caller.
                if (getIntent().getBundleExtra(County) == null) {
                    updateChooseArea();
                } else {
                    okChooseCollPoint();
                }
                break;
            case R.id.activity_delivery_area_add_tv:
                // Each opening of the picker adds at most one name, since both a final item click
                // and the dialog's OK dismiss it, so a list that starts below five stops growing
                // at five.
                if (stringList.size() == 5) {
                    Utils.showShort(this, "每人组多仅能选择5个配送点");
                } else {
                    dialog.show();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    // 获取配送区域
    private void senderInfo() {
        // The user id goes in the query string, and the reply is handled in the callback below.
        RequestParams params = new RequestParams("https://m.app.example/slf1/api2.php/register/sendermsg?normalid=" + userId);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Utils.showLog("x.http()", "DeliveryAreaActivity.senderInfo.onSuccess: " + result);
                // A type token makes the result parse as a SenderInfo; code 0 marks success, and
                // any other code shows the server's message and leaves the list empty.
                ResponseObject<SenderInfo> obj = new GsonBuilder()
                        .create().fromJson(result, new TypeToken<ResponseObject<SenderInfo>>() {
                        }.getType());
                if (obj.getCode() == 0) {
                    senderInfo = obj.getResult();
                    String[] strings = senderInfo.getAreaname().split(",");
                    for (int i = 0; i < strings.length; i++) {
                        // An empty string (no areas yet) splits into one "" piece, not a row.
                        if (!strings[i].equals("")) {
                            stringList.add(strings[i]);
                        }
                    }
                    stringAdapter.notifyDataSetChanged();
                } else {
                    Utils.showShort(DeliveryAreaActivity.this, obj.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Utils.showLog("x.http()", "DeliveryAreaActivity.senderInfo.onError: " + ex.getMessage());
                // Without the saved areas a save would overwrite them, so the screen closes.
                Utils.showShort(DeliveryAreaActivity.this, "加载失败，请稍后重试");
                finish();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {

            }
        });
    }

    // 修改配送区域
    private void updateChooseArea() {
        String areaName = "";
        // An empty list is refused with a toast and nothing is sent.
        if (stringList.size() == 0) {
            Utils.showShort(this, "请至少选择一个配送点");
        } else {
            // Joins names with commas, e.g. ["A", "B"] becomes "A,B", the same format getProCityId
            // splits.
            for (int i = 0; i < stringList.size(); i++) {
                if (i == 0) {
                    areaName = stringList.get(i);
                } else {
                    areaName += "," + stringList.get(i);
                }
            }
            try {
                // UTF-8 encoding keeps the commas and non-ASCII names intact inside the query
                // string; if encoding throws, the raw joined string is sent.
                areaName = URLEncoder.encode(areaName, "utf-8");
            } catch (Exception e) {
            }
            // The user id is read from preferences again here instead of from the userId field,
            // under the same key.
            RequestParams params = new RequestParams("https://m.app.example/slf1/api2.php/Register/updatearea?normalid="
                    + PreferenceUtils.getStringPreference(this, "KEY_USER_ID", "")
                    + "&areaname=" + areaName);
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Utils.showLog("x.http()", "DeliveryAreaActivity.updateChooseArea.onSuccess" + result);
                    ResponseObject obj = new GsonBuilder()
                            .create().fromJson(result, new TypeToken<ResponseObject>() {
                            }.getType());
                    // The server's message is shown whatever the code, and only code 0 closes the
                    // screen; on any other code the edited list stays so the user can retry.
                    Utils.showShort(DeliveryAreaActivity.this, obj.getMsg());
                    if (obj.getCode() == 0) {
                        finish();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // A transport failure also keeps the screen open with the edited list.
                    Utils.showShort(DeliveryAreaActivity.this, "保存失败，请稍后重试");
                    Utils.showLog("x.http()", "DeliveryAreaActivity.updateChooseArea.onError" + ex.getMessage());
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                }

                @Override
                public void onFinished() {

                }
            });
        }
    }

    // 添加配送点
    private void okChooseCollPoint() {
        // Add mode refuses an empty list just as modify mode does.
        if (stringList.size() == 0) {
            Utils.showShort(this, "请至少选择一个配送点");
        } else {
            String areaName = "";
            for (int i = 0; i < stringList.size(); i++) {
                if (i == 0) {
                    areaName = stringList.get(i);
                } else {
                    areaName += "," + stringList.get(i);
                }
            }
            // The caller gets the comma-joined list under BecomeCourierActivity.AreaName with
            // RESULT_OK; nothing is sent to the server in this mode.
            Intent intent = new Intent();
            intent.putExtra(BecomeCourierActivity.AreaName, areaName);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Builds the picker once: layout, window placement, the OK and cancel buttons, the tab
     * listener, and the item click listener that drives the walk down the levels.
     */
    private void initCityDialog() {
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_choose_city, null);
        dialog = new AlertDialog.Builder(this, R.style.Dialog_Fullscreen)
                .setView(dialogView).create();

        Window window = dialog.getWindow();
        // Anchored to the bottom at full width and content height, using the style's enter and
        // exit animation.
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dialog_anim_style);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        TextView dialog_choose_city_cancel_tv = (TextView) dialogView.findViewById(R.id.dialog_choose_city_cancel_tv);
        TextView dialog_choose_city_ok_tv = (TextView) dialogView.findViewById(R.id.dialog_choose_city_ok_tv);
        dialog_choose_city_title_tl = (TabLayout) dialogView.findViewById(R.id.dialog_choose_city_title_tl);
        dialog_choose_city_rv = (RecyclerView) dialogView.findViewById(R.id.dialog_choose_city_rv);

        dialog_choose_city_cancel_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // 选择城市
        dialog_choose_city_ok_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // OK takes the deepest level with a pick: with province P and city C picked and
                // the county tab still open, countySelect is -1, so C is added. A pick named "城区"
                // is replaced by its parent's name, so a town "城区" under county K adds K.
                if (villageSelect != -1) {
                    hasChoose(villageList.get(villageSelect).getName().equals("城区")
                            ? townList.get(townSelect).getName() :
                            villageList.get(villageSelect).getName());
                } else if (townSelect != -1) {
                    hasChoose(townList.get(townSelect).getName().equals("城区")
                            ? countyList.get(countySelect).getName() :
                            townList.get(townSelect).getName());
                } else if (countySelect != -1) {
                    hasChoose(countyList.get(countySelect).getName().equals("城区")
                            ? cityList.get(citySelect).getName() :
                            countyList.get(countySelect).getName());
                } else if (citySelect != -1) {
                    hasChoose(cityList.get(citySelect).getName());
                } else if (proSelect != -1) {
                    hasChoose(proList.get(proSelect).getName());
                }
                dialog.dismiss();
            }
        });
        // The picker starts with one placeholder tab for the province level; later tabs are added
        // only when a picked item has children.
        dialog_choose_city_title_tl.addTab(dialog_choose_city_title_tl.newTab().setText("请选择"));
        dialog_choose_city_title_tl.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                // Tab position equals the level, 0 for province to 4 for village; showing a tab
                // loads that level's stored list and highlights its stored pick. This also fires
                // when a new tab is added as selected.
                switch (tab.getPosition()) {
                    case 0:
                        showList.clear();
                        showList.addAll(proList);
                        viliageAdapter.setSelectedPosition(proSelect);
                        viliageAdapter.notifyDataSetChanged();
                        break;
                    case 1:
                        showList.clear();
                        showList.addAll(cityList);
                        viliageAdapter.setSelectedPosition(citySelect);
                        viliageAdapter.notifyDataSetChanged();
                        break;
                    case 2:
                        showList.clear();
                        showList.addAll(countyList);
                        viliageAdapter.setSelectedPosition(countySelect);
                        viliageAdapter.notifyDataSetChanged();
                        break;
                    case 3:
                        showList.clear();
                        showList.addAll(townList);
                        viliageAdapter.setSelectedPosition(townSelect);
                        viliageAdapter.notifyDataSetChanged();
                        break;
                    case 4:
                        showList.clear();
                        showList.addAll(villageList);
                        viliageAdapter.setSelectedPosition(villageSelect);
                        viliageAdapter.notifyDataSetChanged();
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        linearLayoutManager = new LinearLayoutManager(this);
        // Root regions are those with parent id "-1"; this is the province level shown first.
        showList = db.loadCity("-1");
        viliageAdapter = new CityStringAdapter(this, showList);
        dialog_choose_city_rv.setLayoutManager(linearLayoutManager);
        dialog_choose_city_rv.setAdapter(viliageAdapter);
        viliageAdapter.setOnItemClickLitener(new CityStringAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                viliageAdapter.setSelectedPosition(position);
                viliageAdapter.notifyDataSetChanged();
                // The level comes from the selected tab. At level k each case records the pick and
                // renames tab k, copies showList into level k's list, drops deeper tabs, resets
                // deeper picks, and loads the pick's children into the next level's list. If there
                // are children, a new tab is added and selected, which swaps showList to them; if
                // there are none, the pick is final and the dialog closes.
                switch (dialog_choose_city_title_tl.getSelectedTabPosition()) {
                    case 0:
                        proSelect = position;
                        dialog_choose_city_title_tl.getTabAt(0).setText(showList.get(position).getName());

                        if (proList == null) {
                            proList = new ArrayList<>();
                        } else {
                            proList.clear();
                        }

                        // This copy must happen before the new tab is selected, because selecting
                        // it clears showList.
                        proList.addAll(showList);
                        // Trims back to this level's tab: with four tabs open, a new province pick
                        // leaves one, and the added tab makes two.
                        while (dialog_choose_city_title_tl.getTabCount() > 1) {
                            dialog_choose_city_title_tl.removeTabAt(dialog_choose_city_title_tl.getTabCount() - 1);
                        }

                        citySelect = -1;
                        countySelect = -1;
                        townSelect = -1;
                        villageSelect = -1;
                        if (cityList == null) {
                            cityList = new ArrayList<>();
                        } else {
                            cityList.clear();
                        }

                        // Children are looked up by the picked item's id while showList still
                        // holds this level.
                        cityList.addAll(db.loadCity(showList.get(position).getId()));

                        if (cityList.size() == 0) {
                            // A province with no cities is itself the area added.
                            hasChoose(proList.get(proSelect).getName());
                            dialog.dismiss();
                        } else {
                            dialog_choose_city_title_tl.addTab(dialog_choose_city_title_tl.newTab().setText("请选择"), true);
                        }
                        break;
                    case 1:
                        citySelect = position;
                        dialog_choose_city_title_tl.getTabAt(1).setText(showList.get(position).getName());

                        if (cityList == null) {
                            cityList = new ArrayList<>();
                        } else {
                            cityList.clear();
                        }

                        cityList.addAll(showList);
                        while (dialog_choose_city_title_tl.getTabCount() > 2) {
                            dialog_choose_city_title_tl.removeTabAt(dialog_choose_city_title_tl.getTabCount() - 1);
                        }

                        countySelect = -1;
                        townSelect = -1;
                        villageSelect = -1;
                        if (countyList == null) {
                            countyList = new ArrayList<>();
                        } else {
                            countyList.clear();
                        }

                        countyList.addAll(db.loadCity(showList.get(position).getId()));

                        if (countyList.size() == 0) {
                            // A childless city named "城区" or "省内" stands for the whole province,
                            // so province P followed by city "省内" adds P.
                            if (cityList.get(position).getName().equals("城区") ||
                                    cityList.get(position).getName().equals("省内")) {
                                hasChoose(proList.get(proSelect).getName());
                            } else {
                                hasChoose(cityList.get(citySelect).getName());
                            }
                            dialog.dismiss();
                        } else {
                            dialog_choose_city_title_tl.addTab(dialog_choose_city_title_tl.newTab().setText("请选择"), true);
                        }
                        break;
                    case 2:
                        countySelect = position;
                        dialog_choose_city_title_tl.getTabAt(2).setText(showList.get(position).getName());

                        if (countyList == null) {
                            countyList = new ArrayList<>();
                        } else {
                            countyList.clear();
                        }

                        countyList.addAll(showList);
                        while (dialog_choose_city_title_tl.getTabCount() > 3) {
                            dialog_choose_city_title_tl.removeTabAt(dialog_choose_city_title_tl.getTabCount() - 1);
                        }

                        townSelect = -1;
                        villageSelect = -1;
                        if (townList == null) {
                            townList = new ArrayList<>();
                        } else {
                            townList.clear();
                        }

                        townList.addAll(db.loadCity(showList.get(position).getId()));

                        if (townList.size() == 0) {
                            // Same substitution one level down: a childless county "城区" adds its
                            // city's name.
                            if (countyList.get(position).getName().equals("城区")) {
                                hasChoose(cityList.get(citySelect).getName());
                            } else {
                                hasChoose(countyList.get(countySelect).getName());
                            }
                            dialog.dismiss();
                        } else {
                            dialog_choose_city_title_tl.addTab(dialog_choose_city_title_tl.newTab().setText("请选择"), true);
                        }
                        break;
                    case 3:
                        townSelect = position;
                        dialog_choose_city_title_tl.getTabAt(3).setText(showList.get(position).getName());

                        if (townList == null) {
                            townList = new ArrayList<>();
                        } else {
                            townList.clear();
                        }

                        townList.addAll(showList);
                        while (dialog_choose_city_title_tl.getTabCount() > 4) {
                            dialog_choose_city_title_tl.removeTabAt(dialog_choose_city_title_tl.getTabCount() - 1);
                        }

                        villageSelect = -1;
                        if (villageList == null) {
                            villageList = new ArrayList<>();
                        } else {
                            villageList.clear();
                        }

                        villageList.addAll(db.loadCity(showList.get(position).getId()));

                        if (villageList.size() == 0) {
                            // A childless town "城区" adds its county's name.
                            if (townList.get(position).getName().equals("城区")) {
                                hasChoose(countyList.get(countySelect).getName());
                            } else {
                                hasChoose(townList.get(townSelect).getName());
                            }
                            dialog.dismiss();
                        } else {
                            dialog_choose_city_title_tl.addTab(dialog_choose_city_title_tl.newTab().setText("请选择"), true);
                        }
                        break;
                    case 4:
                        // Village is the last level, so no children are loaded and every pick here
                        // ends the dialog.
                        villageSelect = position;
                        dialog_choose_city_title_tl.getTabAt(4).setText(showList.get(position).getName());

                        if (villageList == null) {
                            villageList = new ArrayList<>();
                        } else {
                            villageList.clear();
                        }

                        villageList.addAll(showList);
                        while (dialog_choose_city_title_tl.getTabCount() > 5) {
                            dialog_choose_city_title_tl.removeTabAt(dialog_choose_city_title_tl.getTabCount() - 1);
                        }

                        // A village named "城区" adds its town's name.
                        if (villageList.get(position).getName().equals("城区")) {
                            hasChoose(townList.get(townSelect).getName());
                        } else {
                            hasChoose(villageList.get(villageSelect).getName());
                        }
                        dialog.dismiss();
                        break;
                }
            }
        });
    }

    /**
     * Appends the name and refreshes the main list unless an equal string is already present, in
     * which case a toast is shown and the list is unchanged; the five-name limit is not checked
     * here.
     */
    private void hasChoose(String cityName) {
        if (!stringList.contains(cityName)) {
            stringList.add(cityName);
            stringAdapter.notifyDataSetChanged();
        } else {
            Utils.showShort(this, "已选择此配送区域，请选择其他配送区域");
        }
    }
}
