/*
 * The number is appended to "tel:" as given. FLAG_ACTIVITY_NEW_TASK lets a non-Activity context
 * start the dialer.
 */
package com.syririo.apptuan.manage;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class TelManager {
	/** Opens the dialer with the number filled in; the user places the call. */
	public static void dial(String number, Context context) {
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
