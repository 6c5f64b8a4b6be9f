/*
 * Shows a pull-to-refresh list of calendar templates and opens the design-mode chooser for the one
 * picked. onCreate sets up the title bar, creates the list fragment, lets initController configure
 * a paging controller and bind it to the fragment, then puts the fragment into the container. The
 * controller requests pages with the parameters built here and fills the adapter built here; row
 * clicks and each row's design button both lead to designCalendar.
 */
package com.android.yinweidao.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.yinweidao.R;
import com.android.yinweidao.http.OnErrorListener;
import com.android.yinweidao.http.data.LITemplate;
import com.android.yinweidao.http.data.TemplateList;
import com.android.yinweidao.ui.fragment.FragmentPullToRefreshAdapterViewBase;
import com.android.yinweidao.ui.fragment.FragmentPullToRefreshListView;
import com.android.yinweidao.ui.fragment.controller.AdapterProxy;
import com.android.yinweidao.ui.fragment.controller.FragmentPullToRefreshAbsListViewController;
import com.android.yinweidao.ui.fragment.controller.PageParameterProxy;
import com.android.yinweidao.ui.widget.GuideBar;
import com.android.yinweidao.util.ListUtil;
import com.android.yinweidao.util.PhoneUtil;
import com.androidquery.AQuery;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.HashMap;
import java.util.List;

public class ActivityCalendarTemplateList extends BaseFragmentActivity {
	
	private GuideBar guide = null;
	
	private FragmentManager fm = null;
	private FragmentTransaction ft = null;
	
