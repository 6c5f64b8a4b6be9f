/*
 * Home screen with an optional Umeng update check, a picture carousel, menu buttons and a payment
 * test button that sends an Alipay order. initView binds the views and sizes two layouts from the
 * screen width and a measured height. initData then posts to Urls.MAIN_TOP_IMAGE behind the
 * loading dialog and, when data comes back, fills the pager and starts auto-scrolling. A Runnable
 * on handler advances the pager every 4 seconds until a touch ends the chain; onTouch restarts it
 * and onDestroy removes it. onResume reads the login state to show the user icon and start push,
 * then refreshes the two badges.
 */
package com.android.yinweidao.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnPreDrawListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.yinweidao.R;
import com.android.yinweidao.adapter.MainViewPagerAdapter;
import com.android.yinweidao.alipay.AlipayUtil;
import com.android.yinweidao.alipay.PayResultInterface;
import com.android.yinweidao.alipay.Product;
import com.android.yinweidao.base.YinweidaoApp;
import com.android.yinweidao.constant.Urls;
import com.android.yinweidao.constant.UserInfo;
import com.android.yinweidao.http.HttpHelper;
import com.android.yinweidao.http.OnErrorListener;
import com.android.yinweidao.http.OnGetDataListener;
import com.android.yinweidao.http.data.MainTopImage;
import com.android.yinweidao.ui.push.Utils;
import com.android.yinweidao.ui.widget.indicator.IconPageIndicator;
import com.android.yinweidao.util.PhoneUtil;
import com.android.yinweidao.util.SharedPreferencesUtil;
import com.baidu.android.pushservice.PushConstants;
import com.baidu.android.pushservice.PushManager;
import com.umeng.update.UmengUpdateAgent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

