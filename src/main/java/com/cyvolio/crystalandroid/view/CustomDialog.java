/*
 * A dialog that can only be made through Builder.create, which always applies the platform's
 * full-screen, translucent, title-less theme with the builder's context.
 */
package com.cyvolio.crystalandroid.view;

import android.app.Dialog;
import android.content.Context;

/**
 * 全屏透明、无标题的对话框（游戏中的全屏网页窗口），内容由调用方通过 getWindow().setContentView 设置。
 */
public class CustomDialog extends Dialog {

	private CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;

		public Builder(Context context) {
			this.context = context;
		}

		public CustomDialog create() {
			return new CustomDialog(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		}
	}
}
