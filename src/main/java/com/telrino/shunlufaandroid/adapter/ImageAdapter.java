/*
 * Shows one picture per GoodsInfo, with no click handling. MallOrderAdapter nests it in a
 * horizontal list for orders whose goods count is not exactly one. Each picture address is a fixed
 * host prefix with the item's goods_pic path appended, and the picture is loaded into the row's
 * ImageView with shared display options.
 */
package com.telrino.shunlufaandroid.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telrino.shunlufaandroid.R;
import com.telrino.shunlufaandroid.entity.GoodsInfo;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ViewHolder> {
    private List<GoodsInfo> goodsInfoList;
    private LayoutInflater mInflater;
    private Context context;

    public ImageAdapter(Context context, List<GoodsInfo> goodsInfoList) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        this.goodsInfoList = goodsInfoList;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero pictures, so an order with no goods yields an empty strip.
        if (goodsInfoList == null) {
            return 0;
        } else {
            return goodsInfoList.size();
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_image_view, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);

        // Must run before returning, since the bind reads the injected ImageView.
        x.view().inject(viewHolder, view);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        // Corners are rounded with radius 10. The loading drawable shows until the picture arrives
        // and the error drawable replaces it if the load fails. FIT_XY stretches the picture to
        // the view's exact bounds whatever its aspect ratio. A null goods_pic becomes the text
        // "null" in the address.
        x.image().bind(viewHolder.item_image_view_iv, "https://m.shop-host.example/app1/" +
                goodsInfoList.get(position).getGoods_pic(), new ImageOptions.Builder().setRadius(10).
                setLoadingDrawableId(R.drawable.icon_pic_loading).setFailureDrawableId(R.drawable.icon_pic_error).
                setImageScaleType(ImageView.ScaleType.FIT_XY).build());
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        @ViewInject(R.id.item_image_view_iv)
        ImageView item_image_view_iv;


        public ViewHolder(View itemView) {
            super(itemView);

            AutoUtils.autoSize(itemView);
        }
    }
}
