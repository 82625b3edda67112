/*
 * Builds ImageViews that stretch their picture to fill the view with FIT_XY. The picture comes
 * either from a relative path appended to a fixed server base and loaded asynchronously through
 * the xUtils image loader, or directly from a drawable resource id.
 */
package cn.alvenix.cycleviewpager.lib;

import android.content.Context;
import android.widget.ImageView;

import com.telrino.shunlufaandroid.R;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class ImageFactory
{
	// 根据url网络地址生成view
	public static ImageView getImageView(Context context, String imgUrl)
	{
		ImageView imageView = new ImageView(context);
		// imgUrl is concatenated to the base without encoding, so it must already be a URL-safe
		// relative path.
		String imgUrl1 = "https://m.delivery.example/app1/" + imgUrl;
		// bind returns at once; the view shows the loading drawable until the download ends, then
		// the picture or the failure drawable.
		x.image().bind(imageView, imgUrl1, new ImageOptions.Builder()
				.setLoadingDrawableId(R.drawable.icon_pic_loading)
				.setFailureDrawableId(R.drawable.icon_pic_error)
				.setImageScaleType(ImageView.ScaleType.FIT_XY)
				.build());
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);

		return imageView;
	}
	
	
	// 根据imageId生成view
	public static ImageView getImageViewDown(Context context, int imageId)
	{
		ImageView imageView = new ImageView(context);
		imageView.setImageResource(imageId);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		return imageView;
	}
}
