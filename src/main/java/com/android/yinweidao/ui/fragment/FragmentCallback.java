/*
 * Groups single-method callback interfaces, one for each lifecycle step: attach, create, activity
 * created, start, resume, pause, stop, view destruction, destruction and detach. One more
 * interface is for a fragment asking to be closed. The outer class holds no state; it only
 * namespaces the interfaces, so each step can be implemented separately.
 */
package com.android.yinweidao.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

public class FragmentCallback {

     /**
      * Receives the fragment that asks to be closed, so one listener can serve several fragments.
      */
     public interface OnRequestCloseListener {
          public void onRequestClose(Fragment fragment);
     }
     public interface OnAttachCallback{
          public void onAttach(Activity activity);
     }
     public interface OnDetachCallback{
          public void onDetach();
     }
     public interface OnCreateCallback{
          public void onCreate(Bundle savedInstanceState);
     }
     public interface OnDestroyCallback{
          public void onDestroy();
     }
     public interface OnStartCallback{
          public void onStart();
     }
     public interface OnStopCallback{
          public void onStop();
     }
     public interface OnResumeCallback{
          public void onResume();
     }
     public interface OnPauseCallback{
          public void onPause();
     }
     public interface OnActivityCreatedCallback{
          public void onActivityCreated(Bundle savedInstanceState);
     }
     public interface OnDestroyViewCallback{
          public void onDestroyView();
     }
}
