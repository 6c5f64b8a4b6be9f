/*
 * Drives a month-by-month calendar design screen in a page switcher, where each month is a
 * FragmentDesignCalendarMonth page built from one LICalendarTaskMonth of the list passed to
 * setCalendarTaskData. The adapter creates or reuses month pages in lsfDesign, and onInitPage
 * points fDesign at the page now shown and sets its selfDesign and enabled flags from that month's
 * designer and preview. initCtrlForEdit then shows or hides the rotate, change-photo and commit
 * buttons from those flags. The commit button first switches a read-only page into editing, and on
 * a later tap hands the page and its month to OnSaveDesignListener; getResultString builds the
 * JSON to send.
 */
package com.android.yinweidao.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.yinweidao.R;
import com.android.yinweidao.base.YinweidaoApp;
import com.android.yinweidao.http.data.LICalendarTaskMonth;
import com.android.yinweidao.util.ImagePickerUtil;
import com.android.yinweidao.util.ListUtil;
import com.android.yinweidao.util.SharedPreferencesUtil;
import com.android.yinweidao.util.ViewUtil;

import java.io.File;
import java.util.List;

/**
 * 日历设计页.
 */
public class FragmentDesignCalendar extends FragmentBasePageSwitcher {
    /**
     * 日历任务数据.
     */
    private List<LICalendarTaskMonth> data = null;

    /**
     * 月份序号的模板字符串.
     */
    private String sCalendarTemplate = null;

    /**
     * 月份页面适配器.
     */
    private PagerAdapter mAdapter = null;

    /**
     * 页面布局代理器.
     */
    private FragmentBasePageSwitcher.PageSwitcherLayoutProxy proxy = null;

    /**
     * 月份显示文本.
     */
    private TextView tvMonth = null;

    /**
     * 日历名字显示文本.
     */
    private TextView tvCalendarName = null;

    /**
     * 旋转照片按钮.
     */
    private Button btnRotate = null;

    /**
     * 更换照片按钮.
     */
    private Button btnChangePhoto = null;

    /**
     * 提交设计按钮.
     */
    private Button btnCommit = null;

    /**
     * 当前页.
     */
    private FragmentDesignCalendarMonth fDesign = null;

    /**
     * 旋转的角度.
     */
    private int rotateDegree = 0;

    /**
     * 设计月历列表.
     */
    private SparseArray<FragmentDesignCalendarMonth> lsfDesign = null;

    /**
     * 我的电话号码.
     */
    private String myPhone = null;

    /**
     * 更换照片监听器.
     */
    private View.OnClickListener lChangePhoto = null;

    /**
     * 提交设计监听器.
     */
    private OnSaveDesignListener lCommit = null;

    /**
     * 缓存文件.
     */
    private File cacheFile = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The template is later formatted with the 1-based page number, so page 0 shows as month
        // 1.
        sCalendarTemplate = getResString(R.string.design_calendar_index);

        // The user's phone number is compared against each month's designer to decide whether the
        // month is the user's own design.
        myPhone = YinweidaoApp.getUserInfo().getPhone_number();
        rotateDegree = getActivity().getResources().getInteger(R.integer.default_rotate_degree);

        // Holds one month page per adapter position; the initial capacity of 12 is only a starting
        // size and the array grows if more pages are appended.
        lsfDesign = new SparseArray<>(12);

        lChangePhoto = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String[] items = getResources().getStringArray(R.array.image_picker_options);
                // Passes cacheFile as last given to setPhotoCacheFile, so that call must come
                // before the user taps change-photo.
                ImagePickerUtil.showImagePickerModeDialog(getActivity(), items, cacheFile);
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = super.onCreateView(inflater, container, savedInstanceState);

