/*
 * Collects the order details for a list of jobs passed in by the launching intent, and submits
 * them as a new order. onCreate wires the input fragment, then getCarriage asks the server for the
 * carriage fee. The fragment is added to the screen only after that fee arrives in onGetData.
 * Committing the form stamps the current user's id onto the data and posts it through createOrder;
 * on success the order-info screen opens with the new order id and this screen closes. Both
 * requests share one HttpHelper and one onError handler, which hides the progress dialog and shows
 * a network-error toast.
 */
package com.android.yinweidao.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Toast;

import com.android.yinweidao.R;
import com.android.yinweidao.base.YinweidaoApp;
import com.android.yinweidao.constant.CityInfo;
import com.android.yinweidao.http.HttpHelper;
import com.android.yinweidao.http.OnErrorListener;
import com.android.yinweidao.http.OnGetDataListener;
import com.android.yinweidao.http.data.Carriage;
import com.android.yinweidao.http.data.CreateOrderResult;
import com.android.yinweidao.http.data.LIJob;
import com.android.yinweidao.ui.fragment.InputOrderInfo;
import com.android.yinweidao.ui.widget.GuideBar;

import java.util.HashMap;
import java.util.List;

/**
 * 录入订单信息的Activity
 *
 */
public class ActivityCreateOrder extends BaseFragmentActivity implements OnGetDataListener<Carriage>,
		OnErrorListener {

	/** 参数：任务集合 */
	public static final String PRAMA_TAG_JOBS = "jobs";
	/** 请求码：设置地区 */
	private static final int REQUEST_CODE_SET_AREA 			= 1001;
	/** Tag：录入订单信息的Fragment */
	private static final String TAG_INPUT_ORDER_INFO 		= "input_inof";
	
	/** 提示栏 */
	private GuideBar guide 									= null;
	/** 录入订单信息Fragment */
	private InputOrderInfo fInput 							= null;
	/** 工作数据集合 */
	private List<LIJob> jobs 								= null;
	/** Fragment的管理器 */
	private FragmentManager fm 								= null;
	/** 网络请求助手 */
	private HttpHelper helper 								= null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		helper = new HttpHelper(this);
		
		setContentView(R.layout.activity_common_fragment_container);
		
		// The launching intent must carry extras with a serializable List of LIJob under
		// PRAMA_TAG_JOBS; the cast is unchecked.
		jobs = (List<LIJob>) getIntent().getExtras().getSerializable(PRAMA_TAG_JOBS);

		guide = (GuideBar) findViewById(R.id.guide_bar);
		guide.setOnLeftViewClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				returnBack();
			}
		});
		
		fInput = new InputOrderInfo();
		fInput.setOnRequestSettingAreaListener(new InputOrderInfo.OnRequestSettingAreaListener() {
			
			@Override
			public void onRequestSettingArea(CityInfo province, CityInfo city) {
				// Only the request code links the reply back; the chosen province and city come
				// back through onActivityResult.
				Intent it = new Intent(ActivityCreateOrder.this, SetAreaActivity.class);
				startActivityForResult(it, REQUEST_CODE_SET_AREA);
			}
		});
		fInput.setOnCommitResultListener(new InputOrderInfo.OnCommitResultListener() {
			
			@Override
			public void onCommitResult(InputOrderInfo.OrderData result) {
				// A null result sends nothing and leaves the form as it is.
				if(null != result) {
					result.userId = YinweidaoApp.getUserInfo().getId();
					// The request body is the string form of the result, so the user id must be
					// set before toString is called.
					ActivityCreateOrder.this.createOrder(result.toString());
				}
			}
		});
		// The jobs are set before the fragment is attached; it goes on screen only once the
		// carriage fee has loaded.
		fInput.setJobs(jobs);
		getCarriage();
		guide.setCenterText(R.string.guide_bar_label_input_order_info);
	}
	
	/** 获取运费 */
	private void getCarriage() {
		// The URL is set again on each call because the same helper is reused for createOrder.
		helper.setUrl(getResString(R.string.api_address));
		HashMap<String, Object> params = new HashMap<>();
		params.put(getResString(R.string.api_param_redirect), getResString(R.string.api_entry_carriage));
		// This activity is both the Carriage success listener and the error listener.
		helper.post(params, Carriage.class, this, this);
		// The dialog is hidden again in onGetData or onError, whichever fires.
		showRotateDialog();
	}
	
	/**
	 * 创建订单
	 * 
	 * @param orderData
	 */
	private void createOrder(final String orderData) {
		helper.setUrl(getResString(R.string.api_address));
		HashMap<String, Object> params = new HashMap<>();
		params.put(getResString(R.string.api_param_redirect), getResString(R.string.api_entry_create_order));
		params.put(getResString(R.string.api_param_create_order_data), orderData);
		helper.post(params, CreateOrderResult.class, new OnGetDataListener<CreateOrderResult>() {

			@Override
			public void onGetData(final CreateOrderResult object) {
				// The UI work is posted through runOnUiThread so that it runs on the main thread,
				// whichever thread delivers the callback.
				ActivityCreateOrder.this.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						hideRotateDialog();
						
						Intent it = new Intent(ActivityCreateOrder.this, ActivityOrderInfo.class);
						Bundle b = new Bundle();
						b.putString("order_id", object.orderId);
						it.putExtras(b);
						ActivityCreateOrder.this.startActivity(it);
						// Finishing means that Back from the order-info screen does not return to
						// the submitted form.
						finish();
					}
				});
			}
		}, this);
		showRotateDialog();
	}

	@Override
	public void onError(int ajaxStatusCode, String error) {
		// Both requests report failures here, so the same toast covers both; if the carriage
		// request fails, the input fragment is never added.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				hideRotateDialog();
				
				showToast(R.string.tips_network_error, Toast.LENGTH_LONG);
			}
		});
	}

	@Override
	public void onGetData(final Carriage object) {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				hideRotateDialog();
				
				// The fee must be set before the fragment is committed, so that it is in place
				// when the fragment shows.
				fInput.setCarriage(object.carriage);
				fm = getSupportFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				ft.replace(R.id.f_container, fInput, TAG_INPUT_ORDER_INFO);
				// The network callback can arrive after the activity's state has been saved, so
				// the commit allows state loss.
				ft.commitAllowingStateLoss();
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent it) {
		super.onActivityResult(requestCode, resultCode, it);
		switch(requestCode) {
		case REQUEST_CODE_SET_AREA:
			if(SetAreaActivity.RESULT_CODE_OK == resultCode) {
				// These keys must match the extras that SetAreaActivity puts on its result.
				CityInfo province = (CityInfo) it.getSerializableExtra("provice");
				CityInfo city = (CityInfo) it.getSerializableExtra("city");
				fInput.setProvince(province);
				fInput.setCity(city);
			}
			break;
		}
	}

}
