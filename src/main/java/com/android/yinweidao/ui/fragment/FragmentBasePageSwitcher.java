/*
 * Base for screens that move through a pager with previous and next buttons. In onCreateView the
 * subclass supplies, through getLayoutProxy, getAdapter and canScrollable, the layout and view
 * ids, the adapter, and a flag that controls both swiping and whether page moves animate. The base
 * then wires the buttons to move one page and registers itself as the pager's page listener.
 * onPageSelected hides the previous button on the first page and the next button on the last, and
 * every pager event is passed on to an optional external listener. The navigation methods need the
 * view to have been created with a non-null proxy, because they use the pager directly.
 */
package com.android.yinweidao.ui.fragment;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.android.yinweidao.ui.widget.ImprovedViewPager;

/**
 * 带上一页/下一页按钮的分页切换界面基类
 *
 */
public abstract class FragmentBasePageSwitcher extends BaseFragment implements ViewPager.OnPageChangeListener{
     private PageSwitcherLayoutProxy proxy = null;
     private ImprovedViewPager switcher = null;
     private Button btnLast = null;
     private Button btnNext = null;
     private PagerAdapter mAdapter = null;
     private ViewPager.OnPageChangeListener pageChangeListener = null;

     @Override
     public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
          View contentView = null;
          proxy = getLayoutProxy();
          // getAdapter runs before the proxy check, so the adapter exists and getPageCount works
          // even when no layout is built; with a null proxy this method returns null.
          mAdapter = getAdapter();
          if(proxy != null){
               contentView = View.inflate(getActivity(), proxy.getLayout(), null);
               switcher = (ImprovedViewPager) contentView.findViewById(proxy.getImprovedViewPagerId());
               btnLast = (Button) contentView.findViewById(proxy.getLastPageButtonId());
               btnNext = (Button) contentView.findViewById(proxy.getNextPageButtonId());

               btnLast.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                         toLastPage();
                    }
               });
               btnNext.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                         toNextPage();
                    }
               });

               switcher.setOnPageChangeListener(this);
               switcher.setAdapter(mAdapter);
               // The same flag is also passed as the smooth-scroll argument in toPage, toNextPage
               // and toLastPage.
               switcher.setScrollable(canScrollable());
          }

          return contentView;
     }


     protected abstract PageSwitcherLayoutProxy getLayoutProxy();
     protected abstract PagerAdapter getAdapter();
     protected abstract boolean canScrollable();

     public void toPage(int page){
          switcher.setCurrentItem(page, canScrollable());
     }

     public void toNextPage(){
          switcher.setCurrentItem(getNextPage(), canScrollable());
     }

     public void toLastPage(){
          switcher.setCurrentItem(getLastPage(), canScrollable());
     }

     public int getPageCount(){
          return mAdapter == null ? 0 : mAdapter.getCount();
     }

     protected int getLastPage(){
          // Clamped at 0: from page 0 the previous page is still 0.
          int page = switcher.getCurrentItem() - 1;
          if(page < 0){
               page = 0;
          }
          return page;
     }

     protected int getNextPage(){
          // Clamped to the last index: with 3 pages, page 2 stays on 2; with no pages the result
          // is -1.
          int page = switcher.getCurrentItem() + 1;
          if(getPageCount() -1 < page){
               page =  getPageCount() -1;
          }
          return page;
     }

     @Override
     public void onPageSelected(int page) {
          int count = getPageCount();
          // With a single page both buttons end up hidden, since page 0 is also the last index.
          if(page == 0){
               btnLast.setVisibility(View.INVISIBLE);
          }else{
               btnLast.setVisibility(View.VISIBLE);
          }
          if(count -1 == page){
               btnNext.setVisibility(View.INVISIBLE);
          }else{
               btnNext.setVisibility(View.VISIBLE);
          }
          if(pageChangeListener != null){
               pageChangeListener.onPageSelected(page);
          }
     }

     @Override
     public void onPageScrollStateChanged(int state) {
          if(pageChangeListener != null){
               pageChangeListener.onPageScrollStateChanged(state);
          }
     }

     @Override
     public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
          if(pageChangeListener != null){
               pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
          }
     }

     public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener){
          this.pageChangeListener = listener;
     }

     public int getCurrentPage(){
          // Returns -1 until the view has been created.
          return switcher != null ?  switcher.getCurrentItem() : -1;
     }

     /**
      * Lets a subclass name its layout and the ids of the pager and of the two buttons inside it.
      */
     protected interface PageSwitcherLayoutProxy {
          int getLastPageButtonId();
          int getNextPageButtonId();
          int getImprovedViewPagerId();
          int getLayout();
     }
}
