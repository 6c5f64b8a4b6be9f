/*
 * Lets the user pick coupons against an order amount and see what is left to pay, then hands the
 * chosen coupons and that amount to an OnRequestPayListener. The fragment keeps the amount and the
 * coupon list in fields, so setPaySum and setCoupons work before or after the views exist, and
 * onCreateView applies them again. CouponAdapter owns the selected list and a raw running total
 * that limits selection. Each check-box change notifies the fragment, which recomputes its own
 * rounded coupon total and the final amount. The adapter is built in onCreate, so coupons set
 * earlier reach it only through the fields.
 */
package com.android.yinweidao.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.yinweidao.R;
import com.android.yinweidao.http.data.CouponsItem;
import com.android.yinweidao.util.ListUtil;
import com.android.yinweidao.util.MathUtil;
import com.android.yinweidao.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 支付页面
 *
 */
public class PayForOrder extends BaseFragment {
	
	private TextView tvOrginalSum = null;		// 订单原价
	private TextView tvCouponSum = null;		// 优惠劵合计
	private ListView lvCoupons = null;			// 优惠劵列表控件
	private TextView tvFinalSum = null;		// 最终支付价格
	private Button btnCommit = null;			// 支付按钮
	
	private CouponAdapter adapter = null;		// 优惠劵列表适配器
	
	// 变量
	private int accuracy = 0;
	private String moneyType = null;
	/**
	 * Amount before coupons, as passed to setPaySum.
	 */
	private double orginalSum = 0;
	/**
	 * Sum of the selected coupons, each rounded first; recomputed in full on every selection
	 * change rather than adjusted by the difference.
	 */
	private double couponSum = 0;
	private List<CouponsItem> coupons = null;
	
