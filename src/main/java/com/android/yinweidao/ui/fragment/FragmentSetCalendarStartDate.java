/*
 * Lets the user pick a starting year and month for a calendar from two spinners, and passes the
 * pair to a registered listener when the commit button is pressed. The host fills the year range
 * with setYearRange and may set the cover and name before or after the view exists; those values
 * are stored in fields and applied in onCreateView. Choosing the last year resets the month to its
 * first entry and disables the month spinner. Shortly after the view is built, both spinners are
 * moved to today's year and month when today falls inside the range.
 */
package com.android.yinweidao.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.yinweidao.R;
import com.android.yinweidao.util.ListUtil;
import com.android.yinweidao.util.PhoneUtil;
import com.android.yinweidao.util.ViewUtil;
import com.androidquery.AQuery;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class FragmentSetCalendarStartDate extends BaseFragment {
	private AQuery aq = null;
	private ImageView ivCover = null;
	private TextView tvCalendarName = null;
	private Spinner spStartYear = null;
	private Spinner spStartMonth = null;
	private Button btnNext = null;

	/**
	 * Filled only by setYearRange and shared by reference with the year adapter, so it must hold
	 * at least one year before the delayed selection in onCreateView reads its first and last
	 * entries.
	 */
	private ArrayList<Integer> lsYear = null;
	/**
	 * Holds months 1 to 12, so index i holds i + 1 and the zero-based Calendar.MONTH can be used
	 * directly as a spinner position.
	 */
	private ArrayList<Integer> lsMonth = null;
	private SelectableListAdapter mAdapterYear = null;
	private SelectableListAdapter mAdapterMonth = null;

	/**
	 * Kept so a cover or name set before the view exists is still applied when onCreateView calls
	 * the setters.
	 */
	private String cover = null;
	private String calendarName = null;
	private OnCommitSelectionListener lCommit = null;

	/**
	 * Suffixes that SelectableListAdapter appends to each number, so an item reads as the number
	 * followed by the year or month character.
	 */
	private static final String SELECT_TYPE_YEAR = "年";
	private static final String SELECT_TYPE_MONTH = "月";

	public FragmentSetCalendarStartDate() {
		lsYear = new ArrayList<Integer>();
		lsMonth = new ArrayList<Integer>(12);
		for (int i = 1; i < 13; i++) {
			lsMonth.add(i);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = View.inflate(getActivity(),
				R.layout.set_calendar_start_date, null);
		aq = new AQuery(contentView);
		ivCover = (ImageView) contentView.findViewById(R.id.iv_calendar);
		tvCalendarName = (TextView) contentView
				.findViewById(R.id.tv_calendar_name);
		spStartYear = (Spinner) contentView.findViewById(R.id.sp_start_year);
		spStartMonth = (Spinner) contentView.findViewById(R.id.sp_start_month);
		btnNext = (Button) contentView.findViewById(R.id.btn_commit);

		// 设置封面图
		setCalendarImage(cover);

		// 设置日历名称
		setCalendarName(calendarName);

		// 初始化年份
		mAdapterYear = new SelectableListAdapter(getActivity(), lsYear,
				SELECT_TYPE_YEAR);
		spStartYear.setAdapter(mAdapterYear);
		// 设置今日之后不显示具体月份
		spStartYear
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// 年份为最后一个选项时，月份列表不可点击
						if (position == parent.getCount() - 1) {
							spStartMonth.setSelection(0);
							spStartMonth.setEnabled(false);
						} else {
							spStartMonth.setEnabled(true);
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

		// 初始化月份
		mAdapterMonth = new SelectableListAdapter(getActivity(), lsMonth,
				SELECT_TYPE_MONTH);
		spStartMonth.setAdapter(mAdapterMonth);

		// 设置下一步按钮响应
		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (lCommit != null) {
					// Spinner items are the Integer values from the lists, so year is the year
					// itself and month is 1 to 12, not a position.
					int year = (Integer) spStartYear.getSelectedItem();
					int month = (Integer) spStartMonth.getSelectedItem();
					lCommit.onCommitSelection(year, month);
				}
			}
		});

		// 固定日历大小，跟随屏幕宽度，始终保持一定的纵横比，不改变大小
		View rlContainer = contentView.findViewById(R.id.rl_calendar);
		// 检测容器宽高可用后，设置封面图的大小
		rlContainer.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right,
					int bottom, int oldLeft, int oldTop, int oldRight,
					int oldBottom) {
				View vCover = v.findViewById(R.id.iv_calendar);
				int w = getActivity().getResources().getInteger(
						R.integer.ratio_calendar_width);
				int h = getActivity().getResources().getInteger(
						R.integer.ratio_calendar_height);
				// Runs on every layout change of the container, passing the container, the cover
				// view and the width-to-height ratio from integer resources to
				// ViewUtil.fitViewSize.
				ViewUtil.fitViewSize(v, vCover, ((float) w) / h);
			}
		});
		// Example: with a first year S, a last year S + 2 and today in April of S + 1, the year
		// spinner goes to position 1 and the month spinner to position 3, which shows month 4.
		postDelayed(new Runnable() {
			@Override
			public void run() {
				Calendar c = Calendar.getInstance(Locale.getDefault());
				c.setTimeInMillis(System.currentTimeMillis());
				int y = c.get(Calendar.YEAR);
				// Calendar.MONTH counts January as 0, matching the positions in lsMonth.
				int m = c.get(Calendar.MONTH);
				int startYear = lsYear.get(0);
				int endYear = lsYear.get(lsYear.size() - 1);
				if (y >= startYear && y <= endYear) {
					spStartYear.setSelection(y - startYear);
					// In the last year the month stays at position 0, consistent with the lock
					// applied by the year listener.
					if (y == endYear) {
						spStartMonth.setSelection(0);
					} else {
						spStartMonth.setSelection(m);
					}
				}
			}
		}, 100);
		return contentView;
	}

	/**
	 * Appends every year from start to end inclusive. Nothing is cleared first, so repeated calls
	 * add more entries, and a start greater than end adds none.
	 */
	public void setYearRange(int start, int end) {
		for (int i = start; i <= end; i++) {
			lsYear.add(i);
		}
	}

	/**
	 * 设置活动封面图
	 */
	public void setCalendarImage(String url) {
		cover = url;
		if (ivCover != null) {
			// AQuery loads the url with the memory cache off and the file cache on, at a target
			// width of two thirds of the screen width (1080 px gives 720), with fallback id 0.
			aq.id(ivCover).image(
					cover,
					false,
					true,
					(int) ((float) PhoneUtil.getWidth(getActivity()) * 2.0f / 3.0f),
					0);
		}
	}

	/**
	 * 设置活动名称
	 */
	public void setCalendarName(String name) {
		calendarName = name;
		if (tvCalendarName != null) {
			tvCalendarName.setText(calendarName);
		}
	}

	public void setOnCommitSelectionListener(OnCommitSelectionListener l) {
		lCommit = l;
	}

	public interface OnCommitSelectionListener {
		public void onCommitSelection(int year, int month);
	}


	protected int getCurrentYear() {
		Calendar c = Calendar.getInstance(Locale.getDefault());
		c.setTimeInMillis(System.currentTimeMillis());
		return c.get(Calendar.YEAR);
	}

	protected int getCurrentMonth() {
		Calendar c = Calendar.getInstance(Locale.getDefault());
		c.setTimeInMillis(System.currentTimeMillis());
		// Adds 1 so the result is 1 to 12, matching the values in lsMonth.
		return c.get(Calendar.MONTH) + 1;
	}

	/**
	 * Shows each Integer in data followed by the type suffix; getItem returns the raw Integer,
	 * which the spinners' getSelectedItem casts back.
	 */
	private static class SelectableListAdapter extends BaseAdapter {
		private Context context = null;
		private List<Integer> data = null;
		private String type = "";

		public SelectableListAdapter(Context context, List<Integer> data,
				String type) {
			this.context = context;
			this.data = data;
			this.type = type;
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
			// Inflates the view and builds a holder only when no recycled view is given; the
			// holder is kept under a tag id so reused views skip findViewById.
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.item_text, null);
				ViewHolder holder = new ViewHolder();
				holder.tvText = (TextView) convertView
						.findViewById(R.id.tv_text);
				convertView.setTag(R.id.tag_id_holder, holder);
			}
			ViewHolder holder = (ViewHolder) convertView
					.getTag(R.id.tag_id_holder);
			int value = (Integer) getItem(position);
			String text = value + type;
			holder.tvText.setText(text);
			return convertView;
		}

		private static class ViewHolder {
			public TextView tvText;
		}
	}
}
