/*
 * A ViewPager with swiping turned off: scrollable starts false and nothing here sets it, so both
 * touch hooks return false. The pager then neither intercepts nor consumes touches and leaves them
 * to its pages, so pages change only from code.
 */
package com.valrevia.PMTAndroid.util;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class NewViewPager extends ViewPager {
    //是否可以滑动
    private boolean scrollable = false;
    public NewViewPager(Context context) {
        super(context);
    }

    public NewViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    /**
     * 不可滑动时不拦截触摸事件，禁止左右滑动
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if(scrollable){
            return super.onInterceptTouchEvent(ev);
        }
        return false;
    }
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if(scrollable){
            return super.onTouchEvent(ev);
        }
        return false;
    }
/**
 * 当地图控件时不屏蔽ViewPager的滑动事件
 */
    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        // Matches the exact class name, so subclasses of the map view are not matched and no
        // compile-time dependency on the map library is needed. Returning true tells the pager the
        // child scrolls by itself, so a drag over the map stays with the map.
        if (v.getClass().getName().equals("com.amap.api.maps.MapView")) {
            return true;
        }
        return super.canScroll(v, checkV, dx, x, y);
    }
}
