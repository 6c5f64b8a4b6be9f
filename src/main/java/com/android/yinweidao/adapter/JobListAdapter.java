/*
 * Shows LIJob entries as image tiles with a name and a check icon, and lets the user toggle each
 * job in a selection list kept apart from the data. Each bind attaches a touch listener to the
 * check icon. On release, the listener flips the job in checkJobs, redraws, and posts message 0 to
 * the handler supplied by the owner. downTime is one field shared by all row listeners.
 */
package com.android.yinweidao.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.yinweidao.R;
import com.android.yinweidao.http.data.LIJob;
import com.android.yinweidao.util.ListUtil;
import com.android.yinweidao.util.PhoneUtil;
import com.android.yinweidao.util.StringUtil;
import com.androidquery.AQuery;

import java.util.ArrayList;
import java.util.List;

public class JobListAdapter extends BaseAdapter {

	private Context context = null;
	private List<LIJob> data = null;
	private LayoutInflater inflater;
	/**
	 * Selection kept separate from data, so it survives update and remove. Matching uses contains
	 * and remove, so LIJob.equals decides which entries count as the same job.
	 */
	private ArrayList<LIJob> checkJobs = new ArrayList<LIJob>();
	private Handler handler;
	/**
	 * Set on ACTION_DOWN and read on ACTION_UP by whichever row's listener gets the event.
	 */
	private long downTime;

	public JobListAdapter(Context context, List<LIJob> data, Handler handler) {
		this.context = context;
		this.data = data;
		this.handler = handler;
		this.inflater = LayoutInflater.from(context);
	}

	public void update(List<LIJob> data) {
		this.data = data;
		this.notifyDataSetChanged();
	}

	public void add(List<LIJob> data) {
		this.data.addAll(data);
		this.notifyDataSetChanged();
	}
	
	/**
	 * Removes by index from the held list only; if that job is in checkJobs, it stays there.
	 */
	public void remove(int position) {
		this.data.remove(position);
		this.notifyDataSetChanged();
	}
	
	public List<LIJob> getData() {
		return data;
	}

	public int getCount() {
		return ListUtil.getSize(this.data);
	}
	
	/**
	 * Returns the live selection list, so changes made by the caller change what rows show as
	 * checked.
	 */
	public ArrayList<LIJob> getCheckJobs() {
		return this.checkJobs;
	}
	
	/**
	 * No redraw follows, so the check icon updates only when the row is next bound.
	 */
	public void addCheckJobs(LIJob Job) {
		this.checkJobs.add(Job);
	}
	
	public void removeCheckJobs(LIJob Job) {
		this.checkJobs.remove(Job);
	}
	
	public Object getItem(int position) {
		return this.data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View v, ViewGroup parent) {
		// recycle the view
		AQuery aQuery;
		if (null == v) {
			v = inflater.inflate(R.layout.item_joblist, null);
			aQuery = new AQuery(v);
			v.setTag(aQuery);
		} else {
			aQuery = (AQuery) v.getTag();
		}
		
		// Tile width is half the screen minus 20dp, and the height keeps a 500:333 ratio. For
		// example, 1080px at 3x density gives 540-60=480 and 480*333/500=319, which is then passed
		// through px2dp.
		int width = PhoneUtil.getWidth(context) / 2 - PhoneUtil.dp2px(context, 20);
		int height = width * 333 / 500;
		aQuery.id(R.id.img_view).height(PhoneUtil.px2dp(context, height));
		// Uses the picture path when it is non-empty, and the URL field otherwise; either is
		// appended to the server string resource.
		if(!this.data.get(position).getFdPic().equals("")) {
			aQuery.id(R.id.job_img).image(StringUtil.getResString(context, R.string.server) + this.data.get(position).getFdPic());
		} else {
			aQuery.id(R.id.job_img).image(StringUtil.getResString(context, R.string.server) + this.data.get(position).getFdURL());
		}
		aQuery.id(R.id.job_name).text(this.data.get(position).getFdName());
		
		if(this.checkJobs.contains(this.data.get(position))) {
			aQuery.id(R.id.job_check).image(R.drawable.place_check);
		} else {
			aQuery.id(R.id.job_check).image(R.drawable.plack_uncheck);
		}
		
		ImageView btn = aQuery.id(R.id.job_check).getImageView();
		btn.setTag(position);
		// A fresh listener captures this bind's position, replacing the one left from the row's
		// previous use.
		btn.setOnTouchListener(new BtnOnTouchListener(position, aQuery));
		
		return v;
	}
	
	class BtnOnTouchListener implements View.OnTouchListener{
		int index;
		AQuery aQuery;
		
		public BtnOnTouchListener(int position, AQuery aQuery) {
			index = position;
			this.aQuery = aQuery;
		}

		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				downTime = System.currentTimeMillis();
			}
				break;
			case MotionEvent.ACTION_UP: {
				// Presses of 20 ms or less are ignored. A longer press removes the job if it is
				// selected or adds it if not, redraws every row, and sends what=0 to the handler.
				if ((System.currentTimeMillis() - downTime) > 20) {
					if(checkJobs.contains(data.get(index)))
						checkJobs.remove(data.get(index));
					else {
						checkJobs.add(data.get(index));
					}
					
					notifyDataSetChanged();
					
					handler.sendMessage(handler.obtainMessage(0));
				}
				break;
			}
			}
			// Returning true consumes every touch event, so the check image gets no click handling
			// of its own.
			return true;
		}
	
	}
}