	private static final String TAG_TEMPLATE_LIST = "template_list";
	private FragmentPullToRefreshListView fList = null;
	/**
	 * Typed by view, row and page-response classes; initController creates it, and the item-click
	 * handler reads rows back through it.
	 */
	private FragmentPullToRefreshAbsListViewController<ListView,LITemplate,TemplateList> ctrl = null;
	/**
	 * Created on the first createAdapter call and returned unchanged on later calls.
	 */
	private TemplateListAdapter mAdapter = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_fragment_container);
		
		fm = this.getSupportFragmentManager();
		
		guide = (GuideBar)findViewById(R.id.guide_bar);
		
		guide.setOnLeftViewClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				returnBack();
			}
			
		});

		guide.setCenterText(R.string.guide_bar_label_template_list);
		
		fList = new FragmentPullToRefreshListView();
		// The controller is configured and bound to the fragment before the fragment is added to
		// the container.
		initController(fList);
		
		ft = fm.beginTransaction();
		ft.replace(R.id.f_container, fList,TAG_TEMPLATE_LIST);
		
		// commitAllowingStateLoss lets the commit go through even after the activity state has
		// been saved, accepting that the change can be lost on a later restore.
		ft.commitAllowingStateLoss();
		
	}
	
	private void initController(final FragmentPullToRefreshAdapterViewBase<ListView> f){
		
		// Rows are split by a divider in the content colour, with its height from resources; the
		// casts expect f to be the list fragment, which is what onCreate passes.
		int dividerHeight = getResources().getDimensionPixelOffset(R.dimen.template_list_divider_height);
		ColorDrawable cd = new ColorDrawable(getResources().getColor(R.color.main_content_color));
		((FragmentPullToRefreshListView)f).setDividerLineVisible(true);
		((FragmentPullToRefreshListView)f).setDivider(cd, dividerHeight);
		
		
		int pageSize = getResources().getInteger(R.integer.default_list_page_size);
		// Only pull-from-end is enabled, both in the constructor and by the setMode call below;
		// the page size comes from a shared integer resource.
		ctrl = new FragmentPullToRefreshAbsListViewController<ListView,LITemplate,TemplateList>(PullToRefreshBase.Mode.PULL_FROM_END,TemplateList.class,this,pageSize);
		ctrl.setUrl(getResString(R.string.api_address));
		ctrl.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		ctrl.enableLastVisibleItemLoadMore(false);
		

		// Refresh and next-page failures both show the same long network-error toast, and the
		// status code and message are not used.
		ctrl.setOnRefreshErrorListener(new OnErrorListener(){

			@Override
			public void onError(int ajaxStatusCode, String error) {
				showToast(R.string.tips_network_error, Toast.LENGTH_LONG);
				
			}
			
		});
		
		ctrl.setOnGetNextPageErrorListener(new OnErrorListener(){

			@Override
			public void onError(int ajaxStatusCode, String error) {
				showToast(R.string.tips_network_error, Toast.LENGTH_LONG);
				
			}
			
			
		});
		 
		ctrl.setPageParameterProxy(new PageParameterProxy(){

			@Override
			public HashMap<String, Object> createPageParameters(int page,
					int pageSize) {
				// Each page request carries the redirect entry, the calendar template type, and
				// the page number and size that the controller passes in; all keys and fixed
				// values come from string resources.
				HashMap<String,Object> params = new HashMap<String, Object>();
				
			
				params.put(getResString(R.string.api_param_redirect), getResString(R.string.api_entry_template_list));
				params.put(getResString(R.string.api_param_template_type), getResString(R.string.api_const_template_type_calendar));
				params.put(getResString(R.string.api_param_page), page);
				params.put(getResString(R.string.api_param_pagesize), pageSize);
				
				return params;
			}
			
			
		});
		
		ctrl.setAdapterProxy(new AdapterProxy<LITemplate>(){

			@Override
			public BaseAdapter createAdapter(Context context, List<LITemplate> data) {
				// Later calls return this first adapter and ignore their data argument, so the
				// adapter keeps the list it was first given.
				if(mAdapter==null){
					mAdapter = new TemplateListAdapter(context,data);
				}
				return mAdapter;
			}
			
		});
		
		ctrl.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				LITemplate item = ctrl.getItem(position);
				designCalendar(ActivityCalendarTemplateList.this, item);
			}
			
		});
		
		ctrl.bindFragmentPullToRefreshView(f);
		// The first page is requested as soon as binding is done, without waiting for a user pull.
		ctrl.manualRefresh();
	}
	
	private void designCalendar(Context context,LITemplate item){
		//到选择设计方式页
		Intent it = new Intent(this,ActivityChooseDesignMode.class);
		Bundle b = new Bundle();
		// The chooser receives only the template id, under the key "tid".
		b.putString("tid", item.id);
		it.putExtras(b);
		startActivity(it);			
	}
	
	public class TemplateListAdapter extends BaseAdapter{

		private Context context = null;
		private List<LITemplate> data = null;
		private int width = 0;
		private int height = 0;
		
		private String server;
		
		public TemplateListAdapter(Context context,List<LITemplate> data){
			super();
			this.context = context;
			this.data = data;
			server = context.getString(R.string.server);
			// The image width is the screen width minus padding on both sides; the height keeps
			// the calendar ratio, e.g. width 1000 with ratio 4:3 gives 1000×3/4 = 750, truncated
			// to int only after the division.
			width = PhoneUtil.getWidth(context) - context.getResources().getDimensionPixelOffset(R.dimen.common_page_padding)*2;
			int w = context.getResources().getInteger(R.integer.ratio_calendar_width);
			int h = context.getResources().getInteger(R.integer.ratio_calendar_height);
			height = (int)((double)width*h/w);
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
			
			ViewHolder holder = null;
			// Views are inflated and sized only when no recycled view is offered; a recycled row
			// already carries its holder and its fixed image size.
			if(convertView==null){
				convertView = View.inflate(context, R.layout.item_template, null);
				holder = new ViewHolder();
				holder.ivTemplate = (ImageView)convertView.findViewById(R.id.iv_template);
				ViewGroup.LayoutParams lp = holder.ivTemplate.getLayoutParams();
				lp.width = width;
				lp.height = height;
				holder.ivTemplate.setLayoutParams(lp);
				
				holder.tvTemplateName = (TextView)convertView.findViewById(R.id.tv_template_name);
				holder.tvTemplateType = (TextView)convertView.findViewById(R.id.tv_template_type);
				holder.tvTemplateInfo = (TextView)convertView.findViewById(R.id.tv_template_info);
				holder.btnDesign = (Button)convertView.findViewById(R.id.btn_design);
				
				convertView.setTag(R.id.tag_id_holder, holder);
			}
			
			holder = (ViewHolder)convertView.getTag(R.id.tag_id_holder);
			final LITemplate item = (LITemplate)getItem(position);
			
			holder.tvTemplateName.setText(item.name);
			holder.tvTemplateType.setText(item.type);
			
			holder.tvTemplateInfo.setText(item.info);
			
			// A new listener is set on every bind, so a recycled button always refers to the item
			// shown now.
			holder.btnDesign.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					designCalendar(context, item);
				}
				
			});
		
			
			AQuery aq = new AQuery(convertView);
			
			// The URL is the server string followed by the item's image path; AQuery skips the
			// memory cache, uses the file cache, scales to the card width and has no fallback
			// image.
			aq.id(holder.ivTemplate).image(server+item.image, false, true, width, 0);
			
			return convertView;
		}
		
		public class ViewHolder{
			public ImageView ivTemplate;
			public TextView tvTemplateName;
			public TextView tvTemplateType;

			public TextView tvTemplateInfo;
			public Button btnDesign;
		}
		
	}

}
