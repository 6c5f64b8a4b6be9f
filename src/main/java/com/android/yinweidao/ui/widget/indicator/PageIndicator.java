package com.android.yinweidao.ui.widget.indicator;

import android.support.v4.view.ViewPager;

/** 实现它的类，是用来处理ViewPage翻页功能的一个类 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {
    /**
     * 绑定 View pager
     * 
     * @param view 要绑定的 pager
     */
    void setViewPager(ViewPager view);
    /**
     * This binds the pager and starts at initialPosition, instead of the pager's current item.
     */
    void setViewPager(ViewPager view, int initialPosition);

    /**
     * 当ViewPage中的数据改变的时候的回调函数
     */
    void notifyDataSetChanged();

    /**
     * 设置viewpager 中的页面改变事件监听
     * 
     * @param listener 监听者
     */
    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    /**
     * 直接设置当前项
     * 
     * @param item 当前项
     */
    void setCurrentItem(int item);

}
