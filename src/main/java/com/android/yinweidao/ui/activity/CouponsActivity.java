/*
 * Shows the current user's coupon list and lets the user redeem a new coupon by its code. onCreate
 * binds the views and the adapter first, then creates the HttpHelper and requests the list, so the
 * adapter exists before any response arrives. A redemption in addCoupons posts the code and, on
 * success, calls getCouponsList again so the list and the count are reloaded from the server. Both
 * requests share the one HttpHelper, and each sets its URL just before posting.
 */
package com.android.yinweidao.ui.activity;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.yinweidao.R;
import com.android.yinweidao.adapter.CouponsListAdapter;
import com.android.yinweidao.base.YinweidaoApp;
import com.android.yinweidao.constant.Urls;
import com.android.yinweidao.http.HttpHelper;
import com.android.yinweidao.http.OnErrorListener;
import com.android.yinweidao.http.OnGetDataListener;
import com.android.yinweidao.http.data.BaseData;
import com.android.yinweidao.http.data.CouponsResponse;
import com.android.yinweidao.util.ProgressDialogUtil;

import java.util.HashMap;
import java.util.Map;

public class CouponsActivity extends BaseActivity implements View.OnClickListener
{
    TextView coupons_count_text;
    EditText coupons_password;
    ListView coupons_list;
    CouponsListAdapter couponsListAdapter;
    HttpHelper helper;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.coupons_layout);
        initView();
        initData();
    }

    /**
     * Must run after initView, because the list callback writes into couponsListAdapter and
     * coupons_count_text.
     */
    private void initData()
    {
        helper = new HttpHelper(this);
        getCouponsList();
    }

    /**
     * The URL is Urls.COUPONS_LIST formatted with Urls.UserId, and the request body is null. The
     * rotate dialog shown here is hidden in both the success and the error callback.
     */
    private void getCouponsList()
    {
        showRotateDialog();
        Log.i("coupons", "==" + String.format(Urls.COUPONS_LIST, Urls.UserId));
        helper.setUrl(String.format(Urls.COUPONS_LIST, Urls.UserId));
        helper.post(null, CouponsResponse.class, new OnGetDataListener<CouponsResponse>()
        {

            @Override
            public void onGetData(CouponsResponse object)
            {
                Log.e("==", "==" + object);
                // Only a success code updates the list. The count shown is the number of returned
                // rows, so three rows show 3 in red bold text through Html.fromHtml.
                if (object.error_code == YinweidaoApp.API_SUCCESS)
                {
                    
                    couponsListAdapter.onDataChange(object.data.rows);
                    coupons_count_text.setText(Html.fromHtml("您的有效优惠券共<font color='red'><b>" + object.data.rows.size() + "</b></font>张"));
                }
                else
                {
                    showToast("没有数据", 1000);
                }
                hideRotateDialog();
            }

        }, new OnErrorListener()
        {
            
            @Override
            public void onError(int ajaxStatusCode, String error)
            {
                showToast("访问服务器失败", 1000);
                hideRotateDialog();
            }
        });
    }

    private void initView()
    {
        coupons_count_text = (TextView) findViewById(R.id.coupons_count_text);
        coupons_password = (EditText) findViewById(R.id.coupons_password);
        coupons_list = (ListView) findViewById(R.id.coupons_list);
        couponsListAdapter = new CouponsListAdapter(this);
        coupons_list.setAdapter(couponsListAdapter);
        findViewById(R.id.coupons_add_btn).setOnClickListener(this);
        findViewById(R.id.back_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.back_btn:
                finish();
                break;
            case R.id.coupons_add_btn:
                // An empty code is rejected here with a toast, and no request is sent.
                String pass = coupons_password.getText().toString();
                if (TextUtils.isEmpty(pass))
                {
                    Toast.makeText(getApplicationContext(), "密码不能为空", 1000).show();
                }
                else
                {
                    addCoupons(pass);
                }
                break;
            default:
                break;
        }
    }
    
    /**
     * Uses ProgressDialogUtil rather than the rotate dialog and dismisses it in both callbacks.
     * The request carries the user id as "userid" and the entered code as "sn".
     */
    private void addCoupons(String passWord)
    {
        ProgressDialogUtil.show("", CouponsActivity.this);
        helper.setUrl(Urls.COUPONS_RECHARGE);
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userid", Urls.UserId);
        params.put("sn", passWord);
        helper.post(params, BaseData.class, new OnGetDataListener<BaseData>()
        {
            @Override
            public void onGetData(BaseData object)
            {
                Log.e("==", "==" + object.error_code);
                if (object.error_code == YinweidaoApp.API_SUCCESS)
                {
                    // On success the list is fetched again, which shows its own rotate dialog; the
                    // progress dialog is dismissed right after.
                    getCouponsList();
                }
                else
                {
                    Toast.makeText(getApplicationContext(), "添加失败", 1000).show();
                }
                ProgressDialogUtil.dismiss();
            }
        }, new OnErrorListener()
        {

            @Override
            public void onError(int ajaxStatusCode, String error)
            {
                showToast("访问服务器失败", 1000);
                ProgressDialogUtil.dismiss();
            }
        });
    }
}
