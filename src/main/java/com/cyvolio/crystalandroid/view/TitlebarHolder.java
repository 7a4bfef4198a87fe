/*
 * Finds the title bar's views once by id and keeps them in public fields for a screen to use.
 * Lookups search the whole subtree of the given root, so any view above the title bar works, and
 * the Activity form searches the whole window.
 */
package com.cyvolio.crystalandroid.view;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvolio.redcrystalandroid.R;

/**
 * 标题栏（layout titlebar）的各个控件。左右两块用页面点击处理里的 id（ll_setting_header_left、
 * iv_setting_header_left、tv_header_left、setting_header_finish）。
 */
public class TitlebarHolder {
	public View titleLayout;
	public View llHeaderLeft;
	public ImageView ivHeaderLeft;
	public TextView tvHeaderLeft;
	public TextView tvTitle;
	public View llHeaderMy;
	public ImageView ivHeader;
	public View llFinish;
	public TextView tvHeaderRight;

	public TitlebarHolder(Activity activity) {
		this(activity.getWindow().getDecorView());
	}

	/**
	 * root: the title bar or a view holding it.
	 */
	public TitlebarHolder(View root) {
		// An id missing from the tree leaves its field null. A view of a type other than the cast
		// fails at once with a ClassCastException.
		titleLayout = root.findViewById(R.id.titleLayout);
		llHeaderLeft = root.findViewById(R.id.ll_setting_header_left);
		ivHeaderLeft = (ImageView) root.findViewById(R.id.iv_setting_header_left);
		tvHeaderLeft = (TextView) root.findViewById(R.id.tv_header_left);
		tvTitle = (TextView) root.findViewById(R.id.tvTitle);
		llHeaderMy = root.findViewById(R.id.llHeaderMy);
		ivHeader = (ImageView) root.findViewById(R.id.ivHeader);
		llFinish = root.findViewById(R.id.setting_header_finish);
		tvHeaderRight = (TextView) root.findViewById(R.id.tvHeaderRight);
	}
}