	// Listener
	private OnRequestPayListener lPay = null;	// 支付监听器

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		accuracy = getResInt(R.integer.accuracy);
		moneyType = getResString(R.string.order_money_type);
		// Built with whatever coupons were set before onCreate; setCoupons pushes later ones in.
		adapter = new CouponAdapter(getActivity(), coupons);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView = View.inflate(getActivity(), R.layout.pay_for_order, null);
		tvOrginalSum = (TextView) contentView.findViewById(R.id.tv_order_original_sum);
		tvCouponSum = (TextView) contentView.findViewById(R.id.tv_coupon_sum);
		lvCoupons = (ListView) contentView.findViewById(R.id.lv_coupons);
		tvFinalSum = (TextView) contentView.findViewById(R.id.tv_order_final_sum);
		btnCommit = (Button) contentView.findViewById(R.id.btn_commit);
		adapter.setData(coupons);
		lvCoupons.setAdapter(adapter);
		// Sized after the adapter is attached, because the height is measured from the adapter's
		// rows.
		setListViewHeightInScrollView(lvCoupons);
		adapter.setOnSelectedItemsChangedListener(new OnSelectedItemsChangedListener<CouponsItem>() {
			@Override
			public void onSelectedItemsChanged(List<CouponsItem> items) {
				// 选择和取消选择优惠劵后改变优惠劵金额合计和最终支付金额。
				couponSum = 0;
				if(ListUtil.getSize(items) > 0) {
					for(CouponsItem item : items) {
						couponSum += MathUtil.round(item.value, accuracy);
					}
				}
				tvCouponSum.setText(moneyType + StringUtil.format(couponSum, accuracy));
				setFinalPaySum();
			}
		});
		// The adapter's limit must match the fragment's amount before any check box can be ticked.
		adapter.setPaySum(orginalSum);
		btnCommit.setOnClickListener(new OnClickListener() { // 点击支付时通知使用者
			@Override
			public void onClick(View v) {
				if(null != lPay) {
					// Passes the adapter's own selected list, not a copy, with the clamped and
					// rounded final amount.
					lPay.onRequestPay(adapter.getSelected(), caculateFinalPaySum());
				}
			}
		});
		// Applies the stored amount now that the views exist; a setPaySum call before this only
		// updated the field.
		setPaySum(orginalSum);
		setFinalPaySum();
		return contentView;
	}
	
	/**
	 * 设置需要支付的金额
	 * @param sum 应该支付的金额
	 */
	public void setPaySum(double sum) {
		orginalSum = sum;
		// Before onCreateView the views are null, so only the field changes. tvFinalSum is set in
		// the same onCreateView as tvOrginalSum, so setFinalPaySum here finds it present.
		if(null != tvOrginalSum) {
			tvOrginalSum.setText(moneyType + StringUtil.format(orginalSum, accuracy));
			setFinalPaySum();
		}
		if(null != adapter) {
			adapter.setPaySum(orginalSum);
		}
	}
	
	/**
	 * 设置优惠劵列表
	 * @param coupons 优惠劵列表信息
	 */
	public void setCoupons(List<CouponsItem> coupons) {
		this.coupons = coupons;
		if(null != adapter) {
			adapter.setData(coupons);
			// The list height is fixed by setListViewHeightInScrollView, so it must be measured
			// again whenever the row count changes.
			adapter.notifyDataSetChanged();
			if(null != lvCoupons) {
				setListViewHeightInScrollView(lvCoupons);
			}
		}
	}
	
	/**
	 * 支付请求的监听器
	 *
	 */
	public interface OnRequestPayListener {
		void onRequestPay(List<CouponsItem> couponsSelected, double paySum);
	}
	
	public void setOnRequestPayListener(OnRequestPayListener l) {
		lPay = l;
	}
	
	/**
	 * 计算支付金额。原始金额减去优惠劵金额。
	 * @return 最终支付金额
	 */
	protected double caculateFinalPaySum() {
		// Example: amount 80 with coupons 100 gives -20, which is returned as 0; amount 80 with
		// coupons 30 gives 50 before rounding.
		double sum = orginalSum - couponSum;
		if(sum < 0) {
			sum = 0;
		}
		return MathUtil.round(sum, accuracy);
	}
	
	/**
	 * 显示最终支付金额
	 */
	protected void setFinalPaySum() {
		tvFinalSum.setText(moneyType + StringUtil.format(caculateFinalPaySum(), accuracy));
	}
	
	/**
	 * 设置ListView的高度为它所有子项的高度，之间不会出现滚动条。
	 * @param lv 被设置的ListView
	 */
	private void setListViewHeightInScrollView(ListView lv) {
		// Sets the list's height to the total of all its rows so that it can sit inside a scroll
		// view without scrolling itself. Each row is built fresh through getView and measured
		// unconstrained, since measure(0, 0) passes an UNSPECIFIED spec. Example: three rows of 40
		// px with a 2 px divider give 120 + 2 × 2 = 124.
		ListAdapter adapter = lv.getAdapter();
		if (adapter == null) {
			return;
		}
		int len = adapter.getCount();
		int totalHeight = 0;
		for (int i = 0; i < len; i++) {
			View listItem = adapter.getView(i, null, lv);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = lv.getLayoutParams();
		// Adds the dividers between rows, one fewer than the row count; with no rows none.
		params.height = totalHeight + (lv.getDividerHeight() * Math.max(lv.getCount() - 1, 0));
		lv.setLayoutParams(params);
	}
	
	interface OnSelectedItemsChangedListener<T> {
		void onSelectedItemsChanged(List<T> items);
	}
	
	
	/**
	 * 优惠劵适配器
	 *
	 */
	static class CouponAdapter extends BaseAdapter {
		
		Context context = null;
		private List<CouponsItem> data = null;
		List<CouponsItem> selected = null;
		
		OnSelectedItemsChangedListener<CouponsItem> lSelected = null;
		
		private int accuracy = 0;
		private String moneyType = null;
		
		/** 允许选择的优惠劵金额综不应该超过paySum，否则选择的优惠劵无效 **/
		double paySum = 0;
		/**
		 * Running total of the raw values of the selected coupons, kept by selectItem and
		 * unselectItem; the fragment's couponSum is a separate, rounded total.
		 */
		double couponSum = 0;
		
		/**
		 * 构造函数
		 * @param context 上下文
		 * @param data 优惠劵列表数据
		 */
		public CouponAdapter(Context context, List<CouponsItem> data) {
			this.context = context;
			this.data = data;
			selected = new ArrayList<CouponsItem>();
			accuracy = context.getResources().getInteger(R.integer.accuracy);
			moneyType = context.getResources().getString(R.string.order_money_type);
		}
		
		/**
		 * 为优惠劵适配器设置数据
		 * @param data 优惠劵列表数据
		 */
		public void setData(List<CouponsItem> data) {
			this.data = data;
		}
		
		/**
		 * 设置优惠劵被选中或者取消选择的监听器
		 * @param l 监听器
		 */
		public void setOnSelectedItemsChangedListener(OnSelectedItemsChangedListener<CouponsItem> l) {
			lSelected = l;
		}
		
		/**
		 * 设置应该支付的金额
		 * @param sum 应该支付的金额
		 */
		public void setPaySum(double sum) {
			this.paySum = sum;
		}
		
		/**
		 * 获取被选中的优惠劵列表
		 * @return 选择的优惠劵列表
		 */
		public List<CouponsItem> getSelected() {
			return selected;
		}
		
		/**
		 * 选择一项优惠劵
		 * @param item 被选择的优惠劵
		 */
		final void selectItem(CouponsItem item) {
			// indexOf relies on CouponsItem.equals, so an item already in the list is not added or
			// counted twice.
			int index = selected.indexOf(item);
			if(-1 == index) {
				couponSum += item.value;
				selected.add(item);
			}
		}
		
		/**
		 * 取消选择某项优惠劵
		 * @param item 被取消选择的优惠劵
		 */
		final void unselectItem(CouponsItem item) {
			// Unselecting an item that is not selected changes neither the list nor the total.
			int index = selected.indexOf(item);
			if(-1 != index) {
				couponSum -= item.value;
				selected.remove(index);
			}
		}
		
		/**
		 * 判断某项优惠劵是否已经选择
		 * @param item 被判断的优惠劵
		 * @return 是否是被选择的状态
		 */
		private boolean selectd(CouponsItem item) {
			int index = selected.indexOf(item);
			return (-1 != index);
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
			if(null == convertView) {
				convertView = View.inflate(context, R.layout.item_coupon_for_pay, null);
				ViewHolder holder = new ViewHolder();
				holder.tvDescription = (TextView) convertView.findViewById(R.id.tv_coupon_description);
				holder.cbSelect = (CheckBox) convertView.findViewById(R.id.cb);
				convertView.setTag(R.id.tag_id_holder, holder);
			}
			ViewHolder holder = (ViewHolder) convertView.getTag(R.id.tag_id_holder);
			final CouponsItem item = (CouponsItem) getItem(position);
			holder.tvDescription.setText(item.description);
			// The old row's listener is taken off first, so a recycled row does not fire it with
			// this state.
			holder.cbSelect.setOnCheckedChangeListener(null);
			// The checked state comes from the selected list, not from the view, so it is restored
			// when a row is recycled.
			holder.cbSelect.setChecked(selectd(item));
			holder.cbSelect.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(isChecked) {
						// 判断被选择的优惠劵金额已经超过订单总价格的情况。
						if(couponSum > paySum) {
							// Unchecking from inside the listener fires it again with false. That
							// nested call finds nothing to unselect, leaves the list unchanged and
							// still notifies lSelected.
							buttonView.setChecked(false);
							Toast.makeText(context, R.string.pay_tips_too_many_coupons, Toast.LENGTH_LONG).show();
							return;
						}
						selectItem(item);
					}
					else {
						unselectItem(item);
					}
					if(null != lSelected) {
						// The listener receives the live selected list.
						lSelected.onSelectedItemsChanged(selected);
					}
				}
			});
			return convertView;
		}
		
		private static class ViewHolder {
			public TextView tvDescription;
			public CheckBox cbSelect;
		}
		
	}
	
	
}
