// Stand-in for ShareSDK: a platform account; authorization is kept in SharedPreferences, authorize and share report onComplete on the main thread; the last post is kept in shared.
package cn.sharesdk.framework;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class Platform {
	public static final int SHARE_WEBPAGE = 4;
	private static final int ACTION_AUTHORIZING = 1, ACTION_SHARE = 9;
	private final SharedPreferences prefs;
	private final String name;
	private PlatformActionListener listener;
	/** The last post that a share made, for a run to read. */
	public static ShareParams shared;

	Platform(Context context, String name) {
		prefs = context.getSharedPreferences("sharesdk", Context.MODE_PRIVATE);
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void SSOSetting(boolean disabled) {
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public boolean isValid() {
		return prefs.getBoolean(name, false);
	}

	public void removeAccount() {
		prefs.edit().remove(name).commit();
	}

	/**
	 * Authorization succeeds at once with no login page in this stub, unlike ShareSDK, which
	 * authorizes through the platform's app or web page before onComplete.
	 */
	public void authorize() {
		report(ACTION_AUTHORIZING, new HashMap<String, Object>());
	}

	/**
	 * Nothing is sent to the platform; the params are only kept in shared and reported complete.
	 */
	public void share(ShareParams params) {
		report(ACTION_SHARE, params);
	}

	private void report(final int action, final HashMap<String, Object> res) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (action == ACTION_AUTHORIZING) {
					prefs.edit().putBoolean(name, true).commit();
				}
				if (action == ACTION_SHARE) {
					shared = (ShareParams) res;
				}
				if (listener != null) {
					listener.onComplete(Platform.this, action, res);
				}
			}
		});
	}

	public static class ShareParams extends HashMap<String, Object> {
		public void setTitle(String title) {
			put("title", title);
		}

		public void setComment(String comment) {
			put("comment", comment);
		}

		public void setText(String text) {
			put("text", text);
		}

		public void setShareType(int shareType) {
			put("shareType", shareType);
		}

		public void setUrl(String url) {
			put("url", url);
		}

		public void setExtInfo(String extInfo) {
			put("extInfo", extInfo);
		}

		public void setImageUrl(String imageUrl) {
			put("imageUrl", imageUrl);
		}
	}
}
