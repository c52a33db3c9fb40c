// Stand-in for the JPush push SDK: nothing to register; a push arrives as the broadcast JPushReceiver listens for, with these names.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

	public static void setDebugMode(boolean debugMode) {
	}

	public static void setAlias(Context context, String alias, TagAliasCallback callback) {
	}

	/**
	 * init starts nothing in this stub, unlike JPush, which starts its push service here.
	 */
	public static void init(Context context) {
	}
}
