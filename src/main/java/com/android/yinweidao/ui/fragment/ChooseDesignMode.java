/*
 * Offers three design modes as clickable views. A click reports that view's resource id through
 * OnCommitChooseDesignModeListener. The tips panel follows the showTips flag, which can be set
 * before or after the view exists, and tapping the panel hides it.
 */
package com.android.yinweidao.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.android.yinweidao.R;

public class ChooseDesignMode extends BaseFragment {

	private View rlTips = null;
	private OnCommitChooseDesignModeListener lCommit = null;
	/**
	 * These constants equal the resource ids of the three clickable views, so the id given to the
	 * listener can be compared with them.
	 */
	public static final int MODE_ID_ALONE = R.id.rl_alone;
	public static final int MODE_ID_COLLABORATE_VISIBLE = R.id.rl_collaborate_visible;
	public static final int MODE_ID_COLLABORATE_INVISIBLE = R.id.rl_collaborate_invisible;
	private boolean showTips = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View contentView = View.inflate(getActivity(), R.layout.choose_design_mode, null);
    	
    	rlTips = contentView.findViewById(R.id.rl_container_tips);
    	View rlCollaborateVisible = contentView.findViewById(R.id.rl_collaborate_visible);
    	View rlCollaborateInvisible = contentView.findViewById(R.id.rl_collaborate_invisible);
    	View rlDesignAlone = contentView.findViewById(R.id.rl_alone);

    	// Applies a flag that showTips may have stored before this view existed.
    	if (showTips) {
    		rlTips.setVisibility(View.VISIBLE);
    	} else {
    		rlTips.setVisibility(View.GONE);
    	}
    	
    	rlTips.setOnClickListener(new OnClickListener() {
    		
    		@Override
    		public void onClick(View v) {
    			// Hides only this view and leaves the showTips flag set, so a recreated view shows
    			// the tips again when the flag is true.
    			v.setVisibility(View.GONE);
    		}
    	});
    	
    	// The clicked view's id is reported as the chosen mode (MODE_ID_*)
    	OnClickListener l = new OnClickListener() {
    		
    		@Override
    		public void onClick(View v) {
    			// lCommit is used without a null check, so the listener must be set before any
    			// mode is clicked.
    			lCommit.onCommitChooseDesignMode(v.getId());
    		}
    	};
    	
    	rlCollaborateVisible.setOnClickListener(l);
    	rlCollaborateInvisible.setOnClickListener(l);
    	rlDesignAlone.setOnClickListener(l);
    	
    	return contentView;
	}
	
	public void showTips(boolean show) {
		showTips = show;
		// Before onCreateView runs, rlTips is null and only the flag is stored.
		if (rlTips != null) {
			if (showTips) {
				rlTips.setVisibility(View.VISIBLE);
			} else {
				rlTips.setVisibility(View.GONE);
			}
		}
	}
	
	public void setOnCommitChooseDesignModeListener(OnCommitChooseDesignModeListener l) {
		lCommit = l;
	}
	
	public interface OnCommitChooseDesignModeListener {
		public void onCommitChooseDesignMode(int id);
	}
}
