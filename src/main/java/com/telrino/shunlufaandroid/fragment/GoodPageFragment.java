/*
 * Shows one product's page inside GoodsDetailActivity. When the view is created, it reads the
 * goods id from the activity's intent and fetches the details as JSON. It then fills the header
 * views and an image pager, and builds a bottom dialog for choosing specs and quantity. Spec taps
 * from SpecNameAdapter come back through onClick, which keeps chooseSpec and notChooseSpec in step
 * with specStrs. Add-to-cart, gotoBuy, canAddCart and the dismiss listener all read notChooseSpec,
 * where an empty string means no spec is left unchosen. The dialog, the spec fields and goodsInfo
 * are set only by a successful load.
 */
package com.telrino.shunlufaandroid.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.telrino.shunlufaandroid.R;
import com.telrino.shunlufaandroid.activity.FirmOrderActivity;
import com.telrino.shunlufaandroid.activity.GoodsDetailActivity;
import com.telrino.shunlufaandroid.activity.LoginActivity;
import com.telrino.shunlufaandroid.adapter.GuideAdapter;
import com.telrino.shunlufaandroid.adapter.SpecNameAdapter;
import com.telrino.shunlufaandroid.entity.GoodsInfo;
import com.telrino.shunlufaandroid.entity.ResponseObject;
import com.telrino.shunlufaandroid.entity.Spec;
import com.telrino.shunlufaandroid.utils.NestListItemClick;
import com.telrino.shunlufaandroid.utils.PreferenceUtils;
import com.telrino.shunlufaandroid.utils.Utils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.frag_good_page)
public class GoodPageFragment extends BaseFragment implements NestListItemClick {
    @ViewInject(R.id.good_description_tv)
    private TextView good_description_tv;
    @ViewInject(R.id.good_adv_tv)
    private TextView good_adv_tv;
    @ViewInject(R.id.good_price_tv)
    private TextView good_price_tv;
    @ViewInject(R.id.good_repertory_tv)
    private TextView good_repertory_tv;
    @ViewInject(R.id.good_spec_rl)
    private View good_spec_rl;
    @ViewInject(R.id.good_spec_tv)
    private TextView good_spec_tv;
    @ViewInject(R.id.good_detail_vp)
    private ViewPager good_detail_vp;

    /**
     * Sets count to "1" and style to the current selection on the shared goodsInfo before
     * returning it. The caller gets one item in the chosen spec, and gotoBuy fills this same
     * object later.
     */
    public GoodsInfo getGoodsInfo() {
        goodsInfo.setCount("1");
        goodsInfo.setStyle(chooseSpec);
        return goodsInfo;
    }

    public String getChooseSpec() {
        return chooseSpec;
    }

