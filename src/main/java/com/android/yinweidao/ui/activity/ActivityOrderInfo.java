/*
 * Shows one order's details and lets the user pay for it or confirm receipt. The flow is chained:
 * getCarriage requests the shipping fee, its reply stores the fee and requests the order detail,
 * and onGetData hands both to an OrderInfo fragment. A single HttpHelper is shared by all
 * requests, and failures from each of them end in onError. The order's status string decides which
 * fragment button is wired: unpaid opens payment, while paid or delivering posts a receipt
 * confirmation that leads to the trade result screen or a toast.
 */
package com.android.yinweidao.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.android.yinweidao.R;
import com.android.yinweidao.base.YinweidaoApp;
import com.android.yinweidao.http.HttpHelper;
import com.android.yinweidao.http.OnErrorListener;
import com.android.yinweidao.http.OnGetDataListener;
import com.android.yinweidao.http.data.BaseData;
import com.android.yinweidao.http.data.Carriage;
import com.android.yinweidao.http.data.OrderDetail;
import com.android.yinweidao.ui.fragment.OrderInfo;
import com.android.yinweidao.ui.widget.GuideBar;
import com.android.yinweidao.util.ListUtil;
import com.android.yinweidao.util.MathUtil;

import java.util.HashMap;

/**
 * A check detail activity for an order.
 */
public class ActivityOrderInfo extends BaseFragmentActivity implements OnGetDataListener<OrderDetail>,  OnErrorListener{
	/**
	 * Static status values loaded from resources in onCreate; they are shared by all instances and
	 * compared with the server's status string through equals.
	 */
	public static String ORDER_STATUS_UNPAYED = null;	// 未付款
	public static String ORDER_STATUS_PAYED = null;		// 已付款
	public static String ORDER_STATUS_CANCELED = null;	// 已取消
	public static String ORDER_STATUS_DELIVERING = null;// 配货中
	public static String ORDER_STATUS_FINISHED = null;	// 收货完成
	
	private static final String TAG_ORDER_DETAIL = "order_detail";
	public static final String TAG_ORDER_ID = "order_id";
	
	private HttpHelper helper = null;
	private String orderId = null;
	private OrderInfo fInfo = null;
	private FragmentManager fm = null;
	/**
	 * Number of decimal places passed to MathUtil.round.
	 */
	private int accuracy = 0;
	private OrderDetail data = null;
	/**
	 * Stored before the order detail is requested, so onGetData and the pay and sum logic always
	 * see the fetched fee.
	 */
	private float carriage = 0.0f;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.accuracy = this.getResInt(R.integer.accuracy);
		
		this.helper = new HttpHelper(this);
		this.helper.setUrl(this.getResString(R.string.api_address));
		Bundle b = this.getIntent().getExtras();
		this.orderId = b.getString(TAG_ORDER_ID);
		
		// If any constant is still null, all five are reloaded together.
		if(null == ORDER_STATUS_UNPAYED
		|| null == ORDER_STATUS_PAYED
		|| null == ORDER_STATUS_CANCELED
		|| null == ORDER_STATUS_DELIVERING
		|| null == ORDER_STATUS_FINISHED){
			ORDER_STATUS_UNPAYED = this.getResString(R.string.api_const_order_status_unpayed);
			ORDER_STATUS_PAYED = this.getResString(R.string.api_const_order_status_payed);
			ORDER_STATUS_CANCELED = this.getResString(R.string.api_const_order_status_canceled);
			ORDER_STATUS_DELIVERING = this.getResString(R.string.api_const_order_status_delivering);
			ORDER_STATUS_FINISHED = this.getResString(R.string.api_const_order_status_finished);
		}
		
		this.setContentView(R.layout.activity_common_fragment_container);
		
		// init guide bar.
		GuideBar guide = (GuideBar)this.findViewById(R.id.guide_bar);

