/*
 * Feeds a ViewPager an effectively endless run of pages that cycle through a fixed list of
 * ImageViews, and moves an existing view into the container whenever its page is created again.
 * destroyItem leaves views attached; they move only when instantiateItem reuses them. The list
 * must not be empty, since position % 0 throws.
 */
package com.valrevia.PMTAndroid.util;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * 轮播图适配器：页数无限，第position页显示第position % 图片数张图片
 */
public class MyPagerAdapter extends PagerAdapter {
    private List<ImageView> mList;

    public MyPagerAdapter(List<ImageView> mList) {
        this.mList = mList;
    }

    @Override
    public int getCount() {
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // With 3 images, position 4 shows image 4 % 3 = 1.
        ImageView imageView = mList.get(position % mList.size());
        //图片少时同一个ImageView会被相邻的页再次使用，先从原来的位置移除
        ViewGroup parent = (ViewGroup) imageView.getParent();
        if (parent != null) {
            parent.removeView(imageView);
        }
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }
}