    private String goodsId = "";
    private String userId = "";
    /**
     * Space-joined selected values, for example " Red M", with a leading space from the join.
     */
    private String chooseSpec = "";
    /**
     * Space-joined names of specs that still have no value. It is empty when all are chosen or
     * when the goods has no spec list.
     */
    private String notChooseSpec = "";
    public GoodsInfo goodsInfo;
    private AlertDialog dialog;
    private TextView pop_goods_spec_add_cart_tv;
    private TextView pop_goods_spec_count_et;
    private TextView pop_goods_spec_choosed_spec_tv;
    private List<Spec> specList;
    /**
     * One slot per spec group, parallel to specList; a null or empty slot marks a group not yet
     * chosen.
     */
    private String[] specStrs;
    private GoodsDetailActivity goodsDetailActivity;
    /** The details request, cancelled when the view goes, so no late answer builds views. */
    private Callback.Cancelable detailRequest;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The cast ties this fragment to GoodsDetailActivity, which holds both the goods id and
        // the running count that add-to-cart updates.
        goodsDetailActivity = (GoodsDetailActivity) getActivity();
        goodsId = goodsDetailActivity.getIntent().getStringExtra(GoodsDetailActivity.GoodId);
        initGoodDetail();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        detailRequest.cancel();
    }

    @Event(value = R.id.good_spec_tv)
    private void btnClick(View v) {
        switch (v.getId()) {
            case R.id.good_spec_tv:
                // dialog is created only in initDialog after the details load, so a tap before
                // then does nothing.
                if (dialog != null) {
                    dialog.show();
                }
                break;
        }
    }

    /**
     * Called by SpecNameAdapter with position as the spec group index and secPosi as the value
     * index inside that group. Both summary strings are rebuilt from specStrs on every tap rather
     * than patched. For example, with specs Color and Size, tapping Red in group 0 gives specStrs
     * ["Red", null], chooseSpec " Red" and notChooseSpec " Size". Tapping M in group 1 then gives
     * " Red M" and an empty notChooseSpec.
     */
    @Override
    public void onClick(View item, View widget, int position, int secPosi, int which) {
        switch (which) {
            case R.id.item_spec_name_flow_layout:
                notChooseSpec = "";
                chooseSpec = "";
                specStrs[position] = specList.get(position).getValue().get(secPosi).getSpec_value();
                for (int i = 0; i < specStrs.length; i++) {
                    if (specStrs[i] != null && !specStrs[i].equals("")) {
                        chooseSpec = chooseSpec + " " + specStrs[i];
                    } else {
                        notChooseSpec = notChooseSpec + " " + specList.get(i).getSpec_name();
                    }
                }
                pop_goods_spec_choosed_spec_tv.setText("已选择" + chooseSpec);
                break;
        }
    }

    /**
     * Returns true when the goods has no spec list or every spec has a value. Otherwise it opens
     * the dialog so the user can finish choosing, and returns false.
     */
    public boolean canAddCart() {
        boolean b = true;
        if (specList != null && !notChooseSpec.equals("")) {
            b = false;
            dialog.show();
        }
        return b;
    }

    public void showDialog() {
        if (dialog != null) {
            dialog.show();
        }
    }

    private void initGoodDetail() {
        RequestParams params = new RequestParams("https://mall.example/app/api2.php/home/details?goodsid=" + goodsId);
        detailRequest = x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(CancelledException arg0) {
            }

            @Override
            public void onError(Throwable ex, boolean arg1) {
                Utils.showLog("x.http()", "GoodPageFragment.initGoodDetail.onError: " + ex.getMessage());
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onSuccess(String result) {
                Utils.showLog("x.http()", "GoodPageFragment.initGoodDetail.onSuccess: " + result);
                Gson gson = new GsonBuilder().create();
                // The body is wrapped in ResponseObject. Code 0 carries the GoodsInfo in result;
                // any other code only shows its msg as a toast.
                ResponseObject<GoodsInfo> obj = gson.fromJson(result, new TypeToken<ResponseObject<GoodsInfo>>() {
                }.getType());
                if (obj.getCode() == 0) {
                    goodsInfo = obj.getResult();
                    initViewPager(goodsInfo);
                    good_description_tv.setText(goodsInfo.getGoods_name());
                    good_adv_tv.setText(goodsInfo.getGoods_nameexp());
                    good_price_tv.setText("¥" + goodsInfo.getPromote_price());
                    good_repertory_tv.setText("库存：" + goodsInfo.getStock() + "件");
                    // With no spec list, the spec row is hidden and notChooseSpec stays empty, so
                    // buying needs no selection. Otherwise every spec name starts in
                    // notChooseSpec, for example " Color Size", and specStrs gets one slot per
                    // spec.
                    if (goodsInfo.getSpec() == null) {
                        good_spec_rl.setVisibility(View.GONE);
                    } else {
                        good_spec_rl.setVisibility(View.VISIBLE);
                        specList = goodsInfo.getSpec();
                        notChooseSpec = "";
                        for (int i = 0; i < specList.size(); i++) {
                            notChooseSpec = notChooseSpec + " " + specList.get(i).getSpec_name();
                        }
                        good_spec_tv.setText("请选择" + notChooseSpec);
                        specStrs = new String[specList.size()];
                    }
                    // Runs last because the dialog reads goodsInfo, specList and notChooseSpec,
                    // which are set above.
                    initDialog();
                } else {
                    Utils.showShort(goodsDetailActivity, obj.getMsg());
                }
            }
        });
    }

    /**
     * detail_pic holds comma-separated relative image paths, and each becomes one ImageView page.
     * For example, "a.jpg,b.jpg" gives two pages, each shown with the loading and error
     * placeholders.
     */
    private void initViewPager(GoodsInfo goodDetail) {
        List<View> list = new ArrayList<View>();
        String[] imgs = goodDetail.getDetail_pic().split(",");
        for (int i = 0; i < imgs.length; i++) {
            ImageView img = new ImageView(getActivity());
            x.image().bind(img,
                    "https://mall.example/app/" + imgs[i],
                    new ImageOptions.Builder()
                            .setImageScaleType(ImageView.ScaleType.FIT_XY)
                            .setLoadingDrawableId(R.drawable.icon_pic_loading)
                            .setFailureDrawableId(R.drawable.icon_pic_error)
                            .build());
            list.add(img);
        }
        GuideAdapter mAdapter = new GuideAdapter(list);
        good_detail_vp.setAdapter(mAdapter);

        // Only onPageSelected does anything, and it only logs the selected page index.
        good_detail_vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // 状态改变的时候调用。滚动状态改变事件参数有三个，用参数state来保存三个状态，
            // 0表示什么都没做、已经停下来了，1表示正在滚动，2表示滚动完毕了
            @Override
            public void onPageScrollStateChanged(final int state) {
            }

            // 在滚动的过程当中调用，这个里面有三个参数，position 表示当前的页面，
            // positionOffset偏移的百分比，positionOffsetPixels 对应的像素的位置
            @Override
            public void onPageScrolled(final int position, final float positionOffset,
                                       final int positionOffsetPixels) {
            }

            // 当某一页被选中的时候执行，position表示当前哪一个页面被选中
            @Override
            public void onPageSelected(final int position) {
                Log.d("PageChange", "position: " + position);

            }
        });
    }

    /**
     * Builds a full-width, wrap-height dialog anchored at the bottom with its own window
     * animation. Views that onClick and gotoBuy read later are kept in fields; the rest stay
     * local.
     */
    private void initDialog() {
        View dialogView = goodsDetailActivity.getLayoutInflater().inflate(R.layout.dialog_goods_spec, null);
        dialog = new AlertDialog.Builder(goodsDetailActivity, R.style.Dialog_Fullscreen).setView(dialogView).create();
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dialog_anim_style);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        //初始化控件
        ImageView pop_goods_spec_goods_pic_iv = (ImageView) dialogView.findViewById(R.id.pop_goods_spec_goods_pic_iv);
        x.image().bind(pop_goods_spec_goods_pic_iv,
                "https://mall.example/app/" + goodsInfo.getGoods_pic(),
                new ImageOptions.Builder()
                        .setImageScaleType(ImageView.ScaleType.FIT_XY)
                        .setRadius(10)
                        .build());
        TextView pop_goods_spec_goods_price_tv = (TextView) dialogView.findViewById(R.id.pop_goods_spec_goods_price_tv);
        TextView pop_goods_spec_goods_stock_tv = (TextView) dialogView.findViewById(R.id.pop_goods_spec_goods_stock_tv);
        pop_goods_spec_choosed_spec_tv = (TextView) dialogView.findViewById(R.id.pop_goods_spec_choosed_spec_tv);
        ImageView pop_goods_spec_close_iv = (ImageView) dialogView.findViewById(R.id.pop_goods_spec_close_iv);
        pop_goods_spec_count_et = (TextView) dialogView.findViewById(R.id.pop_goods_spec_count_et);
        final TextView pop_goods_spec_move_tv = (TextView) dialogView.findViewById(R.id.pop_goods_spec_move_tv);
        TextView pop_goods_spec_add_tv = (TextView) dialogView.findViewById(R.id.pop_goods_spec_add_tv);
        pop_goods_spec_add_cart_tv = (TextView) dialogView.findViewById(R.id.pop_goods_spec_add_cart_tv);
        TextView pop_goods_spec_go_to_buy_tv = (TextView) dialogView.findViewById(R.id.pop_goods_spec_go_to_buy_tv);

        // Needs a user id stored in preferences, or it opens login for a result. With an id and
        // every spec chosen, it adds the typed quantity to the activity's running count, or 1 when
        // the field is empty. For example, a count of 2 and a field of "3" give 5.
        pop_goods_spec_add_cart_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 加入购物车
                userId = PreferenceUtils.getStringPreference(goodsDetailActivity, "KEY_USER_ID", "");
                if (userId.equals("")) {
                    Utils.showShort(goodsDetailActivity, "您还未登录，请先登录");
                    startActivityForResult(new Intent(goodsDetailActivity, LoginActivity.class), 0);
                } else {
                    if (notChooseSpec.equals("")) {
                        dialog.dismiss();
                        if (pop_goods_spec_count_et.getText().length() == 0) {
                            goodsDetailActivity.setCount(goodsDetailActivity.getCount() + 1);
                        } else {
                            goodsDetailActivity.setCount(goodsDetailActivity.getCount()
                                    + Integer.parseInt(pop_goods_spec_count_et.getText().toString()));
                        }
                    } else {
                        Utils.showShort(goodsDetailActivity, "请选择商品属性");
                    }
                }
            }
        });
        pop_goods_spec_go_to_buy_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 跳转购买页面
                gotoBuy();
            }
        });
        pop_goods_spec_move_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Parses the field as shown and steps it down by 1; an empty field counts as 0.
                // The watcher pulls a result below 1 back to 1.
                String count = pop_goods_spec_count_et.getText().toString();
                pop_goods_spec_count_et.setText("" + ((count.length() == 0 ? 0 : Integer.parseInt(count)) - 1));
            }
        });
        // Works like the minus button but steps up by 1; the watcher caps the result at 200.
        pop_goods_spec_add_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String count = pop_goods_spec_count_et.getText().toString();
                pop_goods_spec_count_et.setText("" + ((count.length() == 0 ? 0 : Integer.parseInt(count)) + 1));
            }
        });
        // Keeps the quantity between 1 and 200, and leaves an empty field alone. Calling setText
        // inside afterTextChanged runs the watcher again with the new text. So "0" becomes "1",
        // and the second pass greys out and disables the minus button; "201" becomes "200".
        pop_goods_spec_count_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() != 0 && Integer.parseInt(s.toString()) < 1) {
                    pop_goods_spec_count_et.setText("1");
                }
                if (s.toString().length() != 0 && Integer.parseInt(s.toString()) > 200) {
                    pop_goods_spec_count_et.setText("200");
                }
                if (s.toString().equals("1")) {
                    pop_goods_spec_move_tv.setBackgroundResource(R.drawable.icon_move_gray);
                    pop_goods_spec_move_tv.setEnabled(false);
                } else {
                    pop_goods_spec_move_tv.setBackgroundResource(R.drawable.icon_move_black);
                    pop_goods_spec_move_tv.setEnabled(true);
                }
            }
        });
        pop_goods_spec_goods_price_tv.setText("¥" + goodsInfo.getPromote_price());
        pop_goods_spec_goods_stock_tv.setText("库存" + goodsInfo.getStock() + "件");
        pop_goods_spec_choosed_spec_tv.setText("请选择" + notChooseSpec);
        pop_goods_spec_close_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        RecyclerView pop_goods_spec_goods_spec_rv = (RecyclerView) dialogView.findViewById(R.id.pop_goods_spec_goods_spec_rv);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(goodsDetailActivity,
                LinearLayoutManager.VERTICAL, false);
        // Passing this as the click callback routes spec taps to onClick above.
        SpecNameAdapter specNameAdapter = new SpecNameAdapter(goodsDetailActivity, specList, this);
        pop_goods_spec_goods_spec_rv.setLayoutManager(linearLayoutManager);
        pop_goods_spec_goods_spec_rv.setAdapter(specNameAdapter);

        // The page's spec row switches to the chosen values only when the dialog closes with every
        // spec chosen; otherwise it keeps its earlier text.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (notChooseSpec.equals("")) {
                    good_spec_tv.setText("已选择" + chooseSpec);
                }
            }
        });
    }

    /**
     * Does the same login and spec checks as add-to-cart. When they pass, it sets count (an empty
     * field gives "1") and style on goodsInfo. It then wraps goodsInfo as the only item of a list
     * in a Bundle under GoodsInfoString, and starts FirmOrderActivity with that bundle and the
     * order total.
     */
    public void gotoBuy() {
// 跳转购买页面
        userId = PreferenceUtils.getStringPreference(goodsDetailActivity, "KEY_USER_ID", "");
        if (userId.equals("")) {
            Utils.showShort(goodsDetailActivity, "您还未登录，请先登录");
            startActivityForResult(new Intent(goodsDetailActivity, LoginActivity.class), 0);
        } else {
            if (notChooseSpec.equals("")) {
                dialog.dismiss();
                if (pop_goods_spec_count_et.getText().length() == 0) {
                    goodsInfo.setCount("1");
                } else {
                    goodsInfo.setCount(pop_goods_spec_count_et.getText().toString());
                }
                List<GoodsInfo> goodsInfoList = new ArrayList<>();
                goodsInfo.setStyle(chooseSpec);
                goodsInfoList.add(goodsInfo);
                Intent intent = new Intent(getActivity(), FirmOrderActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable(FirmOrderActivity.GoodsInfoString, (Serializable) goodsInfoList);
                intent.putExtra(FirmOrderActivity.GoodsInfoString, bundle);
                // Total is unit price times count, done in decimal and sent as a string. For
                // example, 12.50 × 3 gives "37.50". A non-numeric promote_price throws here.
                intent.putExtra(FirmOrderActivity.OrderPirce, new BigDecimal(goodsInfo.getPromote_price()).multiply(new BigDecimal(goodsInfo.getCount())).toString());
                startActivity(intent);
            } else {
                Utils.showShort(goodsDetailActivity, "请选择商品属性");
            }
        }
    }


}
