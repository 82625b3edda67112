/*
 * Supplies the goods detail pager's tabs. Only the goods page is held in a field, so one instance
 * stays reachable from outside. The detail and comment pages are built anew whenever getItem is
 * asked for them.
 */
package com.telrino.shunlufaandroid.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.telrino.shunlufaandroid.fragment.CommentFragment;
import com.telrino.shunlufaandroid.fragment.GoodPageFragment;
import com.telrino.shunlufaandroid.fragment.GoodsDetailFragment;

/**
 * 商品详情的三页：商品、详情、评论。商品页在构造时创建，GoodsDetailActivity通过goodPageFragment调用它。
 */
public class DetailsFragAdapter extends FragmentPagerAdapter {

    public GoodPageFragment goodPageFragment;
    private int tabCount;

    public DetailsFragAdapter(FragmentManager fm, int tabCount) {
        super(fm);
        this.tabCount = tabCount;
        goodPageFragment = new GoodPageFragment();
    }

    @Override
    public Fragment getItem(int position) {
        // Any position from 2 up returns a comment page, so a tabCount above 3 repeats comment
        // tabs.
        switch (position) {
            case 0:
                return goodPageFragment;
            case 1:
                return new GoodsDetailFragment();
            default:
                return new CommentFragment();
        }
    }

    @Override
    public int getCount() {
        return tabCount;
    }
}
