/*
 * Shows one order's details: its items, carriage, coupon deduction, total, buyer contact and
 * status, plus one action button whose label and click handler depend on the status. Data arrives
 * through setOrderDetailData and views through onCreateView in either order, and whichever comes
 * second calls setWidgets. setWidgets needs both the views and the resources loaded in onCreate.
 * It rebuilds the item rows through clearJobs and addJobs, with each row inflated by addJob, and
 * computes the total with caculateAll. The pay and receipt listeners are stored and attached to
 * the button only when the current status calls for them.
 */
package com.android.yinweidao.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.yinweidao.R;
import com.android.yinweidao.http.data.OrderDetail;
import com.android.yinweidao.http.data.OrderDetail.OrderItem;
import com.android.yinweidao.util.ListUtil;
import com.android.yinweidao.util.MathUtil;
import com.android.yinweidao.util.StringUtil;
import com.androidquery.AQuery;

import java.util.HashMap;
import java.util.List;

/**
 * 订单详情
 * 
 */
public class OrderInfo extends BaseFragment {
	
	/**
	 * Status codes shared by every instance, read from resources in onCreate while any of them is
	 * still null. setWidgets and the listener setters compare data.status against them, so they
	 * must be loaded before any data is shown.
	 */
	public static String ORDER_STATUS_UNPAYED = null;
	public static String ORDER_STATUS_PAYED = null;
	public static String ORDER_STATUS_CANCELED = null;
	public static String ORDER_STATUS_DELIVERING = null;
	public static String ORDER_STATUS_FINISHED = null;
	
	private LinearLayout orderItemContainer = null;
	private TextView tvOrderNo = null;
	private TextView tvStatus = null;
	private TextView tvCarriage = null;
	private TextView tvOrderSum = null;
	private TextView tvBuyerName = null;
	private TextView tvAddress = null;
	private TextView tvPhone = null;
	private TextView tvComment = null;
	private Button btnCommit = null;
	private View vCoupon = null;
	private TextView tvCoupon = null;
	
	/**
	 * Maps a status code to its display text; built in onCreate from a string array of alternating
	 * code and text entries.
	 */
	private HashMap<String, String> status = null;
	
	/**
	 * Pixel width requested for item cover images; -1 means it has not yet been read from
	 * resources.
	 */
	private int calendarImageWidth = -1;
	
	private int accuracy = 0;
	private String moneyType = null;
	
	
	/**
	 * Carriage from the last setOrderDetailData call; caculateAll adds this field, not the
	 * carriage argument of setWidgets.
	 */
	private double carriage = 0;
	
	/**
	 * Last order passed in, kept so onCreateView can fill a view created after the data arrived.
	 */
	private OrderDetail data = null;
	
