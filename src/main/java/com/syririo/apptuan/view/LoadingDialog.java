/*
 * Wraps Dialog with the loadingdialog layout; touches outside do not close it, while the default
 * cancelable setting still lets the back key close it.
 */
package com.syririo.apptuan.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.t0818.app.R;

/** Modal spinner with a message ("正在加载..." until setText/setTitle change it). */
public class LoadingDialog extends Dialog {
	private TextView text;

	public LoadingDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.loadingdialog);
		setCanceledOnTouchOutside(false);
		// text must be looked up after setContentView, or findViewById would find nothing.
		text = (TextView) findViewById(R.id.loadingdialog_text);
	}

	public void setText(String s) {
		text.setText(s);
	}

	/** The dialog has no title bar, so the title is shown as the message. */
	@Override
	public void setTitle(CharSequence title) {
		text.setText(title);
	}
}
