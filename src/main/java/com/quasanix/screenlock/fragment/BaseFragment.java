/*
 * Caches the hosting activity, its application context, the application object and the server
 * object from it, for subclasses to use. Subclasses call super.onCreateView first, then inflate
 * and return their own view.
 */
package com.quasanix.screenlock.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quasanix.screenlock.server.ServerImpl;
import com.quasanix.screenlock.widget.MyApplication;

public class BaseFragment extends Fragment {
	protected View mParentView;

	protected FragmentActivity activity;	//上下文对象
	protected Context context;
	protected MyApplication application;
	protected ServerImpl serverImpl;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The fields are filled on the first call only; later calls keep these references.
		if(activity==null){
			activity = getActivity();
			context = activity.getApplicationContext();
			application = (MyApplication) activity.getApplication();
			serverImpl = application.getServerImpl();
		}
		
		// Returns null, so each subclass must return its own view.
		return null;
	}

}
