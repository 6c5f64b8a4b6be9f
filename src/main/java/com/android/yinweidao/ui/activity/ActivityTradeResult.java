/*
 * Shows the outcome of a trade: onCreate reads order number, paid sum, title and body text from
 * the intent, puts the title and a home icon on the guide bar, hands the rest to a TradeResult
 * fragment and places it in f_container. The left bar button opens CelendarMainActivity and
 * finishes this screen instead of going back.
 */
package com.android.yinweidao.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.android.yinweidao.R;
import com.android.yinweidao.ui.fragment.TradeResult;
import com.android.yinweidao.ui.widget.GuideBar;

public class ActivityTradeResult extends BaseFragmentActivity
{
	/**
	 * Keys filled by the launcher, such as ActivityPayForOrder.goToPaySuccess; the sum is read
	 * with getDouble, so a missing sum reads as 0.
	 */
	public static final String PARAM_TAG_ORDER_ID = "order_no";
	public static final String PARAM_TAG_PAY_SUM = "pay_sum";
	public static final String PARAM_TAG_TITLE = "title";
	public static final String PARAM_TAG_CONTENT_TEXT = "text";
	
	private static final String TAG_TRADE_RESULT = "trade_result";
	private FragmentManager fm = null;
	private GuideBar guide = null;
	private TradeResult fResult = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		fm = getSupportFragmentManager();
		
		Bundle b = getIntent().getExtras();
		String orderId = b.getString(PARAM_TAG_ORDER_ID);
		double paySum = b.getDouble(PARAM_TAG_PAY_SUM);
		String title = b.getString(PARAM_TAG_TITLE);
		String text = b.getString(PARAM_TAG_CONTENT_TEXT);
		
		setContentView(R.layout.activity_common_fragment_container);
		
		guide = (GuideBar) findViewById(R.id.guide_bar);
		guide.setOnLeftViewClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Intent it = new Intent(ActivityTradeResult.this, CelendarMainActivity.class);
				startActivity(it);
				finish();
			}
		});
		guide.setLeftIcon(R.drawable.btn_home);
		guide.setCenterText(title);
		
		if(null == fResult)
		{
			fResult = new TradeResult();
		}
		
		fResult.setOrderId(orderId);
		fResult.setPaySum(paySum);
		fResult.setText(text);
		
		// commitAllowingStateLoss lets the commit proceed even if the activity's state was already
		// saved.
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.f_container, fResult, TAG_TRADE_RESULT);
		ft.commitAllowingStateLoss();
	}

}
