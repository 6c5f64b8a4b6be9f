/*
 * Drives a paged screen for assigning one calendar task month by month: each page shows one
 * month's calendar sample, and a spinner picks the designer stored in that month's job.
 * setCalendarTaskData, setTemplateList and setDesigners must all be called before the view is
 * created. onCreateView only wires its views when task data is present, and the base class builds
 * the pager adapter from the template list during that call. Page changes flow through
 * onPageSelected, which records the current page and refreshes the month label, the spinner, the
 * commit button and the cached sample fragment. The commit button hands the whole task, with the
 * chosen designers written into its jobs, to the registered listener.
 */
package com.android.yinweidao.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.yinweidao.R;
import com.android.yinweidao.http.data.CalendarMonthTemplate;
import com.android.yinweidao.ui.fragment.controller.CalendarTask;
import com.android.yinweidao.util.ListUtil;
import com.android.yinweidao.util.ViewUtil;

import java.util.List;

/**
 * 签派任务界面
 *
 */
public class FragmentAllocateTask extends FragmentBasePageSwitcher {
     private TextView tvCalendar = null;
     private TextView tvMonth = null;
     private Spinner spDesigner = null;
     private Button btnCommit = null;
     private Button btnContinueAllocate = null;

     private PagerAdapter adapter = null;
     /**
      * Month number for each page index, filled by setCalendarTaskData; it has 12 slots, so the
      * pager must not hold more than 12 pages.
      */
     private int[] months = null;
     private CalendarDesignerAdapter adapterDesigner = null;
     /**
      * Page last reported by onPageSelected; the spinner listener uses it to decide which job
      * receives the chosen designer.
      */
     private int curPage = 0;

     private List<String> designers = null;
     private List<CalendarMonthTemplate> templates;
     private CalendarTask data = null;
     /**
      * Sample fragments keyed by page index. Each new CalendarAdapter replaces this with an empty
      * array, and onInitPage reads it to refresh a page that already exists.
      */
     private SparseArray<FragmentCalendarSample> fragments = null;

     private OnCommitAllocateCalendarTaskListener commitListener = null;

     public FragmentAllocateTask() {
          months = new int[12];
     }

