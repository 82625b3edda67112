/*
 * Shows the signed-in user's shopping cart, loaded from a web API, and lets the user select items,
 * change quantities, delete items and go on to order confirmation. initGoodsList fetches the cart
 * and fills the shared goodsInfoList, which the list adapter displays. modifyChecked,
 * addGoodsToCart and deleteGoods each post one change, and when the server answers with code 0
 * they call initGoodsList again, so selection states, counts and the total price come back from
 * the server rather than being edited locally. onStart reads the user id and starts the first
 * load, and every request carries that id in its query string. Row widgets report taps through the
 * ListItemClickHelp onClick callback, together with the row position.
 */
package com.telrino.shunlufaandroid.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.telrino.shunlufaandroid.R;
import com.telrino.shunlufaandroid.adapter.GoodsCartListAdapter;
import com.telrino.shunlufaandroid.entity.GoodsCart;
import com.telrino.shunlufaandroid.entity.GoodsInfo;
import com.telrino.shunlufaandroid.entity.ResponseObject;
import com.telrino.shunlufaandroid.utils.ListItemClickHelp;
import com.telrino.shunlufaandroid.utils.PreferenceUtils;
import com.telrino.shunlufaandroid.utils.Utils;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The layout comes from the xUtils ContentView annotation and the views from ViewInject; onCreate
 * uses them right after super.onCreate, so they must be injected by then.
 */
@ContentView(R.layout.activity_goods_cart)
public class GoodsCartActivity extends BaseActivity implements ListItemClickHelp {

    @ViewInject(R.id.activity_goods_cart_message_iv)
    private ImageView activity_goods_cart_message_iv;
    @ViewInject(R.id.activity_goods_cart_editor_tv)
    private TextView activity_goods_cart_editor_tv;
    @ViewInject(R.id.activity_goods_cart_goods_list_srl)
    private SwipeRefreshLayout activity_goods_cart_goods_list_srl;
    @ViewInject(R.id.activity_goods_cart_goods_list_rv)
    private RecyclerView activity_goods_cart_goods_list_rv;
    @ViewInject(R.id.activity_goods_cart_check_all_cb)
    private CheckBox activity_goods_cart_check_all_cb;
    @ViewInject(R.id.activity_goods_cart_goods_price_tv)
    private TextView activity_goods_cart_goods_price_tv;

    /**
     * Stays empty until onStart reads the saved id; an empty value means nobody is signed in, and
     * onStart then sends no cart request.
     */
    private String userId = "";

    //商品购物车
    private GoodsCart goodsCart;
    //商品购物车列表
    private List<GoodsInfo> goodsInfoList;
    /**
     * Created together with goodsInfoList on the first non-empty load, and both stay null until
     * then, which is why code that can run before that load checks goodsInfoList for null first.
     */
    private GoodsCartListAdapter goodsCartListAdapter;

    /**
     * True only during a load started by a swipe, so loads from onStart or after an edit leave the
     * spinner alone.
     */
    private boolean isRefresh = false;

    /**
     * Prefix for a preference key; addGoodsToCart appends the user id, so each user gets a
     * separate stored count.
     */
    public static final String GoodsCount = "com.maf.easybuymobile.ui.goodsCount";

    /**
     * Holds the quantity dialog last shown by showModifyDialog; its cancel and OK handlers dismiss
     * it through this field rather than through a local.
     */
    private Dialog dialog;

