/*
 * Shows a product's details. It reads the productid, orderid and productName extras and builds two
 * adapters over the productDetails list. If either id is present, it posts a request with a
 * loading dialog shown. The JSON reply is parsed with Gson and its rows appended to the list. The
 * header image is sized and loaded from the first row, and both adapters are then refreshed.
 */
package com.android.yinweidao.ui.activity;

import android.os.Bundle;
import android.util.Log;

import com.android.yinweidao.R;
import com.android.yinweidao.adapter.FriendsAdapter;
import com.android.yinweidao.adapter.ProductListAdapter;
import com.android.yinweidao.base.YinweidaoApp;
import com.android.yinweidao.http.HttpHelper;
import com.android.yinweidao.http.OnErrorListener;
import com.android.yinweidao.http.OnGetDataListener;
import com.android.yinweidao.http.data.ProductDetail;
import com.android.yinweidao.http.data.ResultProductDetail;
import com.android.yinweidao.util.PhoneUtil;
import com.android.yinweidao.util.StringUtil;
import com.android.yinweidao.util.TitleUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 作品详细
 */
public class ProductDetailActivity extends BaseActivity implements OnGetDataListener<String>, OnErrorListener{
	private String coopid;
	private String orderid;
	private String title;
	private List<ProductDetail> productDetails = new ArrayList<ProductDetail>();
	private FriendsAdapter friendsAdapter;
	private ProductListAdapter productListAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_detail);
		coopid = getIntent().getStringExtra("productid");
		orderid = getIntent().getStringExtra("orderid");
		title = getIntent().getStringExtra("productName");
		init();
		// The request is sent only if at least one id is non-null. getProductDetail prefers a
		// non-empty coopid and falls back to orderid; if both are empty strings, neither id is
		// sent.
		if(coopid!=null || orderid!= null){
			getProductDetail();
		}
	}
	private void init(){
		if(title != null){
			TitleUtil.setTitle(this, title);
		}
		// Both adapters are constructed with the same productDetails list.
		friendsAdapter = new FriendsAdapter(ProductDetailActivity.this, productDetails);
		productListAdapter = new ProductListAdapter(ProductDetailActivity.this, productDetails);
		aQuery.id(R.id.friends_list).adapter(friendsAdapter);
		aQuery.id(R.id.product_list).adapter(productListAdapter);
	}
	private void getProductDetail(){
		showRotateDialog();
		Map<String, Object> params = new HashMap<String, Object>();
		if(coopid != null && !coopid.equals("")){
			params.put(getResString(R.string.api_param_coopid), coopid);
		}else if(orderid != null && !orderid.equals("")){
			params.put(getResString(R.string.api_param_order_id), orderid);
		}
		params.put(getResString(R.string.api_param_task_user_id), YinweidaoApp.getUserInfo().getId());
		params.put(getResString(R.string.api_param_redirect), getResString(R.string.api_entry_viewprint));
		
		HttpHelper helper = new HttpHelper(ProductDetailActivity.this);
		helper.setUrl(StringUtil.getResString(this, R.string.api_address));
		helper.post(params, String.class, this, this);
	}
	@Override
	public void onError(int ajaxStatusCode, String error) {
		// The dialog is hidden first so it does not stay on screen after a failed request.
		hideRotateDialog();
		showToast(error, 2000);
	}
	@Override
	public void onGetData(String object) {
		Log.i("API", object);
		hideRotateDialog();
		Gson gson = new Gson();
		ResultProductDetail result = gson.fromJson(object, ResultProductDetail.class);
		// Rows are appended, not replaced; only one request is made per onCreate, so they do not
		// pile up.
		productDetails.addAll(result.getData().getRows());
		if(productDetails.size() != 0){//判断获取拉去到的作品数量不为0就去加载作品图片
			// Width is the screen width passed through px2dp minus 40, and height keeps a 500:333
			// ratio. For example, a width of 320 gives 320*333/500 = 213 after integer division.
			int width = PhoneUtil.px2dp(this, PhoneUtil.getWidth(this)) - 40;
			int height = width*333/500;
			aQuery.id(R.id.head_img).width(width).height(height).image(getResources().getString(R.string.server)+productDetails.get(0).getTmpfile());
		}
		// The friends adapter receives the list through update, while the product list adapter is
		// only notified of the change.
		friendsAdapter.update(productDetails);
		productListAdapter.notifyDataSetChanged();
	}
}
