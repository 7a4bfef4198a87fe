/*
 * Two-button dialog without a title. Both buttons share one click handler, which picks the
 * listener by the view that was clicked. The handler reads the listeners at click time, so they
 * may be set after construction, and a button with no listener just closes the dialog.
 */
package com.cyvolio.crystalandroid.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.cyvolio.redcrystalandroid.R;

/**
 * 无标题双按钮对话框。按钮没有设监听时关闭对话框，设了则交给监听（监听自己决定是否关闭）。
 */
public class NoTitleTwoButtonDialog extends Dialog {

	private TextView tvDialogContent;
	private TextView btnDialogLeft;
	private TextView btnDialogRight;
	private DialogInterface.OnClickListener mLeftBtnListener;
	private DialogInterface.OnClickListener mRightBtnListener;

	public NoTitleTwoButtonDialog(Context context) {
		super(context);
		// The no-title feature has to be requested before setContentView, or the window rejects
		// it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_two_button);
		tvDialogContent = (TextView) findViewById(R.id.tvDialogContent);
		btnDialogLeft = (TextView) findViewById(R.id.btnDialogLeft);
		btnDialogRight = (TextView) findViewById(R.id.btnDialogRight);
		View.OnClickListener click = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean left = v == btnDialogLeft;
				DialogInterface.OnClickListener listener = left ? mLeftBtnListener : mRightBtnListener;
				if (listener != null) {
					// Left reports BUTTON_NEGATIVE and right reports BUTTON_POSITIVE, so a
					// listener shared by both buttons tells them apart by its which argument.
					listener.onClick(NoTitleTwoButtonDialog.this, left ? DialogInterface.BUTTON_NEGATIVE : DialogInterface.BUTTON_POSITIVE);
				} else {
					dismiss();
				}
			}
		};
		btnDialogLeft.setOnClickListener(click);
		btnDialogRight.setOnClickListener(click);
	}

	public void setContent(String content) {
		tvDialogContent.setText(content);
	}

	public void setLeftBtnStr(String str) {
		btnDialogLeft.setText(str);
	}

	public void setRightBtnStr(String str) {
		btnDialogRight.setText(str);
	}

	/**
	 * Once a listener is set, the left button no longer dismisses on its own; the listener must
	 * call dismiss if it wants the dialog closed.
	 */
	public void setLeftBtnListener(DialogInterface.OnClickListener listener) {
		mLeftBtnListener = listener;
	}

	public void setRightBtnListener(DialogInterface.OnClickListener listener) {
		mRightBtnListener = listener;
	}
}
