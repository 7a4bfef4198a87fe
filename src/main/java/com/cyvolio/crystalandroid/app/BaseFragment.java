/*
 * Base fragment that keeps its host activity from onAttach and looks views up in the page root
 * that subclasses set.
 */
package com.cyvolio.crystalandroid.app;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Toast;

public class BaseFragment extends Fragment {

	protected Activity mActivity;

	/**
	 * The page's root view; subclasses set it in onCreateView.
	 */
	protected View mPageRoot;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	protected View findViewById(int id) {
		// Calling this before onCreateView sets mPageRoot throws a NullPointerException.
		return mPageRoot.findViewById(id);
	}

	protected void showToast(String msg) {
		Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
	}
}
