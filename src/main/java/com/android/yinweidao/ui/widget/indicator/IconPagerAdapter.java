package com.android.yinweidao.ui.widget.indicator;

/**
 * 实现IconPagerAdapter的类 和viewpager结合使用会比较好，他提供了tab页的数量以及对应的icon资源引用。
 * 你可以根据它实现一个标签切换tab栏，你需要设置正确的icon id给你每一个tab
 */
public interface IconPagerAdapter {
    /** 获取图标资源 id */
    int getIconResId(int index);

    /** 获取总Page数 */
    int getCount();
    
    /**
     * Unlike getCount, this returns the number of real pages; the two may differ when the pager
     * repeats pages.
     */
    int getRealCount();
}