public class CelendarMainActivity extends BaseActivity implements
		OnPageChangeListener, OnTouchListener ,OnClickListener{

	ViewPager main_viewpager;
	IconPageIndicator indicator;
	MainViewPagerAdapter adapter;
	/**
	 * handleMessage only logs; the carousel timer works through postDelayed and removeCallbacks,
	 * not through messages.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.e("index", "==");
		}
	};
	private final int TIMER_PER = 4000;
	// start far from zero so the looping pager can scroll in both directions
	int index = Integer.MAX_VALUE / 2;
	
	private Runnable runnable = new Runnable() {
		public void run() {
			// While a touch is active the runnable neither advances nor reposts itself, so the
			// chain ends and ACTION_UP must start it again through creatTimer.
			if (!isOnTouch) {
				main_viewpager.setCurrentItem(main_viewpager.getCurrentItem() + 1);
				handler.postDelayed(this, TIMER_PER);
			}
		}
	};
	View login_logo_btn;
	View invitation_layout;
	View ppt_layout;
	TextView my_pro_bage,my_advance_bage;
	View user_logo_btn;
	View invitation_btn;
	View my_pro_btn;
	View my_advance_btn;
	boolean isFirstSet=true;
	public static CelendarMainActivity instance = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.main_activity);
		
		// The update check runs unless the "appupdate" preference is false; when the preference is
		// unset it defaults to true.
		boolean isAppUpdate=SharedPreferencesUtil.getBoolean(getApplicationContext(), "appupdate", true);
		if(isAppUpdate){
			UmengUpdateAgent.update(this);
		}
		initView();
		initData();
		
		findViewById(R.id.zhifu).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AlipayUtil ali=new AlipayUtil(CelendarMainActivity.this);
				Product p=new Product();
				p.body="示例商店";
				p.subject="示例商店";
				p.price="0.01";
				// The trade number is whatever the user typed; the price is fixed at 0.01, and
				// both results are only shown in a toast.
				p.tradeno=((EditText)findViewById(R.id.tradeNo)).getText().toString();
				ali.pay(p, new PayResultInterface() {
					
					@Override
					public void onPaySuccess(String result) {
						Toast.makeText(getApplicationContext(), result, 1000).show();
					}
					
					@Override
					public void onPayFailed(String result) {
						Toast.makeText(getApplicationContext(), result, 1000).show();
					}
				});
			}
		});
	}
	
	/**
	 * Builds a 15-character order number from a MMddHHmmss timestamp followed by the first five
	 * characters of a random int, e.g. 0315143005 plus 1234567890 gives 031514300512345.
	 * substring(0, 15) needs the random part to supply at least five characters, and the minus
	 * sign of a negative value counts as one of them.
	 */
	private String getOutTradeNo() {
        SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss");
        Date date = new Date();
        String key = format.format(date);

        Random r = new Random();
        key = key + r.nextInt();
        key = key.substring(0, 15);
        Log.d("=======", "outTradeNo: " + key);
        return key;
    }
	
	private void initData() {
		// Each outcome of the request (empty data, data, or an error) ends in hideRotateDialog,
		// which pairs with this show.
		showRotateDialog();
		HttpHelper helper = new HttpHelper(this);
		helper.setUrl(Urls.MAIN_TOP_IMAGE);
		helper.post(null, MainTopImage.class, new OnGetDataListener<MainTopImage>() {
				@Override	public void onGetData(MainTopImage object) {
					Log.e("==",  "=="+object);
					// With no items the pager gets no adapter and the timer is never started.
					if(object.data.size() == 0)
						hideRotateDialog();
					else {
						adapter.onDataSetChange(object.data);
						main_viewpager.setAdapter(adapter);
						// Moves index up to the next multiple of the real item count, so the start
						// position is a multiple of that count and far from both ends. With 4
						// items, 1073741823 % 4 = 3, so index grows by 1 to 1073741824; if the
						// remainder is already zero, a whole count is added.
						index+=adapter.getRealCount()-index%adapter.getRealCount();
						indicator.setViewPager(main_viewpager);
						Log.e("index", "=="+index);
						indicator.setOnPageChangeListener(CelendarMainActivity.this);
						main_viewpager.setCurrentItem(index);
						creatTimer();
						main_viewpager.setVisibility(View.VISIBLE);
						hideRotateDialog();
					}
				}
			}, new OnErrorListener() {
				@Override	public void onError(int ajaxStatusCode, String error) {
					showToast("访问服务器失败", 1000);
					hideRotateDialog();
				}
			});
	}

	private void creatTimer() {
		handler.postDelayed(runnable, TIMER_PER);
	}

	private void initView() {
		my_advance_bage = (TextView) findViewById(R.id.my_advance_bage);
		my_pro_bage = (TextView) findViewById(R.id.my_pro_bage);
		main_viewpager = (ViewPager) findViewById(R.id.main_viewpager);
		indicator = (IconPageIndicator) findViewById(R.id.indicator);
		adapter = new MainViewPagerAdapter(CelendarMainActivity.this);
		login_logo_btn = findViewById(R.id.login_logo_btn);
		login_logo_btn.setOnClickListener(this);
		
		invitation_btn =  findViewById(R.id.invitation_btn);
		invitation_btn.setOnClickListener(this);
		my_pro_btn = findViewById(R.id.my_pro_btn);
		my_pro_btn.setOnClickListener(this);
		my_advance_btn = findViewById(R.id.my_advance_btn);
		my_advance_btn.setOnClickListener(this);
		
		user_logo_btn = findViewById(R.id.user_logo_btn);
		user_logo_btn.setOnClickListener(this);
		
		ppt_layout=findViewById(R.id.ppt_layout);
		LayoutParams lp = ppt_layout.getLayoutParams();
		// Sets the height to the width from PhoneUtil.getWidth * 9 / 16 for a 16:9 area, so a
		// width of 1080 gives 1080 * 9 / 16 = 607.
		ppt_layout.setLayoutParams(scaleByScreen(lp,16,9,0));
		Log.i("=======",lp.height+"");
		
		invitation_layout=findViewById(R.id.invitation_layout);
		ViewTreeObserver vto = invitation_layout.getViewTreeObserver();
		vto.addOnPreDrawListener(new OnPreDrawListener() {
				@Override	public boolean onPreDraw() {
					// Sizes are only known once the layout has been measured, so the resize
					// happens on the first pre-draw. The flag stops later passes, including the
					// relayout that the new params trigger, from resizing again.
					if (isFirstSet) {
						int height = invitation_layout.getMeasuredHeight();
						int width = invitation_layout.getMeasuredWidth();
						Log.i("=====", "height==" + height + "width==" + width);
						// The width becomes height * 560 / 400, so a measured height of 300 gives
						// 420, and the button gets a fifth of that height, 60.
						invitation_layout.setLayoutParams(scaleByScreen(invitation_layout.getLayoutParams(),560,400,height,0));
						LayoutParams lp=invitation_btn.getLayoutParams();
						lp.height=height/5;
						invitation_btn.setLayoutParams(lp);
						Log.i("=====","height==" + invitation_layout.getLayoutParams().height+ "width==" + invitation_layout.getLayoutParams().width);
						isFirstSet = false;
					}
					return true;
				}
			});
	}

	/**
	 * Multiplying before dividing keeps the ratio, because resH / resW on its own is 9 / 16 = 0 in
	 * integer math.
	 */
	private LayoutParams scaleByScreen(LayoutParams lp, int resW, int resH, int margin) {
		lp.height = (PhoneUtil.getWidth(this) - margin) * resH / resW;
		return lp;
	}
	private LayoutParams scaleByScreen(LayoutParams lp, int resW, int resH,int realH,int margin) {
		lp.width = (realH - margin) * resW / resH;
		return lp;
	}

	@Override
	protected void onResume() {
		super.onResume();
		UserInfo info=YinweidaoApp.getUserInfo();
		Log.e("==",  "=="+info);
		// Push starts again on every resume while the user is logged in. The icon URL is BASEURL,
		// a slash and the stored icon path, and the user id is copied into the shared Urls.UserId.
		if(info!=null&&info.isHasLogin()){
			//首页隐藏登录，显示头像
			initPush();
			user_logo_btn.setVisibility(View.VISIBLE);
			Log.i("===========", Urls.BASEURL+"/"+info.getIcon());
			aQuery.id(R.id.main_user_icon).image(Urls.BASEURL+"/"+info.getIcon());
			Urls.UserId = info.getId();
		}else{
			user_logo_btn.setVisibility(View.GONE);
		}
		// Runs on every resume, so a badge cleared in onClick is hidden when the user comes back.
		setBage();
	}

	private void initPush() {
		PushManager.startWork(getApplicationContext(),PushConstants.LOGIN_TYPE_API_KEY, Utils.getMetaValue(CelendarMainActivity.this, "api_key"));

	}

	public void setBage(){
		int count = SharedPreferencesUtil.getInt(this, "my_advance_bage");
		// A count of zero hides the badge; any other value, negatives included, is shown as its
		// number.
		if (count != 0) {
			my_advance_bage.setVisibility(View.VISIBLE);
			my_advance_bage.setText(count + "");
		} else {
			my_advance_bage.setVisibility(View.GONE);
		}
		count = SharedPreferencesUtil.getInt(this, "my_pro_bage");
		if (count != 0) {
			my_pro_bage.setVisibility(View.VISIBLE);
			my_pro_bage.setText(count + "");
		} else {
			my_pro_bage.setVisibility(View.GONE);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_logo_btn:
			Intent intent = new Intent(CelendarMainActivity.this,
					LoginActivity.class);
			startActivity(intent);
			break;
		case R.id.user_logo_btn:
			startActivity(new Intent(CelendarMainActivity.this,
					MySpaceActivity.class));
			break;
		case R.id.invitation_btn:
			startActivity(new Intent(CelendarMainActivity.this,ActivityCalendarTemplateList.class));
			break;
			case R.id.my_pro_btn:
			// The badge count is cleared before the login check, so a tap clears it even when the
			// tap leads to the login screen.
			SharedPreferencesUtil.putInt(this, "my_pro_bage", 0);
			if(YinweidaoApp.getUserInfo()!=null&&YinweidaoApp.getUserInfo().isHasLogin()){
			startActivity(new Intent(CelendarMainActivity.this,OrderManagerFragmentActivity.class));
			}else{
				Intent in=new Intent(CelendarMainActivity.this,LoginActivity.class);
				startActivity(in);
			}
			break;
		case R.id.my_advance_btn:
			SharedPreferencesUtil.putInt(this, "my_advance_bage", 0);
			if(YinweidaoApp.getUserInfo()!=null&&YinweidaoApp.getUserInfo().isHasLogin()){
				startActivity(new Intent(CelendarMainActivity.this,PopularizeDeductActivity.class));
			}else{
				Intent in=new Intent(CelendarMainActivity.this,LoginActivity.class);
				startActivity(in);
			}
			break;
		}
	}
	@Override
	public void onPageScrollStateChanged(int state) {
	}
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}
	@Override
	public void onPageSelected(int position) {
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
		// Removes the pending scroll step so that it cannot run after the activity is destroyed.
		cancelTimer();
	}

	long start = 0;
	boolean isOnTouch = false;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			start = System.currentTimeMillis();
			// fall through: a press also stops the auto scroll
		case MotionEvent.ACTION_MOVE:
			cancelTimer();
			isOnTouch = true;
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			creatTimer();
			isOnTouch = false;
			break;
		default:
			break;
		}
		// Returning false leaves the event unconsumed, so the touched view still handles it as
		// well.
		return false;
	}

	private void cancelTimer() {
		handler.removeCallbacks(runnable);
	}

}
