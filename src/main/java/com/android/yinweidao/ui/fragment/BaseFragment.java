/*
 * Base fragment whose lifecycle overrides each call super and then an optional callback set
 * through the setters, so outside code can follow the lifecycle without subclassing. onCreate
 * creates a Handler, a list of posted runnables and a RotateDialog. post and postDelayed record
 * their runnables so that onDestroyView can remove every pending one. All handler-based methods
 * and the dialog helpers need onCreate to have run first, because until then handler and dialog
 * are null.
 */
package com.android.yinweidao.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Instrumentation;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.Toast;

import com.android.yinweidao.R;
import com.android.yinweidao.ui.widget.RotateDialog;

import java.util.ArrayList;
import java.util.List;

public class BaseFragment extends Fragment {
	
	protected RotateDialog dialog;
	/**
	 * Every handler wrapper locks on this object, so it must exist, which it does only once
	 * onCreate has run.
	 */
	private Handler handler = null;
	/**
	 * Filled by post and postDelayed; emptied in onDestroyView.
	 */
	private List<Runnable> uiTasks = null;
	
	private FragmentCallback.OnAttachCallback cbAttach = null;
	private FragmentCallback.OnCreateCallback cbCreate = null;
	private FragmentCallback.OnActivityCreatedCallback cbActivityCreated = null;
	private FragmentCallback.OnStartCallback cbStart = null;
	private FragmentCallback.OnResumeCallback cbResume = null;
	private FragmentCallback.OnPauseCallback cbPause = null;
	private FragmentCallback.OnStopCallback cbStop = null;
	private FragmentCallback.OnDestroyViewCallback cbDestroyView = null;
	private FragmentCallback.OnDestroyCallback cbDestroy = null;
	private FragmentCallback.OnDetachCallback cbDetach = null;
	private FragmentCallback.OnRequestCloseListener request = null;

	public void setOnAttachCallback(FragmentCallback.OnAttachCallback cb) {
		this.cbAttach = cb;
	}
	
	public void setOnCreateCallback(FragmentCallback.OnCreateCallback cb) {
		this.cbCreate = cb;
	}
	
	public void setOnActivityCreatedCallback(FragmentCallback.OnActivityCreatedCallback cb) {
		this.cbActivityCreated = cb;
	}
	
	public void setOnStartCallback(FragmentCallback.OnStartCallback cb) {
		this.cbStart = cb;
	}
	
	public void setOnResumeCallback(FragmentCallback.OnResumeCallback cb) {
		this.cbResume = cb;
	}
	
	public void setOnPauseCallback(FragmentCallback.OnPauseCallback cb) {
		this.cbPause = cb;
	}
	
	public void setOnStopCallback(FragmentCallback.OnStopCallback cb) {
		this.cbStop = cb;
	}
	
	public void setOnDestroyViewCallback(FragmentCallback.OnDestroyViewCallback cb) {
		this.cbDestroyView = cb;
	}
	
	public void setOnDestroyCallback(FragmentCallback.OnDestroyCallback cb) {
		this.cbDestroy = cb;
	}
	
	public void setOnDetachCallback(FragmentCallback.OnDetachCallback cb) {
		this.cbDetach = cb;
	}
	
	public void setOnRequestCloseListener(FragmentCallback.OnRequestCloseListener l) {
		this.request = l;
	}
	
	public void requestClose() {
		// Does nothing when no close listener is set.
		if (this.request != null) {
			this.request.onRequestClose(this);
		}
	}
	
