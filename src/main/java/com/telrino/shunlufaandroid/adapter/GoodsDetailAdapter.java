/*
 * Shows a product's picture-and-text detail as a RecyclerView list backed by the caller's
 * GoodDetailWeb items. onCreateViewHolder inflates each row and lets xUtils fill the holder's
 * fields. The holder's constructor scales the row with AutoUtils. onBindViewHolder loads the image
 * from a fixed base URL plus the item's pic path, then shows or collapses the caption depending on
 * its text.
 */
package com.telrino.shunlufaandroid.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrino.shunlufaandroid.R;
import com.telrino.shunlufaandroid.entity.GoodDetailWeb;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 商品图文详情：每行一张图片，下面是它的说明文字（没有文字时不显示）。
 */
public class GoodsDetailAdapter extends RecyclerView.Adapter<GoodsDetailAdapter.ViewHolder> {

    /**
     * Holds the caller's list by reference, not a copy, so the caller must notify the adapter
     * after changing it.
     */
    private List<GoodDetailWeb> goodDetailWebList;
    private LayoutInflater mInflater;
    private Context context;

    public GoodsDetailAdapter(Context context, List<GoodDetailWeb> goodDetailWebList) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        this.goodDetailWebList = goodDetailWebList;
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of an exception.
        return goodDetailWebList == null ? 0 : goodDetailWebList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_goods_detail, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        // Injection fills the @ViewInject fields from the row view; without it both holder fields
        // stay null and binding fails.
        x.view().inject(viewHolder, view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        GoodDetailWeb goodDetailWeb = goodDetailWebList.get(position);
        // The pic path is appended to the base URL unchanged; the loading drawable shows
        // meanwhile, the error drawable on failure, and FIT_XY stretches the picture to the view's
        // bounds.
        x.image().bind(holder.item_goods_detail_iv, "https://mall.example/app/" + goodDetailWeb.getPic(),
                new ImageOptions.Builder().setLoadingDrawableId(R.drawable.icon_pic_loading)
                        .setFailureDrawableId(R.drawable.icon_pic_error)
                        .setImageScaleType(ImageView.ScaleType.FIT_XY).build());
        // Null and "" both count as no text; e.g. "" gives GONE, so the row shows only the image
        // and the caption takes no space.
        boolean hasText = goodDetailWeb.getText() != null && !goodDetailWeb.getText().equals("");
        holder.item_goods_detail_tv.setVisibility(hasText ? View.VISIBLE : View.GONE);
        // The text is overwritten even when hidden, so a recycled row never keeps an older
        // caption.
        holder.item_goods_detail_tv.setText(goodDetailWeb.getText());
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.item_goods_detail_iv)
        ImageView item_goods_detail_iv;
        @ViewInject(R.id.item_goods_detail_tv)
        TextView item_goods_detail_tv;

        public ViewHolder(View itemView) {
            super(itemView);
            AutoUtils.autoSize(itemView);
        }
    }
}
