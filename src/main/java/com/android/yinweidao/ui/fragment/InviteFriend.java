/*
 * Collects a list of phone numbers to invite and hands it to a listener on commit. The add button
 * checks the typed number with StringUtil.isPhone and rejects numbers on the excluded list or
 * already listed. Any other number is appended to friends. The commit button passes that same list
 * to the listener set through setOnCommitInviteFriendsListener. PhoneNoListAdapter shares friends
 * by reference, and its row delete buttons remove entries from it directly. addExceptPhone and
 * clear change the same lists from outside.
 */
package com.android.yinweidao.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.yinweidao.R;
import com.android.yinweidao.util.ListUtil;
import com.android.yinweidao.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class InviteFriend extends BaseFragment {
	private EditText etPhoneNo = null;
	private Button btnAdd = null;
	private ListView list = null;
	private Button btnCommit = null;

	/**
	 * Created together with the adapter on the first onCreateView and kept after that. Until then
	 * it is null, so getInvitedFriends returns null.
	 */
	private List<String> friends = null;
	/**
	 * Holds numbers that may not be invited. addExceptPhone creates it on its first call.
	 */
	private List<String> exceptPhones = null;
	
	private OnCommitInviteFriendsListener lCommit = null;

	private PhoneNoListAdapter mAdapter = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = View.inflate(getActivity(), R.layout.invite_friend, null);
		etPhoneNo = (EditText) contentView.findViewById(R.id.et_invite_phone_no);
		btnAdd = (Button) contentView.findViewById(R.id.btn_add);
		list = (ListView) contentView.findViewById(R.id.list);
		btnCommit = (Button) contentView.findViewById(R.id.btn_commit);

		btnAdd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String phoneNo = getPhoneNo();
				if(StringUtil.isPhone(phoneNo)){
					// The excluded list is checked first, so a number that is both excluded and
					// already listed gets the self-phone tip, not the repeat tip.
					boolean ret = ListUtil.valueIndexOf(exceptPhones, phoneNo) != -1;
					if(ret){
						Toast.makeText(getActivity(), R.string.design_tips_dont_need_self_phone, Toast.LENGTH_LONG).show();
					}else {
						ret = ListUtil.valueIndexOf(friends, phoneNo) != -1;
						if(ret){
							Toast.makeText(getActivity(), R.string.design_tips_repeated_phone, Toast.LENGTH_LONG).show();
						}else {
							friends.add(phoneNo);
						}
					}
					// Any valid number clears the field, whether it was added or rejected. An
					// invalid number stays in the field so it can be corrected.
					clearPhoneNo();
					mAdapter.notifyDataSetChanged();
				}else{
					Toast.makeText(getActivity(), R.string.design_tips_wrong_phone_no, Toast.LENGTH_LONG).show();
				}
			}
		});
		
		btnCommit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(lCommit != null){
					// Passes the live list, not a copy, so later adds or deletes change what the
					// listener holds.
					lCommit.onCommitInviteFriends(friends);
				}
			}
		});
		
		// Only the first view creation builds the list and adapter. A recreated view reuses them,
		// so numbers already added survive.
		if(mAdapter == null){
			friends = new ArrayList<String>();
			mAdapter = new PhoneNoListAdapter(getActivity(), friends);
		}
		list.setAdapter(mAdapter);
		return contentView;
	}
	
	public void addExceptPhone(String phone){
		if(exceptPhones == null){
			exceptPhones = new ArrayList<String>();
		}
		// Duplicates are skipped, so adding the same number twice leaves one entry.
		if(-1 == ListUtil.valueIndexOf(exceptPhones, phone)){
			exceptPhones.add(phone);
		}
	}

	protected String getPhoneNo(){
		return etPhoneNo.getText().toString();
	}

	protected void clearPhoneNo(){
		etPhoneNo.setText("");
	}

	public List<String> getInvitedFriends(){
		return friends;
	}
	
	/**
	 * Empties the lists in place rather than replacing them, so the adapter stays bound to the
	 * same friends list.
	 */
	public void clear(){
		if(friends != null){
			friends.clear();
		}
		if(exceptPhones != null){
			exceptPhones.clear();
		}
		if(mAdapter != null){
			mAdapter.notifyDataSetChanged();
		}
	}
	
	public void setOnCommitInviteFriendsListener(OnCommitInviteFriendsListener l){
		lCommit = l;
	}

	public static interface OnCommitInviteFriendsListener{
		public void onCommitInviteFriends(List<String> friends);
	}
	protected static class PhoneNoListAdapter extends BaseAdapter{
		private Context mContext = null;
		public PhoneNoListAdapter(Context context, List<String> data){
			mContext = context;
			mData = data;
		}
		List<String> mData = null;
		@Override
		public int getCount() {
			return mData == null ? 0 : mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				convertView = View.inflate(mContext, R.layout.item_invited_phone_no, null);
				ViewHolder holder = new ViewHolder();
				holder.tvPhoneNo = (TextView) convertView.findViewById(R.id.tv_phone_no);
				holder.btnDelete = (Button) convertView.findViewById(R.id.btn_delete);
				// The holder is stored under a tag key, which leaves the delete button's plain tag
				// free for the row position.
				convertView.setTag(R.id.tag_id_holder, holder);
			}
			ViewHolder holder = (ViewHolder) convertView.getTag(R.id.tag_id_holder);
			String phoneNo = (String) getItem(position);
			holder.tvPhoneNo.setText(phoneNo);
			// The position is read back when the button is clicked. For example, deleting row 1 of
			// [a, b, c] removes b and redraws the list as [a, c].
			holder.btnDelete.setTag(Integer.valueOf(position));
			holder.btnDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Integer pos = (Integer) v.getTag();
					mData.remove(pos.intValue());
					notifyDataSetChanged();
				}
			});
			return convertView;
		}
		public static class ViewHolder{
			public TextView tvPhoneNo = null;
			public Button btnDelete = null;
		}
	}
}
