/*
 * Lets the user pay for one order: onCreate reads the order id, code and original sum from the
 * launching intent, fetches the user's coupon list and then shows a PayForOrder fragment with
 * those coupons and the original sum. When the fragment asks to pay, the listener splits the
 * chosen items into coupons and vouchers and takes one of three routes: a coupon-only settlement
 * request, a coupon request followed by an Alipay charge for the remainder, or a plain Alipay
 * charge. Each successful route ends in goToPaySuccess, which opens ActivityTradeResult. One
 * HttpHelper serves every server request, and the rotate dialog is shown right after each request
 * is issued and hidden in its callbacks.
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
import com.android.yinweidao.alipay.AlipayUtil;
import com.android.yinweidao.alipay.PayResultInterface;
import com.android.yinweidao.alipay.Product;
import com.android.yinweidao.base.YinweidaoApp;
import com.android.yinweidao.http.HttpHelper;
import com.android.yinweidao.http.OnErrorListener;
import com.android.yinweidao.http.OnGetDataListener;
import com.android.yinweidao.http.data.BaseData;
import com.android.yinweidao.http.data.CouponsItem;
import com.android.yinweidao.http.data.CouponsResponse;
import com.android.yinweidao.ui.fragment.PayForOrder;
import com.android.yinweidao.ui.widget.GuideBar;
import com.android.yinweidao.util.ListUtil;

import java.util.HashMap;
import java.util.List;

/**
 * Implements OnErrorListener so the coupon-list request can pass the activity itself as its error
 * handler; the two payment requests bring their own handlers.
 */
public class ActivityPayForOrder extends BaseFragmentActivity implements OnErrorListener{
	
	/**
	 * Intent extra keys the launcher must fill; the sum is read with getDouble, so a missing sum
	 * reads as 0.
	 */
	public static final String PARAM_TAG_ORDER_ID = "order_id";
	public static final String PARAM_TAG_ORDER_CODE = "order_code";
	public static final String PARAM_TAG_ORGINAL_SUM = "orgin_sum";

    private static final String TAG_PAY_FOR_ORDER = "pay_for_order";
    
	private GuideBar guide = null;
    private PayForOrder fPay = null;
    
    private String orderId = null;
    private String orderCode = null;
    /**
     * Total before any coupon; it is what the fragment first shows and what reaches the success
     * screen on every route, while the amount charged comes from the fragment.
     */
    private double orginalSum = 0;
    
    private HttpHelper helper = null;
    
    private FragmentManager fm = null;
    
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		helper = new HttpHelper(this);
		helper.setUrl(getResString(R.string.api_address));
		
		fm = this.getSupportFragmentManager();
		
		// getExtras() is used without a null check, so the launching intent must carry these
		// extras.
		Bundle b = getIntent().getExtras();
		orderId = b.getString(PARAM_TAG_ORDER_ID);
		orderCode = b.getString(PARAM_TAG_ORDER_CODE);
		orginalSum = b.getDouble(PARAM_TAG_ORGINAL_SUM);
		