        // Without data, or with no months in it, no adapter items exist, so the month controls stay
        // unbound; only the tips overlay below is set up.
        if (ListUtil.getSize(data) > 0) {
            tvCalendarName = (TextView) contentView.findViewById(R.id.tv_calendar_name);
            tvMonth = (TextView) contentView.findViewById(R.id.tv_month);
            btnRotate = (Button) contentView.findViewById(R.id.btn_rotate);
            btnChangePhoto = (Button) contentView.findViewById(R.id.btn_change_photo);
            btnCommit = (Button) contentView.findViewById(R.id.btn_commit);

            btnRotate.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Rotates the page set by the latest onInitPage or by the adapter's first
                    // getItem.
                    fDesign.rotateBy(rotateDegree);
                }
            });

            btnChangePhoto.setOnClickListener(lChangePhoto);

            btnCommit.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (fDesign != null) {
                        if (fDesign.enabled()) {
                            if (lCommit != null) {
                                LICalendarTaskMonth item;
                                // The current page indexes data directly, so the guard below skips
                                // a negative page.
                                int page = getCurrentPage();

                                if (-1 < page) {
                                    item = data.get(page);

                                    lCommit.onSaveDesign(fDesign, item);
                                }
                            }
                        } else {
                            // A tap on a read-only page only turns on editing; enableEdit then
                            // relabels the button as save, and the next tap reaches the save
                            // branch above.
                            fDesign.enabled(true);
                            initCtrlForEdit(fDesign);
                        }
                    }
                }
            });

            View rlContainer = contentView.findViewById(R.id.rl_calendar);
            rlContainer.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                        int oldRight, int oldBottom) {
                    View vpSwitcher = null;
                    int w, h;
                    float ratio = 0.0f;

                    vpSwitcher = v.findViewById(R.id.vp_switcher);
                    w = getActivity().getResources().getInteger(R.integer.ratio_calendar_width);
                    h = getActivity().getResources().getInteger(R.integer.ratio_calendar_height);
                    // The cast avoids integer division: with width 3 and height 4 the ratio is
                    // 0.75, not 0.
                    ratio = (float) w / h;
                    ViewUtil.fitViewSize(v, vpSwitcher, ratio);
                }
            });

            // Page 0 is set up before the base class is told of the selection; onPageSelected then
            // runs onInitPage(0) again after its super call.
            onInitPage(0);

            onPageSelected(0);
        }

        final View tips = contentView.findViewById(R.id.rl_tips_container);
        final View btnUnderstand = contentView.findViewById(R.id.btn_understand);
        int times;

        btnUnderstand.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                tips.setVisibility(View.GONE);
            }
        });

        // The count rises on every view creation, so with a limit of 3 the tips show when the
        // stored count is 0, 1 and 2, and are hidden from the fourth creation on.
        times = SharedPreferencesUtil.getDesignTipsTimes(getActivity());
        tips.setVisibility(times < getResInt(R.integer.new_design_tips_times) ? View.VISIBLE : View.GONE);
        times++;
        SharedPreferencesUtil.setDesignTipsTimes(getActivity(), times);

        return contentView;
    }

    @Override
    protected PageSwitcherLayoutProxy getLayoutProxy() {
        // Created once and reused, so the base class always gets the same layout and view ids.
        if (proxy == null) {
            proxy = new PageSwitcherLayoutProxy() {

                @Override
                public int getNextPageButtonId() {
                    return R.id.btn_next;
                }

                @Override
                public int getLayout() {
                    return R.layout.design_calendar;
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

        return proxy;
    }

    @Override
    protected boolean canScrollable() {
        return false;
    }

    @Override
    protected PagerAdapter getAdapter() {
        // The adapter keeps the list reference held at its first creation, so setCalendarTaskData
        // has to be called before this runs.
        if (mAdapter == null) {
            mAdapter = new DesignCalendarPageAdapter(getChildFragmentManager(), data);
        }

        return mAdapter;
    }

    @Override
    public void onPageSelected(int page) {
        super.onPageSelected(page);

        onInitPage(page);
    }

    private void onInitPage(int page) {
        // page must be a valid index into data, otherwise get throws.
        LICalendarTaskMonth item = data.get(page);

        if (tvMonth != null) {
            tvMonth.setText(String.format(sCalendarTemplate, page + 1));
        }

        if (tvCalendarName != null) {
            tvCalendarName.setText(item.name);
        }

        // Null when the adapter has not built this page yet; getItem then sets the flags when it
        // creates the first page.
        fDesign = lsfDesign.get(page);

        // A month with no designer counts as the user's own, as does one whose designer equals the
        // user's phone number.
        boolean bSelfDesign = TextUtils.isEmpty(item.designer) || myPhone.equals(item.designer);

        if (fDesign != null) {
            fDesign.selfDesign(bSelfDesign);
            // A month that already has a preview opens read-only until the commit button is
            // tapped.
            fDesign.enabled(TextUtils.isEmpty(item.preview));
        }

        initCtrlForEdit(fDesign);
    }

    public void setCalendarTaskData(List<LICalendarTaskMonth> data) {
        this.data = data;
    }

    public void setPhotoCacheFile(File file) {
        this.cacheFile = file;
    }

    /**
     * The photo goes only to the page being shown, and nothing happens before any page exists.
     */
    public void setPhotoImage(File file) {
        if (fDesign != null) {
            fDesign.setPhotoImage(file);
        }
    }

    /**
     * 设置保存监听器.
     * @param l
     */
    public void setOnSaveDesignListener(OnSaveDesignListener l) {
        this.lCommit = l;
    }

    /**
     * 设置是否可编辑.
     * @param editable
     */
    public void editable(boolean editable) {
        // btnCommit is bound in onCreateView only when data has items, so this needs that set-up
        // to have run.
        if (editable) {
            btnCommit.setVisibility(View.VISIBLE);
        } else {
            btnCommit.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 初始化编辑界面的控件.
     * @param f
     */
    public void initCtrlForEdit(FragmentDesignCalendarMonth f) {
        boolean bEnableEdit;

        if (f != null) {
            f.setOnClickPhotoListener(lChangePhoto);

            // Rotate and change-photo stay visible only on the user's own month while it is being
            // edited.
            bEnableEdit = f.enabled() && f.selfDesign();

            enableEdit(bEnableEdit);

            // 他人已经设计的日历不显示编辑按钮
            editable(f.selfDesign());
        }
    }

    /**
     * 设置是否可编辑.
     * @param enabled
     */
    public void enableEdit(boolean enabled) {
        if (enabled) {
            btnRotate.setVisibility(View.VISIBLE);
            btnChangePhoto.setVisibility(View.VISIBLE);

            btnCommit.setText(R.string.btn_save);
        } else {
            btnRotate.setVisibility(View.INVISIBLE);
            btnChangePhoto.setVisibility(View.INVISIBLE);

            btnCommit.setText(R.string.btn_edit);
        }
    }

    /**
     * 获取结果.
     * @param cid 商业合作的id.
     * @return json结果.
     */
    public String getResultString(String cid) {
        // Returns null when cid is empty, no page is current, no month page exists, or either
        // result is null.
        String ret = null;
        int page = getCurrentPage();

        if (!TextUtils.isEmpty(cid) && -1 < page && fDesign != null) {
            FragmentDesignCalendarMonth.PhotoResult pRet = fDesign.getPhotoResult();
            FragmentDesignCalendarMonth.TextResult tRet = fDesign.getTextResult();

            if (pRet != null && tRet != null) {
                LICalendarTaskMonth item = data.get(page);

                // With item.id 5 and cid "7" this yields {"jobid":5,"coopid":7, followed by the
                // photo and text fragments and a closing brace; cid goes in without quotes, so it
                // must already be valid JSON value text.
                ret = "{\"jobid\":" + item.id + ",\"coopid\":" + cid + "," + pRet.toString() + "," + tRet.toString()
                        + "}";
            }
        }

        return ret;
    }

    /**
     * 保存设计按钮监听器.
     */
    public interface OnSaveDesignListener {
        /**
         * 设计保存按钮点击事件.
         * @param f 设计月页面.
         * @param item 月份日历数据.
         */
        void onSaveDesign(FragmentDesignCalendarMonth f, LICalendarTaskMonth item);
    }

    /**
     * Builds month pages on demand and stores each in lsfDesign, so onInitPage can look up the
     * page for a position.
     */
    private class DesignCalendarPageAdapter extends FragmentPagerAdapter {
        private List<LICalendarTaskMonth> data = null;

        /**
         * 生成适配器.
         * @param fm
         */
        public DesignCalendarPageAdapter(FragmentManager fm, List<LICalendarTaskMonth> data) {
            super(fm);

            this.data = data;
        }

        @Override
        public int getCount() {
            return ListUtil.getSize(data);
        }

        @Override
        public Fragment getItem(int position) {
            FragmentDesignCalendarMonth f;

            // Reuses the page cached for this position, so each position maps to a single
            // FragmentDesignCalendarMonth.
            f = lsfDesign.get(position);
            if (f == null) {
                f = new FragmentDesignCalendarMonth();
                lsfDesign.append(position, f);
            }

            LICalendarTaskMonth item = data.get(position);

            // Month data is set again even on a reused page.
            f.setCalendarTaskMonthData(item);

            // Only the first page created becomes the current one here; later pages are picked up
            // by onInitPage when they are selected.
            if (fDesign == null) {
                // 第一次设置当前设计者，并设置默认隐藏控件
                fDesign = f;

                boolean bSelfDesign = TextUtils.isEmpty(item.designer) || myPhone.equals(item.designer);

                fDesign.selfDesign(bSelfDesign);
                fDesign.enabled(TextUtils.isEmpty(item.preview));

                initCtrlForEdit(fDesign);
            }

            return f;
        }
    }
}