		guide.setOnLeftViewClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				returnBack();
			}
		});
		
		// Clicking an order item opens the product detail screen with that item's id and name.
		if(null == this.fInfo){
			this.fInfo = new OrderInfo();
			this.fInfo.setOnOrderItemClickListener(new OrderInfo.OnOrderItemClickListener() {
				@Override
				public void onOrderItemClick(View v, OrderDetail.OrderItem item) {
					final Intent it = new Intent(ActivityOrderInfo.this, ProductDetailActivity.class);
					it.putExtra("productid", item.id);
					it.putExtra("productName", item.name);
					startActivity(it);
				}
				
			});
		}
		
		// The order detail is requested only from the carriage reply, so the loading dialog shown
		// here stays up across both requests.
		this.getCarriage();
		guide.setCenterText(R.string.guide_bar_label_order_info);
	}
	
    private void getOrderData(String id) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put(this.getResString(R.string.api_param_redirect), this.getResString(R.string.api_entry_order_detail));
        params.put(this.getResString(R.string.api_param_order_id), id);
		this.helper.post(params, OrderDetail.class, this, this);
	}
	
	private void getCarriage() {
		helper.setUrl(this.getResString(R.string.api_address));
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put(this.getResString(R.string.api_param_redirect), this.getResString(R.string.api_entry_carriage));
		// Only success is handled here; errors go to this activity's onError.
		this.helper.post(params, Carriage.class, new OnGetDataListener<Carriage>() {
			@Override
			public void onGetData(Carriage object) {
				carriage = object.carriage;
				getOrderData(orderId);
			}
			
		}, this);
        this.showRotateDialog();
	}
	
	/**
	 * Passes the unrounded total as "orgin_sum", so a sum of 99.5 with carriage 10 sends 109.5.
	 */
	private void goToPay(OrderDetail data, double carriage) {
		Intent it = new Intent(this, ActivityPayForOrder.class);
		Bundle b = new Bundle();
		b.putString("order_id", this.orderId);
		b.putString("order_code", data.code);
		b.putDouble("orgin_sum", data.sum + carriage);
		it.putExtras(b);
		this.startActivity(it);
	}
	
	/**
	 * Rounds the order sum and the carriage separately to accuracy places and then adds them, so
	 * the result can differ from the unrounded total that goToPay sends.
	 */
	private double getFinalSum() {
		return MathUtil.round(this.data.sum, this.accuracy) + MathUtil.round(carriage, this.accuracy);
	}
	
	private void receiptGoods(OrderDetail data){
		HashMap<String, Object> params = new HashMap<String, Object>();
        params.put(this.getResString(R.string.api_param_redirect), this.getResString(R.string.api_entry_comfirm_taking_over_goods));
        params.put(this.getResString(R.string.api_param_order_id), this.orderId);
        params.put(this.getResString(R.string.api_param_user_id), YinweidaoApp.getUserInfo().getId());
		this.helper.post(params, BaseData.class, new OnGetDataListener<BaseData>() {
			@Override
			public void onGetData(BaseData object) {
				hideRotateDialog();
				// Success is decided by error_code matching the app's API_SUCCESS constant; any
				// other code takes the failure path.
				if(YinweidaoApp.API_SUCCESS == object.error_code)
					ActivityOrderInfo.this.onReceiptGoodsSuccess();
				else
					ActivityOrderInfo.this.onReceiptGoodsFail();
			}
			
		}, this);
        this.showRotateDialog();
	}
	
	public void onReceiptGoodsFail() {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Shows an error toast and closes this screen.
				showToast("进行收货操作时出错...", Toast.LENGTH_LONG);
				finish();
			}
		});
	}

	/**
	 * Opens the trade result screen with the order code and the rounded final sum, then closes
	 * this one.
	 */
	public void onReceiptGoodsSuccess() {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Intent it = new Intent(ActivityOrderInfo.this, ActivityTradeResult.class);
				Bundle b = new Bundle();
				
				b.putString("order_no", data.code);
				b.putDouble("pay_sum", getFinalSum());
				b.putString("title", getResString(R.string.guide_bar_label_finish_order));
				b.putString("text", getResString(R.string.trade_result_label_finish_trade));

				it.putExtras(b);
							
				startActivity(it);
							
				finish();
			}
			
		});
	}

	@Override
	public void onError(int ajaxStatusCode, String error) {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				hideRotateDialog();
				showToast(R.string.tips_network_error, Toast.LENGTH_LONG);
			}
			
		});
	}

	@Override
	public void onGetData(final OrderDetail data) {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				hideRotateDialog();
				int count = ListUtil.getSize(data.items);
				if(count > 0){
					String server = getResString(R.string.server);
					for(OrderDetail.OrderItem item : data.items){
						item.cover = TextUtils.isEmpty(item.cover) ? "" : server + item.cover;
					}
				}
				
				ActivityOrderInfo.this.data = data;
				ActivityOrderInfo.this.fInfo.setOrderDetailData(ActivityOrderInfo.this.data, carriage);
				// Calling equals on the non-null constant means a null status just matches neither
				// branch.
				if(ORDER_STATUS_UNPAYED.equals(data.status))
				{
					fInfo.setOnClickPayButtonListener( new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							goToPay(data, carriage);						
						}
					});
				}else if(ORDER_STATUS_PAYED.equals(data.status) || ORDER_STATUS_DELIVERING.equals(data.status))
				{
					fInfo.setOnClickReceiptGoodsButtonListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							receiptGoods(data);						
						}
					});
				}
				
				ActivityOrderInfo.this.fm = getSupportFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				ft.replace(R.id.f_container, ActivityOrderInfo.this.fInfo, TAG_ORDER_DETAIL);
				// State-loss commit, because this runs from a network reply that may arrive after
				// the activity has saved its state.
				ft.commitAllowingStateLoss();
			}
			
		});
	}
}