	public void sendBackKey() {
		final Instrumentation in = new Instrumentation();
		// Instrumentation's sync key methods cannot run on the main thread, so the Back key down
		// and up are sent from a new thread.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				in.sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);
			}
		}).start();
	}
	
	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
		if (this.cbAttach != null) {
			this.cbAttach.onAttach(activity);
		}
    }
	
    @SuppressLint("HandlerLeak")
	@Override
	public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	// The no-argument Handler binds to the looper of the thread running onCreate.
    	handler = new Handler() {
    		@Override
    		public void handleMessage(Message msg) {
    			super.handleMessage(msg);
    		}
    	};
    	uiTasks = new ArrayList<Runnable>();
		if (this.cbCreate != null) {
			this.cbCreate.onCreate(savedInstanceState);
		}
		
		// getActivity() is available here because attach always comes before create.
		dialog = new RotateDialog(getActivity(), R.style.RotateDialog);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
		if (this.cbActivityCreated != null) {
			this.cbActivityCreated.onActivityCreated(savedInstanceState);
		}
    }
    
    @Override
    public void onStart() {
        super.onStart();
		if (this.cbStart != null) {
			this.cbStart.onStart();
		}
    }
    
    @Override
    public void onResume() {
    	super.onResume();
		if (this.cbResume != null) {
			this.cbResume.onResume();
		}
    }
    
    @Override
    public void onPause() {
        super.onPause();
		if (this.cbPause != null) {
			this.cbPause.onPause();
		}
    }
    
    @Override
    public void onStop() {
        super.onStop();
		if (this.cbStop != null) {
			this.cbStop.onStop();
		}
    }
    
    @Override
    public void onDestroyView() {
    	super.onDestroyView();
    	
    	// Removes pending runnables so posted work does not run after the view is gone; messages
    	// sent with the sendMessage methods are not removed.
    	synchronized(handler) {
    		for (Runnable r : uiTasks) {
    			if (r != null) {
    				handler.removeCallbacks(r);
    			}
    		}
    		uiTasks.clear();
    	}
		if (this.cbDestroyView != null) {
			this.cbDestroyView.onDestroyView();
		}
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
		if (this.cbDestroy != null) {
			this.cbDestroy.onDestroy();
		}
    }
    
    @Override
    public void onDetach() {
        super.onDetach();
		if (this.cbDetach != null) {
			this.cbDetach.onDetach();
		}
    }
    
    public void post(Runnable r) {
    	synchronized(handler) {
    		// Recorded so onDestroyView can cancel it; removeCallbacks cancels the post but leaves
    		// the runnable in uiTasks until onDestroyView clears it.
    		uiTasks.add(r);
    		handler.post(r);
    	}
    }
    
    public void postDelayed(Runnable r, long millis) {
    	synchronized(handler) {
    		uiTasks.add(r);
    		handler.postDelayed(r, millis);
    	}
    }
    
    public void removeCallbacks(Runnable r) {
    	synchronized(handler) {
    		handler.removeCallbacks(r);
    	}
    }
    
    public void sendEmptyMessage(int what) {
    	synchronized(handler) {
    		handler.sendEmptyMessage(what);
    	}
    }
    
    public void sendEmptyMessageDelayed(int what, int millis) {
    	synchronized(handler) {
    		handler.sendEmptyMessageDelayed(what, millis);
    	}
    }
    
    public void sendMessage(Message msg) {
    	synchronized(handler) {
    		handler.sendMessage(msg);
    	}
    }
    
    public void sendMessage(Message msg, int millis) {
    	synchronized(handler) {
    		handler.sendMessageDelayed(msg, millis);
    	}
    }
    
    protected void handleMessage(Message msg) {
    	synchronized(handler) {
    		handler.handleMessage(msg);
    	}
    }
    
    public Handler getHandler() {
    	return handler;
    }

	protected void showRotateDialog() {
		dialog.show();
	}

	protected void hideRotateDialog() {
		dialog.dismiss();
	}
	
	protected String getResString(int res) {
		// Returns an empty string while detached instead of reading resources.
		return getActivity() != null ? getResources().getString(res) : "";
	}
	
	protected int getResInt(int res) {
		return getResources().getInteger(res);
	}
	
	protected void showToast(int text, int duration) {
    	// The toast is skipped when the fragment is not attached.
    	if (getActivity() != null) {
    		Toast.makeText(getActivity(), text, duration).show();
    	}
	}
	
	protected void showToast(String text, int duration) {
    	if (getActivity() != null) {
    		Toast.makeText(getActivity(), text, duration).show();
    	}
	}
}