     @Override
     public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
          View contentView = super.onCreateView(inflater, container, savedInstanceState);
          // Without task data the inflated layout is returned unwired, so every view field below
          // stays null.
          if(data != null){
               tvCalendar = (TextView) contentView.findViewById(R.id.tv_calendar_name);
               tvMonth = (TextView) contentView.findViewById(R.id.tv_month);
               spDesigner = (Spinner) contentView.findViewById(R.id.sp_designer);
               btnCommit = (Button) contentView.findViewById(R.id.btn_commit);
               btnContinueAllocate = (Button) contentView.findViewById(R.id.btn_continue_allocate);
               btnCommit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                         if(commitListener != null){
                              commitListener.onCommit(data);
                         }
                    }
               });
               btnContinueAllocate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                         // This local curPage shadows the field and reads the pager directly. On
                         // the last page the button wraps to the first; for example, with 3 pages,
                         // page 2 goes to page 0.
                         int curPage = getCurrentPage();
                         if( getPageCount() -1 > curPage){
                              toNextPage();
                         }else{
                              toPage(0);
                         }
                    }
               });

               tvCalendar.setText(data.taskName);
               spDesigner.setAdapter(getDesignerAdapter());
               spDesigner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                         // Any selection the spinner reports, including one caused by setSelection
                         // in onInitPage, overwrites the job of the current page, so data.jobs
                         // needs an entry for every page index.
                         data.jobs.get(curPage).val = designers.get(position);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
               });

               View rlContainer = contentView.findViewById(R.id.rl_calendar);
               rlContainer.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                         View vpSwitcher = v.findViewById(R.id.vp_switcher);
                         int w = getActivity().getResources().getInteger(R.integer.ratio_calendar_width);
                         int h = getActivity().getResources().getInteger(R.integer.ratio_calendar_height);
                         // The float cast keeps the ratio fractional: values of 3 and 4 give 0.75
                         // instead of integer 0.
                         ViewUtil.fitViewSize(v, vpSwitcher, (float)w/h);
                    }
               });

               // With a single page there is no other page to continue to, so the continue button
               // is hidden.
               if(getPageCount() <= 1){
                    btnContinueAllocate.setVisibility(View.INVISIBLE);
               }
               // The pager does not report its first page through onPageSelected, so the initial
               // page is set up here. onPageSelected repeats onInitPage and also sets the base
               // class's previous and next buttons for that page.
               onInitPage(curPage);
               onPageSelected(curPage);
          }
          return contentView;
     }

     /**
      * Built once and then reused, so it keeps the designer list that was set when it was first
      * requested; a later setDesigners call does not reach it.
      */
     private BaseAdapter getDesignerAdapter(){
          if(adapterDesigner == null){
               adapterDesigner = new CalendarDesignerAdapter(getActivity(), designers);
          }
          return adapterDesigner;
     }

     /**
      * Refreshes the controls for one page; the parameter shadows the field, but onPageSelected
      * passes the same value.
      */
     private void onInitPage(int curPage){
          tvMonth.setText(String.valueOf(months[curPage]));
          // A job whose designer is missing from the list, or is null, falls back to the first
          // spinner entry, which the selection listener can then write into that job.
          int selection = designers.indexOf(data.jobs.get(curPage).val);
          if(-1 == selection){
               selection = 0;
          }

          // Once the commit button is visible this block is skipped, so it is never hidden again.
          // With 3 pages it stays invisible on pages 0 and 1, appears on reaching page 2, and
          // remains visible when the user goes back.
          if(btnCommit.getVisibility() != View.VISIBLE){
               if(curPage == getPageCount() -1){
                    btnCommit.setVisibility(View.VISIBLE);
               }else{
                    btnCommit.setVisibility(View.INVISIBLE);
               }
          }
          spDesigner.setSelection(selection);
          // Only fragments already built by CalendarAdapter.getItem are found here; a page not yet
          // created gets no refresh.
          FragmentCalendarSample fragment = fragments.get(curPage);
          if(fragment != null){
               fragment.showAllView();
          }
     }

     /**
      * Builds each page's month number by counting up from startMonth and wrapping after 12; a
      * startMonth of 11 gives 11, 12, 1, 2 and so on up to 10.
      */
     public void setCalendarTaskData(CalendarTask data){
          this.data = data;
          int j = 0;
          int month = data.startMonth;
          for(int i = 0; i < 12; i++){
               if(month > 12){
                    month = 1;
               }
               months[j++] = month++;
          }
     }

     public void setTemplateList(List<CalendarMonthTemplate> templates){
          this.templates = templates;
     }

     public void setDesigners(List<String> designers){
          this.designers = designers;
     }

     public void setOnCommitAllocateCalendarTaskListener(OnCommitAllocateCalendarTaskListener listener){
          this.commitListener = listener;
     }

     /**
      * Supplies the layout, plus the ids of the pager and of the previous and next buttons, which
      * the base class looks up in that layout.
      */
     @Override
     protected PageSwitcherLayoutProxy getLayoutProxy() {
          return new PageSwitcherLayoutProxy(){

               @Override
               public int getNextPageButtonId() {
                    return R.id.btn_next;
               }

               @Override
               public int getLayout() {
                    return R.layout.allocate_task;
               }

               @Override
               public int getLastPageButtonId() {
                    return R.id.btn_last;
               }

               @Override
               public int getImprovedViewPagerId() {
                    return R.id.vp_switcher;
               }

          };

     }

     /**
      * Returning false disables swiping on the pager and makes every page change in the base class
      * jump without smooth scrolling.
      */
     @Override
     protected boolean canScrollable() {
          return false;
     }

     /**
      * The base class calls this each time its view is created, and each call builds a new adapter
      * whose constructor also resets the fragments cache.
      */
     @Override
     protected PagerAdapter getAdapter() {
          adapter = new CalendarAdapter(getChildFragmentManager(), templates);
          return adapter;
     }


     /**
      * The base class updates its navigation buttons first. curPage is then set before onInitPage
      * so the spinner listener writes into the job of the page now shown.
      */
     @Override
     public void onPageSelected(int page) {
          super.onPageSelected(page);
          curPage = page;
          onInitPage(page);
     }

     /**
      * Supplies designer names to the spinner. Position 0 is always labelled with the
      * allocate-to-myself string, while the value written into the job for that position is still
      * the list's first entry.
      */
     private static class CalendarDesignerAdapter extends BaseAdapter{
          private String myself = null;
          private List<String> data = null;
          private Context context = null;
          public CalendarDesignerAdapter(Context context, List<String> data){
               this.context = context;
               this.data = data;
               myself =  context.getResources().getString(R.string.design_txt_allocate_to_myself);
          }

          @Override
          public int getCount() {
               return ListUtil.getSize(data);
          }

          @Override
          public Object getItem(int position) {
               return data.get(position);
          }

          @Override
          public long getItemId(int position) {
               return position;
          }

          @Override
          public View getView(int position, View convertView, ViewGroup parent) {
               if(convertView == null) {
                    convertView = View.inflate(context, R.layout.item_text, null);

                    ViewHolder holder = new ViewHolder();
                    holder.tvText = (TextView) convertView.findViewById(R.id.tv_text);
                    // The holder is stored under a dedicated tag id and read back for both new and
                    // recycled rows.
                    convertView.setTag(R.id.tag_id_holder, holder);
               }
               ViewHolder holder = (ViewHolder)convertView.getTag(R.id.tag_id_holder);
               String designer = null;
               if(position == 0){
                    designer = myself;
               }else{
                    designer = String.valueOf(getItem(position));
               }

               holder.tvText.setText(designer);
               return convertView;
          }

          private static class ViewHolder{
               public TextView tvText;
          }
     }

     /**
      * Creates one sample fragment per template and hands it the template before the fragment has
      * a view. It caches each fragment in the outer fragments array so onInitPage can reach it.
      */
     private class CalendarAdapter extends FragmentPagerAdapter{
          private List<CalendarMonthTemplate> data = null;
          public CalendarAdapter(FragmentManager fm, List<CalendarMonthTemplate> data) {
               super(fm);
               this.data = data;
               fragments = new SparseArray<FragmentCalendarSample>(12);
          }

          @Override
          public Fragment getItem(int position) {
               FragmentCalendarSample fragment = fragments.get(position);
               if(null == fragment) {
                    fragment = new FragmentCalendarSample();
                    CalendarMonthTemplate item = data.get(position);
                    fragment.setCalendarTaskMonthData(item);
                    fragments.append(position, fragment);
               }
               return fragment;
          }

          @Override
          public int getCount() {
               return ListUtil.getSize(data);
          }
     }

     public static class Template{
          public int id;
          public String image;
     }

     public interface OnCommitAllocateCalendarTaskListener{
          /**
           * 日历签派任务 提交回调
           * @param allocate 任务ID及本任务下的日历信息
           */
          public void onCommit(CalendarTask allocate);
     }

}
