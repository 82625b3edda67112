/*
 * Builds its own view tree in code: a full-size ViewPager with a row of dots anchored to its
 * bottom-right corner. setData supplies the page views, ads and click listener, and it must run
 * after onCreateView because it uses both views. toInfoIndex turns a page index into an ad index
 * for both the dots and the click callback. Auto-advance is a Handler runnable that reposts itself
 * while isWheel is on and there is more than one page. onDestroy removes it.
 */
package cn.alvenix.cycleviewpager.lib;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telrino.shunlufaandroid.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播广告（放在布局的fragment标签里）：ViewPager加一排圆点指示。循环模式下views为
 * [最后一张, 全部广告…, 第一张]，翻到两端的补位页时跳到对应的真实页，点击回调的position为ViewPager位置。
 */
public class CycleViewPager extends Fragment {

    private ViewPager viewPager;
    private LinearLayout indicatorLayout;
    /**
     * setData replaces this list. In cycle mode it holds the padded pages, so its size is the ad
     * count plus two.
     */
    private List<ImageView> imageViews = new ArrayList<>();
    private List<ADInfo> infos = new ArrayList<>();
    private ImageCycleViewListener mImageCycleViewListener;
    private boolean isCycle = false;
    private boolean isWheel = false;
    private int time = 5000;
    private final Handler handler = new Handler();

    /**
     * Steps to the next page, wrapping to 0 past the end, then reposts itself. With 3 ads in cycle
     * mode the pages are 0 to 4. Landing on 4 leaves the idle handler below to jump back to 1.
     */
    private final Runnable wheelRunnable = new Runnable() {
        @Override
        public void run() {
            if (isWheel && imageViews.size() > 1) {
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % imageViews.size(), true);
                handler.postDelayed(this, time);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(getActivity());
        viewPager = new ViewPager(getActivity());
        root.addView(viewPager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        indicatorLayout = new LinearLayout(getActivity());
        // 8 dp in pixels. At a density of 2.0 this is 16 px on each side.
        int margin = (int) (8 * getResources().getDisplayMetrics().density);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT);
        lp.setMargins(margin, margin, margin, margin);
        root.addView(indicatorLayout, lp);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setIndicator(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // 停在补位页时无动画地跳到它所代表的真实页
                if (state == ViewPager.SCROLL_STATE_IDLE && isCycle && imageViews.size() > 2) {
                    int current = viewPager.getCurrentItem();
                    if (current == 0) {
                        viewPager.setCurrentItem(imageViews.size() - 2, false);
                    } else if (current == imageViews.size() - 1) {
                        viewPager.setCurrentItem(1, false);
                    }
                }
            }
        });
        return root;
    }

    public void setCycle(boolean isCycle) {
        this.isCycle = isCycle;
    }

    public boolean isCycle() {
        return isCycle;
    }

    public void setData(List<ImageView> views, List<ADInfo> list, ImageCycleViewListener listener) {
        imageViews = views;
        infos = list;
        mImageCycleViewListener = listener;
        // Each listener captures its page index. The listener field is read at click time, so a
        // later setData's listener is the one called.
        for (int i = 0; i < imageViews.size(); i++) {
            final int position = i;
            imageViews.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mImageCycleViewListener != null) {
                        mImageCycleViewListener.onImageClick(infos.get(toInfoIndex(position)), position, v);
                    }
                }
            });
        }
        // Old dots are removed so repeated setData calls don't stack them. There is one dot per
        // ad, not per page.
        indicatorLayout.removeAllViews();
        int size = (int) (8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < infos.size(); i++) {
            View dot = new View(getActivity());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.setMargins(size / 2, 0, size / 2, 0);
            indicatorLayout.addView(dot, lp);
        }
        // The supplied views serve as the page objects themselves, so the match test is identity
        // and destroyItem just detaches the view.
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return imageViews.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(imageViews.get(position));
                return imageViews.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Starts on page 1, the first real ad, when padding exists, otherwise on page 0. The dots
        // are set directly because the current item may not change, as when first is 0.
        int first = isCycle && imageViews.size() > 2 ? 1 : 0;
        viewPager.setCurrentItem(first, false);
        setIndicator(first);
    }

    /** 打开或关闭自动翻页 */
    public void setWheel(boolean isWheel) {
        this.isWheel = isWheel;
        // Removing pending posts first keeps repeated calls from running several chains of the
        // runnable at once.
        handler.removeCallbacks(wheelRunnable);
        if (isWheel) {
            handler.postDelayed(wheelRunnable, time);
        }
    }

    /** 自动翻页的间隔，毫秒 */
    public void setTime(int time) {
        this.time = time;
        // Restarts the timer with the current on/off state, so the new interval counts from now.
        setWheel(isWheel);
    }

    public void setIndicatorCenter() {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) indicatorLayout.getLayoutParams();
        lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        indicatorLayout.setLayoutParams(lp);
    }

    private int toInfoIndex(int position) {
        // In cycle mode the page index is shifted back by one and wrapped. With 3 ads, page 0
        // gives 2, pages 1 to 3 give 0 to 2, and page 4 gives 0.
        if (!isCycle || infos.size() == 0) {
            return position;
        }
        return (position - 1 + infos.size()) % infos.size();
    }

    private void setIndicator(int position) {
        int selected = toInfoIndex(position);
        for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
            indicatorLayout.getChildAt(i).setBackgroundResource(i == selected ? R.color.white : R.color.div_gray);
        }
    }

    @Override
    public void onDestroy() {
        // Stops auto-advance so the runnable no longer reposts after the fragment is destroyed.
        handler.removeCallbacks(wheelRunnable);
        super.onDestroy();
    }

    public interface ImageCycleViewListener {
        void onImageClick(ADInfo info, int position, View imageView);
    }
}
