/*
 * Shows the activity_ushop_info layout and adds no behaviour of its own.
 */
package com.t0818.app;

import android.app.Activity;
import android.os.Bundle;

public class UShopInfoActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ushop_info);
	}

}