	private OnOrderItemClickListener lItemClick = null;
	private OnClickListener lCommitPay = null;	// 提交支付
	private OnClickListener lCommitReceiptGoods = null; // 提交确认收货

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(calendarImageWidth < 0) {	// 获取海报宽度 
			calendarImageWidth = getResources().getDimensionPixelSize(R.dimen.order_info_calendar_width);
		}
		if(null == ORDER_STATUS_UNPAYED || null == ORDER_STATUS_PAYED || null ==ORDER_STATUS_CANCELED ||
				null ==ORDER_STATUS_DELIVERING || null == ORDER_STATUS_FINISHED) { // 获取订单已定义的状态
			ORDER_STATUS_UNPAYED = getResString(R.string.api_const_order_status_unpayed);
			ORDER_STATUS_PAYED = getResString(R.string.api_const_order_status_payed);
			ORDER_STATUS_CANCELED = getResString(R.string.api_const_order_status_canceled);
			ORDER_STATUS_DELIVERING = getResString(R.string.api_const_order_status_delivering);
			ORDER_STATUS_FINISHED = getResString(R.string.api_const_order_status_finished);
		}
		accuracy = getResInt(R.integer.accuracy);
		moneyType = getResString(R.string.order_money_type);
		if(null == status) {
			String[] tempStatus = getResources().getStringArray(R.array.order_status);
			status = new HashMap<String, String>(tempStatus.length);
			// Steps by two because element i is a status code and element i+1 its text: an array
			// [c0, t0, c1, t1] yields c0 to t0 and c1 to t1.
			for(int i = 0; i < tempStatus.length; i+=2) {
				status.put(tempStatus[i], tempStatus[i+1]);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView = View.inflate(getActivity(), R.layout.order_detail, null);
		
		orderItemContainer = (LinearLayout) contentView.findViewById(R.id.list_calendar);
		tvOrderNo = (TextView) contentView.findViewById(R.id.tv_order_no);
		tvStatus = (TextView) contentView.findViewById(R.id.tv_order_status);
		vCoupon = contentView.findViewById(R.id.module_coupon_sum);
		tvCoupon = (TextView) contentView.findViewById(R.id.tv_coupon_sum);
		tvCarriage = (TextView) contentView.findViewById(R.id.tv_carriage);
		tvOrderSum = (TextView) contentView.findViewById(R.id.tv_order_sum);
		tvBuyerName = (TextView) contentView.findViewById(R.id.tv_order_buyer_name);
		tvAddress = (TextView) contentView.findViewById(R.id.tv_address);
		tvPhone = (TextView) contentView.findViewById(R.id.tv_phone);
		tvComment = (TextView) contentView.findViewById(R.id.tv_comment);
		btnCommit = (Button) contentView.findViewById(R.id.btn_commit);
		
		if(null != data) { // 数据可能在视图创建之后才设置
			setWidgets(data, carriage);
		}
		
		return contentView;
	}
	
	private static class ViewHolder {
		public ImageView ivCover;
		public TextView tvName;
		public TextView tvPrice;
		public TextView tvFriendNum;
		public TextView tvOrderNum;
		public TextView tvPartSum;
		public View vEdge = null;
	}
	
	/**
	 * Fills every widget from data. It uses the views and the status map without checks, so it may
	 * only run after onCreate and onCreateView. Calling it again replaces the item rows instead of
	 * appending, because clearJobs runs first.
	 */
	public void setWidgets(OrderDetail data, double carriage) {
		tvCarriage.setText(moneyType + StringUtil.format(carriage, accuracy));
		clearJobs();
		addJobs(data.items);
		// Example: sum 100, couponsSum 30 and stored carriage 10 give 80 before formatting.
		tvOrderSum.setText(moneyType + StringUtil.format(caculateAll(data), accuracy));
		tvOrderNo.setText(data.code);
		tvStatus.setText(status.get(data.status));
		// The coupon row is shown only for a positive amount; zero or a negative amount hides it.
		if(0.0f < data.couponsSum) {
			vCoupon.setVisibility(View.VISIBLE);
			tvCoupon.setText(moneyType + StringUtil.format(data.couponsSum, accuracy));
		}
		else {
			vCoupon.setVisibility(View.GONE);
		}
		tvBuyerName.setText(data.buyer);
		// Province, city and street are joined with no separator.
		tvAddress.setText(data.province + data.city + data.address);
		tvPhone.setText(data.phone);
		tvComment.setText(data.comment);
		
		if(ORDER_STATUS_UNPAYED.equals(data.status)) { // 如果是未付款状态
			btnCommit.setOnClickListener(lCommitPay);
			btnCommit.setText(R.string.order_detail_btn_pay);
			btnCommit.setVisibility(View.VISIBLE);
		}
		else if(ORDER_STATUS_PAYED.equals(data.status) || ORDER_STATUS_DELIVERING.equals(data.status)){ // 如果是已付款或者发货中
			btnCommit.setOnClickListener(lCommitReceiptGoods);
			btnCommit.setText(R.string.order_detail_btn_receipt_goods);
			btnCommit.setVisibility(View.VISIBLE);
		}
		else {
			// Hidden for any other status; the branches above show it again for a later unpaid,
			// paid or delivering status.
			btnCommit.setOnClickListener(null);
			btnCommit.setVisibility(View.GONE);
		}
	}
	
	public void setOrderDetailData(OrderDetail data, float carriage) {
		this.data = data;
		this.carriage = carriage;
		// orderItemContainer is set in onCreateView, so a non-null value means the views exist and
		// can be filled now; otherwise onCreateView does it later from the stored fields.
		if(null != orderItemContainer) {
			setWidgets(data, carriage);
		}
	}
	
	public interface OnOrderItemClickListener {
		void onOrderItemClick(View v, OrderDetail.OrderItem item);
	}
	
	public void setOnOrderItemClickListener(OnOrderItemClickListener l) {
		lItemClick = l;
	}
	
	public void setOnClickPayButtonListener(OnClickListener l) {
		lCommitPay = l;
		// Reaches the button only while the order shown is unpaid, so it never takes over the
		// receipt action; setWidgets hands it on when the view or the data comes later.
		if(null != btnCommit && null != data && ORDER_STATUS_UNPAYED.equals(data.status)) {
			btnCommit.setOnClickListener(lCommitPay);
		}
	}
	
	public void setOnClickReceiptGoodsButtonListener(OnClickListener l) {
		lCommitReceiptGoods = l;
		// Same rule as the pay listener, applied to the paid and delivering statuses.
		if(null != btnCommit && null != data && (ORDER_STATUS_PAYED.equals(data.status) || ORDER_STATUS_DELIVERING.equals(data.status))) {
			btnCommit.setOnClickListener(lCommitReceiptGoods);
		}
	}
	
	/**
	 * 清空所有的演出项
	 */
	protected void clearJobs() {
		if(null != orderItemContainer) {
			orderItemContainer.removeAllViews();
		}
	}
	
	/**
	 * 添加一个场次的演出信息
	 * @param item 场次信息
	 */
	public void addJob(final OrderItem item, boolean showBottomEdge) {
		// Inflates one row for item, stores its holder and the item as tags on the row, binds the
		// text and cover, and appends the row to orderItemContainer. A null item or a missing
		// container adds nothing.
		if(null == item || null == orderItemContainer) {
			return;
		}
		final View contentView = View.inflate(getActivity(), R.layout.item_order_info, null);
		ViewHolder holder = new ViewHolder();
		holder.ivCover = (ImageView) contentView.findViewById(R.id.iv_image);
		holder.tvName = (TextView) contentView.findViewById(R.id.tv_name);
		holder.tvPrice = (TextView) contentView.findViewById(R.id.tv_price);
		holder.tvFriendNum = (TextView) contentView.findViewById(R.id.tv_friend_num);
		holder.tvOrderNum = (TextView) contentView.findViewById(R.id.tv_order_num);
		holder.tvPartSum = (TextView) contentView.findViewById(R.id.tv_part_sum);
		holder.vEdge = contentView.findViewById(R.id.v_bottom_edge);
		contentView.setTag(R.id.tag_id_holder, holder);
		contentView.setTag(R.id.tag_id_data, item);
		// Only the cover image is clickable. The callback gets the whole row and the item, and
		// lItemClick is read at click time, so a listener set after the rows were built still
		// receives clicks.
		holder.ivCover.setOnClickListener(new OnClickListener() { // 点击事件
			@Override
			public void onClick(View v) {
				if(null != lItemClick) { // 回调通知使用者
					lItemClick.onOrderItemClick(contentView, item);
				}
			}
		});
		
		AQuery aq = new AQuery(contentView);
		// AQuery loads the cover with memory cache off, file cache on and target width
		// calendarImageWidth.
		aq.id(holder.ivCover).image(item.cover, false, true, calendarImageWidth, 0);
		aq.id(holder.tvName).text(item.name);
		aq.id(holder.tvFriendNum).text(new StringBuilder().append(item.nFriend).append(getResString(R.string.order_detail_friend_unit)).toString());
		aq.id(holder.tvPrice).text(moneyType + StringUtil.format(item.price, accuracy));
		aq.id(holder.tvOrderNum).text(String.valueOf(item.count));
		aq.id(holder.tvPartSum).text(moneyType + StringUtil.format(caculatePartSum(item.count, item.price), accuracy));
		
		// INVISIBLE rather than GONE keeps the edge's space in the row layout.
		holder.vEdge.setVisibility(showBottomEdge ? View.VISIBLE : View.INVISIBLE);
		
		orderItemContainer.addView(contentView);
	}
	
	/**
	 * 添加演出信息
	 * @param jobs 数据列表
	 */
	public void addJobs(List<OrderItem> jobs) {
		int count = ListUtil.getSize(jobs);
		if(count <= 0 || null == orderItemContainer) {	// 没数据，直接返回
			return;
		}
		// Every row but the last gets a bottom edge: with 3 items, rows 0 and 1 show it and row 2
		// does not.
		for(int i = 0; i < count; i++) {
			OrderItem item = jobs.get(i);
			addJob(item, (i < (count - 1)));
		}
	}
	
	/**
	 * 计算每场演出价格
	 * @param num 该场演出购买数量
	 * @param price 每场演出价格
	 * @return 该场演出总票价
	 */
	public double caculatePartSum(int num, double price) {
		// Example: count 3 at price 12.5 gives 37.5, which is passed to MathUtil.round with the
		// configured accuracy.
		return MathUtil.round(num * price, accuracy);
	}
	
	/**
	 * 计算总票价：订单金额减去优惠劵金额再加上运费，不小于0
	 * @return 总票价
	 */
	public double caculateAll(OrderDetail data) {
		// Coupons larger than sum plus carriage are clamped: sum 20, coupons 50 and carriage 5
		// give -25, which is returned as 0. The result is not rounded here; setWidgets formats it.
		double sum = data.sum - data.couponsSum + carriage;
		if(0.0 > sum) {
			sum = 0.0;
		}
		return sum;
	}
	
}
