/*
 * Single-button notice dialog whose handler reads the listener at click time. showDialog builds,
 * fills and shows one in a single call, keeping the layout's button text and setting no listener,
 * so the button just dismisses it.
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
 * 单按钮提示框，只能由按钮关闭。按钮没有设监听时关闭对话框，设了则交给监听。
 */
public class XLOneButtonDialog extends Dialog {

	private TextView tvDialogContent;
	private TextView btnDialogOk;
	private DialogInterface.OnClickListener mBottomBtnListener;

	public XLOneButtonDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_one_button);
		// The back key and touches outside the dialog do not close it, so the button is the only
		// way out.
		setCancelable(false);
		tvDialogContent = (TextView) findViewById(R.id.tvDialogContent);
		btnDialogOk = (TextView) findViewById(R.id.btnDialogOk);
		btnDialogOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mBottomBtnListener != null) {
					// With a listener set, the dialog stays open unless that listener dismisses
					// it.
					mBottomBtnListener.onClick(XLOneButtonDialog.this, DialogInterface.BUTTON_POSITIVE);
				} else {
					dismiss();
				}
			}
		});
	}

	public void setContent(String content) {
		tvDialogContent.setText(content);
	}

	public void setBottomBtnStr(String str) {
		btnDialogOk.setText(str);
	}

	public void setBottomBtnListener(DialogInterface.OnClickListener listener) {
		mBottomBtnListener = listener;
	}

	public static void showDialog(Context context, String content) {
		XLOneButtonDialog dialog = new XLOneButtonDialog(context);
		dialog.setContent(content);
		dialog.show();
	}
}