		setContentView(R.layout.activity_common_fragment_container);
		guide = (GuideBar) findViewById(R.id.guide_bar);
		guide.setOnLeftViewClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				returnBack();
			}
		});
		if(null == fPay)
		{
			fPay = new PayForOrder();
		}
		
		fPay.setOnRequestPayListener(new PayForOrder.OnRequestPayListener()
		{
			public void onRequestPay(List<CouponsItem> coupons, double finalPaySum)
			{
				// With at least one selected item the order is settled through the server; with
				// none the whole final sum goes straight to Alipay.
				int count = ListUtil.getSize(coupons);
				if(count > 0)
				{
					// 需要使用优惠券，将优惠券分类
					String sCoupons = "";
					String sVouchers = "";
					// Items with an empty sn go to sCoupons and the rest to sVouchers, each as
					// comma-joined ids; e.g. ids 3 and 7 without sn and id 9 with sn give "3,7"
					// and "9".
					for(CouponsItem item : coupons)
					{
						if(TextUtils.isEmpty(item.sn))
						{
							// 优惠券
							if(!TextUtils.isEmpty(sCoupons))
							{
								sCoupons += ",";
							}
							sCoupons += item.id;
						}
						else
						{
							// 抵用券
							if(!TextUtils.isEmpty(sVouchers))
							{
								sVouchers += ",";
							}
							sVouchers += item.id;
						}
					}
					
					// Exact comparison: only a final sum of exactly 0 takes the coupon-only route,
					// while any other value, such as 0.01, goes through the combined route and
					// Alipay.
					if(0 == finalPaySum)
					{
						// 只使用优惠券/抵用券支付
						useCouponsOnly(sCoupons, sVouchers, orderId, YinweidaoApp.getUserInfo().getId(), orginalSum);
					}
					else
					{
						// 组合支付（使用优惠券抵用部分订单费用，但不足以抵消所有费用）
						combineCouponsAndOrder(sCoupons, sVouchers, orderId, finalPaySum, orginalSum);
					}
				}
				else
				{
				    // 纯支付模式
				    alipay(finalPaySum, orginalSum);
				}
			}
		});
		
		// This request is what first shows the fragment, since both its success callback and
		// onError end in showPayForOrder.
		getCouponsData();
		
		guide.setCenterText(R.string.guide_bar_label_pay);
	}

    private void getCouponsData()
	{
    	// 找到优惠券列表
    	HashMap<String, Object> params = new HashMap<String, Object>();
		// The endpoint is picked by the redirect parameter; the URL stays the api_address set in
		// onCreate.
		params.put(getResString(R.string.api_param_redirect), getResString(R.string.api_entry_coupon_list));
		params.put(getResString(R.string.api_param_user_id), YinweidaoApp.getUserInfo().getId());
		
		helper.post(params, CouponsResponse.class, new OnGetDataListener<CouponsResponse>()
		{
			public void onGetData(CouponsResponse object)
			{
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						hideRotateDialog();
						
						// When data is null setCoupons is skipped, but the fragment is still
						// shown.
						if(object.data != null){
							fPay.setCoupons(object.data.rows);
						}
						
						showPayForOrder();
					}
				});
				
			}
		}, this);
		
		// The dialog is shown after post() is issued; the success path hides it, and so does this
		// activity's onError, which takes network errors.
		showRotateDialog();
		
	}
    
    /**
     * Settles the order with coupons and vouchers alone, sending both id strings (either may be
     * empty) with the order and user ids; orginalSum is not sent, only passed on to the success
     * screen.
     */
    protected void useCouponsOnly(String coupons, String vouchers, final String orderId, String userId, final double orginalSum)
	{
    	// 使用抵用券提交支付
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put(getResString(R.string.api_param_redirect), getResString(R.string.api_entry_alipay_pay_zero));
		params.put(getResString(R.string.api_param_coupon_id), coupons);
		params.put(getResString(R.string.api_param_voucher_id), vouchers);
		params.put(getResString(R.string.api_param_order_id), orderId);
		params.put(getResString(R.string.api_param_user_id), userId);
		
		helper.post(params, BaseData.class, new OnGetDataListener<BaseData>()
		{
			public void onGetData(final BaseData object)
			{
				runOnUiThread(new Runnable()
				{
					public void run()
					{
						hideRotateDialog();
						// A non-zero error_code shows the server's message and leaves this screen
						// open.
						if(object.error_code == 0)
						{
							// 支付成功
							goToPaySuccess(orderId, orginalSum);
						}
						else
						{
							showToast(object.error_msg, Toast.LENGTH_LONG);
						}
					}
				});
			}
		}, new OnErrorListener()
		{
			public void onError(int ajaxStatusCode, String error)
			{
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						hideRotateDialog();
						showToast(R.string.tips_network_error, Toast.LENGTH_LONG);
					}
				});
			}
		});
		
		showRotateDialog();
	}
    
	/**
	 * Registers the coupons and vouchers against the order without a user id; only an API_SUCCESS
	 * reply goes on to an Alipay charge of finalPaySum.
	 */
	protected void combineCouponsAndOrder(String coupons, String vouchers, String orderId, final double finalPaySum, final double orginalSum)
	{
		// 请求优惠券
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put(getResString(R.string.api_param_redirect), getResString(R.string.api_entry_use_coupon));
		params.put(getResString(R.string.api_param_coupon_id), coupons);
		params.put(getResString(R.string.api_param_voucher_id), vouchers);
		params.put(getResString(R.string.api_param_order_id), orderId);
		
		helper.post(params, BaseData.class, new OnGetDataListener<BaseData>()
		{
			public void onGetData(final BaseData object)
			{
				hideRotateDialog();
				
				if(YinweidaoApp.API_SUCCESS == object.error_code)
				{
					alipay(finalPaySum, orginalSum);
				}
				else
				{
					runOnUiThread(new Runnable()
					{	
						public void run()
						{
							showToast(object.error_msg, Toast.LENGTH_LONG);
						}
					});
					
				}
			}
		}, new OnErrorListener()
		{
			public void onError(int ajaxStatusCode, String error)
			{
				hideRotateDialog();
				
				showToast(R.string.tips_network_error, Toast.LENGTH_LONG);
			}
			
		});
		
		showRotateDialog();
	}

	/**
	 * Builds the Alipay product with orderCode as both body and subject, orderId as trade number
	 * and finalPaySum as the price string, e.g. 12.5 becomes "12.5"; success moves to
	 * goToPaySuccess on the UI thread with the original sum.
	 */
	protected void alipay(final double finalPaySum, final double orginalSum)
	{
		Product p = new Product();
		p.body = orderCode;
		p.subject = orderCode;
		p.price = String.valueOf(finalPaySum);
		p.tradeno = orderId;
		AlipayUtil pay = new AlipayUtil(this);
		
		pay.pay(p, new PayResultInterface()
		{
			public void onPaySuccess(String result)
			{
				runOnUiThread(new Runnable()
				{
					public void run()
					{
						goToPaySuccess(orderId, orginalSum);
					}
				});
				
			}

			public void onPayFailed(String result)
			{
				// onPayError posts its own toast to the UI thread, so it can be called from the
				// payment callback's thread.
				onPayError();
			}
		});
	}

	/**
	 * Callers pass the original sum as paySum. The extra keyed as order id carries orderCode. This
	 * screen finishes so Back does not return to it.
	 */
	protected void goToPaySuccess(String orderId, double paySum)
	{
		Intent it = new Intent(this, ActivityTradeResult.class);
		Bundle b = new Bundle();
		b.putString(ActivityTradeResult.PARAM_TAG_ORDER_ID, orderCode);
		b.putDouble(ActivityTradeResult.PARAM_TAG_PAY_SUM, paySum);
		b.putString(ActivityTradeResult.PARAM_TAG_TITLE, getResString(R.string.guide_bar_label_pay_successfully));
		b.putString(ActivityTradeResult.PARAM_TAG_CONTENT_TEXT, getResString(R.string.trade_result_label_success_to_trade));
		it.putExtras(b);
		startActivity(it);
		this.finish();
	}

	protected void onPayError()
	{
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				showToast(R.string.tips_pay_error, Toast.LENGTH_LONG);
			}
		});
	}

	/**
	 * Default network error handler used by the coupon list request. As with a reply that holds no
	 * coupons, the fragment is shown with the original sum.
	 */
	public void onError(int ajaxStatusCode, String error)
	{
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				hideRotateDialog();
				showToast(R.string.tips_network_error, Toast.LENGTH_LONG);
				showPayForOrder();
			}
		});
	}

	/**
	 * Resets the fragment's sum to the original total and uses replace, so whatever sits in
	 * f_container is removed first; commitAllowingStateLoss lets the commit go through even when
	 * the network reply arrives after state has been saved.
	 */
	private void showPayForOrder()
	{
		fPay.setPaySum(orginalSum);
		
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.f_container, fPay, TAG_PAY_FOR_ORDER);
		ft.commitAllowingStateLoss();
	}
	
}