    /**
     * Only modifyChecked writes this field; the other callbacks parse into locals of the same
     * name.
     */
    private ResponseObject obj;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The check-all box changes every item at once: position -1 leaves goodsid out of the
        // request, and the state sent is "2" when checked and "3" when cleared.
        activity_goods_cart_check_all_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                modifyChecked(isChecked ? "2" : "3", -1);
            }
        });

        activity_goods_cart_goods_list_srl.setColorSchemeResources(
                R.color.main_blue_light,
                R.color.main_blue_dark);
        activity_goods_cart_goods_list_srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Set before loading so the end of the load knows to stop the refresh spinner and
                // reset this flag.
                isRefresh = true;
                initGoodsList();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Read on every start, not only on create, so the cart reloads each time this screen comes
        // back into view, for example after returning from the detail or order screen, and it also
        // picks up a sign-in made in the meantime.
        userId = PreferenceUtils.getStringPreference(this, "KEY_USER_ID", "");
        if (userId.equals(""))
            Utils.showShort(this, "您还未登录，请先登录！");
        else {
            // Pull-to-refresh is switched on here only once a user id is known, because each
            // refresh needs that id for its request.
            activity_goods_cart_goods_list_srl.setEnabled(true);
            initGoodsList();
        }
    }

    /**
     * 获取商品购物车列表
     */
    private void initGoodsList() {
        // Posts with the user id in the query string; the reply is JSON that is parsed below.
        RequestParams params = new RequestParams("https://api.cartshop.example/slf1/api2.php/shoporder/shopcar?normalid=" + userId);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.d("x.http()", "GoodsCartActivity.initGoodsList.onSuccess: " + result);
                Gson gson = new GsonBuilder().create();
                // The TypeToken keeps the generic argument, so Gson builds a GoodsCart for the
                // result field instead of a generic map.
                Type type = new TypeToken<ResponseObject<GoodsCart>>() {
                }.getType();
                ResponseObject obj = gson.fromJson(result, type);
                // Code 0 means success; any other code shows the server message and leaves the
                // list untouched. onFinished stops a refresh spinner whatever the outcome.
                if (obj.getCode() == 0) {
                    // fromJson returns the raw ResponseObject, so result needs this cast even
                    // though Gson already built a GoodsCart.
                    goodsCart = (GoodsCart) obj.getResult();
                    if (goodsCart.getGoods_list() != null && goodsCart.getGoods_list().size() != 0) {
                        // Shown again after the cart was empty once.
                        activity_goods_cart_editor_tv.setVisibility(View.VISIBLE);
                        // The first non-empty load builds the adapter around the cart's own list
                        // object. Later loads keep that object and swap its contents, so the
                        // reference the adapter holds stays valid.
                        if (goodsCartListAdapter == null) {
                            goodsInfoList = goodsCart.getGoods_list();
                            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(GoodsCartActivity.this, LinearLayoutManager.VERTICAL, false);
                            goodsCartListAdapter = new GoodsCartListAdapter(GoodsCartActivity.this, goodsInfoList, GoodsCartActivity.this);
                            activity_goods_cart_goods_list_rv.setLayoutManager(linearLayoutManager);
                            activity_goods_cart_goods_list_rv.setAdapter(goodsCartListAdapter);
                            goodsCartListAdapter.setOnItemClickLitener(new GoodsCartListAdapter.OnItemClickLitener() {
                                @Override
                                public void onItemClick(View view, int position) {
                                    Intent intent = new Intent(GoodsCartActivity.this, GoodsDetailActivity.class);
                                    // The position is looked up at tap time, so it reads the list
                                    // as it stood after the latest load.
                                    intent.putExtra(GoodsDetailActivity.GoodId, goodsInfoList.get(position).getGoods_id());
                                    startActivity(intent);
                                }
                            });
                            goodsCartListAdapter.setOnItemLongClickLitener(new GoodsCartListAdapter.OnItemLongClickLitener() {
                                @Override
                                public boolean onItemLongClick(View view, int position) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(GoodsCartActivity.this);
                                    builder.setMessage("确定将此商品从购物车中删除？");
                                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            // Deletes by goods id; deleteGoods then reloads the
                                            // cart if the server accepts the request.
                                            deleteGoods(goodsInfoList.get(position).getGoods_id());
                                        }
                                    });
                                    builder.show();
                                    return true;
                                }
                            });
                            // Returning false consumes nothing, so touches still reach scrolling
                            // and the row click handlers.
                            activity_goods_cart_goods_list_rv.setOnTouchListener(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View v, MotionEvent event) {
                                    return false;
                                }
                            });
                        } else {
                            goodsInfoList.clear();
                            goodsInfoList.addAll(goodsCart.getGoods_list());
                            goodsCartListAdapter.notifyDataSetChanged();
                        }
                        // The total comes from the server's price field, not from a sum over the
                        // rows.
                        activity_goods_cart_goods_price_tv.setText("合计：¥" + goodsCart.getPrice());
                    } else {
                        // An empty or missing goods list hides the editor label and clears any
                        // rows already shown. goodsInfoList is non-null only once the adapter has
                        // been built with it, so the adapter call below is reached only after a
                        // first non-empty load.
                        activity_goods_cart_editor_tv.setVisibility(View.GONE);
                        activity_goods_cart_goods_price_tv.setText("合计：¥" + goodsCart.getPrice());
                        if (goodsInfoList != null) {
                            goodsInfoList.clear();
                            goodsCartListAdapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    Utils.showShort(GoodsCartActivity.this, obj.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Utils.showShort(GoodsCartActivity.this, "加载失败，请稍后重试");
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                if (isRefresh) {
                    activity_goods_cart_goods_list_srl.setRefreshing(false);
                    isRefresh = false;
                }
            }
        });
    }

    /**
     * 删除商品
     *
     * @param goodsids 商品id
     */
    private void deleteGoods(String goodsids) {
        // The request sends the user id and one goods id; on code 0 the whole cart is reloaded.
        RequestParams params = new RequestParams("https://api.cartshop.example/slf1/api2.php/shoporder/delshopcar?normalid=" + userId + "&goodsid=" + goodsids);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.d("x.http()", "GoodsCartActivity.deleteGoods.onSuccess: " + result);
                Gson gson = new GsonBuilder().create();
                // A raw ResponseObject is enough here because only the code and the message are
                // read.
                Type type = new TypeToken<ResponseObject>() {
                }.getType();
                ResponseObject obj = gson.fromJson(result, type);
                if (obj.getCode() == 0) {
                    initGoodsList();
                } else {
                    Utils.showShort(GoodsCartActivity.this, obj.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failed delete is only logged, with no message to the user, unlike a failed
                // load.
                Log.d("x.http()", "GoodsCartActivity.deleteGoods.onError: " + ex.getMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }


    private void initGoodsListEditor() {
    }

    /**
     * xUtils routes clicks on these four views to this method, and the switch picks the action by
     * view id.
     */
    @Event({R.id.activity_goods_cart_back_iv, R.id.activity_goods_cart_message_iv, R.id.activity_goods_cart_editor_tv,
            R.id.activity_goods_cart_goto_buy_tv})
    private void btnClick(View v) {
        switch (v.getId()) {
            case R.id.activity_goods_cart_back_iv:
                finish();
                break;
            case R.id.activity_goods_cart_message_iv:
                Toast.makeText(this, "消息", Toast.LENGTH_SHORT).show();
                break;
            case R.id.activity_goods_cart_goto_buy_tv:
                // Gathers the rows whose state is "0", which checkout treats as selected. For
                // example, with states "0", "1", "0" the first and third rows are passed on.
                List<GoodsInfo> checkedGoodsInfoList = new ArrayList<GoodsInfo>();
                // the list is still null while the cart has not been loaded
                if (goodsInfoList != null) {
                    for (int i = 0; i < goodsInfoList.size(); i++) {
                        if (goodsInfoList.get(i).getState().equals("0"))
                            checkedGoodsInfoList.add(goodsInfoList.get(i));
                    }
                }
                // With no selected row, or before any cart has loaded, the user gets a prompt and
                // no order screen opens.
                if (checkedGoodsInfoList.size() == 0) {
                    Utils.showShort(GoodsCartActivity.this, "请先选中至少一个商品");
                    break;
                }
                Intent intent = new Intent(this, FirmOrderActivity.class);
                Bundle bundle = new Bundle();//创建Bundle对象
                // The cast works because ArrayList is Serializable. The Bundle and the intent
                // extra share one key, so the receiver finds the list by that key inside the
                // Bundle stored under the same key.
                bundle.putSerializable(FirmOrderActivity.GoodsInfoString, (Serializable) checkedGoodsInfoList);//装入数据
                intent.putExtra(FirmOrderActivity.GoodsInfoString, bundle);//将Bundle对象存入Intent中
                // Passes the price from the last load, the same figure as the total label, not one
                // computed from the selected rows.
                intent.putExtra(FirmOrderActivity.OrderPirce, goodsCart.getPrice());
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onClick(View item, View widget, int position, int which) {
        // which is the id of the row widget that was tapped, and position indexes into
        // goodsInfoList.
        switch (which) {
            case R.id.item_goods_cart_choose_cb:
                // Flips the row: a row in state "0" is sent "1", and any other state is sent "0".
                modifyChecked(goodsInfoList.get(position).getState().equals("0") ? "1" : "0", position);
                break;
            case R.id.item_goods_cart_move_tv:
                // The count is held as a string and the new total is sent, not a difference. For
                // example, a count of "3" sends count=2 from this button and count=4 from the add
                // button.
                addGoodsToCart(Integer.parseInt(goodsInfoList.get(position).getCount()) - 1, position);
                break;
            case R.id.item_goods_cart_count_tv:
                showModifyDialog(position);
                break;
            case R.id.item_goods_cart_add_tv:
                addGoodsToCart(Integer.parseInt(goodsInfoList.get(position).getCount()) + 1, position);
                break;
        }
    }

    /**
     * 选中商品
     *
     * @param state
     */
    private void modifyChecked(String state, int position) {
        // Omits goodsid when position is -1, so one request covers the whole cart; otherwise it
        // sends the id of the row at position.
        RequestParams params = new RequestParams("https://api.cartshop.example/slf1/api2.php/shoporder/updatecarstate?normalid=" + userId + (position == -1 ? "" : "&goodsid=" + goodsInfoList.get(position).getGoods_id()) + "&state=" + state);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.d("x.http()", "GoodsCartActivity.modifyChecked.onSuccess: " + result);
                Gson gson = new GsonBuilder().create();
                Type type = new TypeToken<ResponseObject>() {
                }.getType();
                obj = gson.fromJson(result, type);
                if (obj.getCode() == 0) {
                    initGoodsList();
                } else {
                    Utils.showShort(GoodsCartActivity.this, obj.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Utils.showShort(GoodsCartActivity.this, "操作失败，请稍后重试");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 弹出修改数量对话框
     *
     * @param position
     */
    private void showModifyDialog(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(GoodsCartActivity.this);
        // Inflated without a parent because setView places it inside the dialog.
        View view = getLayoutInflater().inflate(R.layout.dialog_modify_num, null);
        builder.setView(view);
        final TextView dialog_modify_num_move_tv = (TextView) view.findViewById(R.id.dialog_modify_num_move_tv);
        final EditText dialog_modify_num_count_et = (EditText) view.findViewById(R.id.dialog_modify_num_count_et);
        TextView dialog_modify_num_add_tv = (TextView) view.findViewById(R.id.dialog_modify_num_add_tv);
        TextView dialog_modify_num_cancel_tv = (TextView) view.findViewById(R.id.dialog_modify_num_cancel_tv);
        TextView dialog_modify_num_ok_tv = (TextView) view.findViewById(R.id.dialog_modify_num_ok_tv);
        dialog_modify_num_count_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps typed values between 1 and 200. Each setText runs this watcher again with
                // the new text, and the minus button is disabled only while the text is exactly
                // "1". For example, typing 250 becomes "200", while an empty field is left as it
                // is and keeps minus enabled.
                if (s.toString().length() != 0 && Integer.parseInt(s.toString()) < 1)
                    dialog_modify_num_count_et.setText("1");
                if (s.toString().length() != 0 && Integer.parseInt(s.toString()) > 200)
                    dialog_modify_num_count_et.setText("200");
                if (s.toString().equals("1")) {
                    dialog_modify_num_move_tv.setBackgroundResource(R.drawable.icon_move_gray);
                    dialog_modify_num_move_tv.setEnabled(false);
                } else {
                    dialog_modify_num_move_tv.setBackgroundResource(R.drawable.icon_move_black);
                    dialog_modify_num_move_tv.setEnabled(true);
                }
            }
        });
        dialog_modify_num_move_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field counts as 0. The watcher then pulls any result back into the 1
                // to 200 range.
                String count = dialog_modify_num_count_et.getText().toString();
                dialog_modify_num_count_et.setText(String.valueOf((count.length() == 0 ? 0 : Integer.parseInt(count)) - 1));
            }
        });
        dialog_modify_num_add_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String count = dialog_modify_num_count_et.getText().toString();
                // Going past 200 is undone by the watcher: for example, 200 becomes 201 and is
                // then set back to 200.
                dialog_modify_num_count_et.setText(String.valueOf((count.length() == 0 ? 0 : Integer.parseInt(count)) + 1));
            }
        });
        dialog_modify_num_cancel_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses through the field, which by the time of a tap holds this dialog
                // because it is assigned when the builder shows it below.
                dialog.dismiss();
            }
        });
        dialog_modify_num_ok_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field sends nothing and keeps the dialog open for a count.
                if (dialog_modify_num_count_et.getText().length() == 0) {
                    return;
                }
                dialog.dismiss();
                // Sends the absolute count from the field rather than a difference. For example,
                // editing 3 to 5 sends count=5.
                addGoodsToCart(Integer.parseInt(dialog_modify_num_count_et.getText().toString()), position);
            }
        });
        // Set before showing so that the watcher runs on the current count and the minus button
        // starts in the right state, for example disabled for a count of 1.
        dialog_modify_num_count_et.setText(goodsInfoList.get(position).getCount());
        // The cancel and OK handlers read this field only when tapped, and taps can come only
        // after the dialog is shown, so by then the field refers to this dialog.
        dialog = builder.show();
    }

    /**
     * 加入购物车
     */
    private void addGoodsToCart(final int count, final int position) {
        // Sends the row's goods id and the new total count; the callers work out that count from
        // the plus and minus buttons or from the dialog.
        RequestParams params = new RequestParams("https://api.cartshop.example/slf1/api2.php/shoporder/addshopcar" + "?normalid="
                + userId + "&goodsid=" + goodsInfoList.get(position).getGoods_id() + "&count=" + count);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.d("x.http()", "GoodsDetailActivity.addGoodsToCart.onSuccess: " + result);
                Gson gson = new GsonBuilder().create();
                Type type = new TypeToken<ResponseObject>() {
                }.getType();
                ResponseObject obj = gson.fromJson(result, type);
                if (obj.getCode() == 0) {
                    // On success stores the count just sent under GoodsCount plus the user id,
                    // then reloads the cart. The stored value is that row's count, not the number
                    // of rows in the cart.
                    PreferenceUtils.putIntPreference(GoodsCartActivity.this, GoodsCount + userId, count);
                    initGoodsList();
                } else {
                    Utils.showShort(GoodsCartActivity.this, obj.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failed request is only logged; since no reload happens, the row keeps showing
                // its old count.
                Log.d("x.http()", "GoodsDetailActivity.addGoodsToCart.onError: " + ex.getMessage());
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
