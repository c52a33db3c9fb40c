/*
 * Hosts the app's four-tab home screen. A row of tab layouts switches between four fragments held
 * in a list, and the active tab is drawn with its selected icon and green text. The second tab and
 * its icons depend on whether ContextData.domain contains a particular host string. On creation it
 * may start a background login from remembered credentials and sends MSG_LOGIN to the handler when
 * the attempt is done. Each resume checks the launching intent for a push payload, opens a list,
 * detail, search or shop screen from it, then strips the payload; back needs two presses within
 * two seconds to close.
 */
package com.t0818.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.syririo.apptuan.manage.ContextData;
import com.syririo.apptuan.manage.MD5;
import com.syririo.apptuan.manage.NetworkManage;
import com.syririo.apptuan.manage.SettingManager;
import com.syririo.apptuan.shop.ShopDetailAct;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class MainActivity extends FragmentActivity implements View.OnClickListener {
	private FragmentTransaction ftManager;
	/**
	 * Tab fragments in tab order (layout 1 to 4); positions here are the values passed to
	 * changeFragment and stored in currentIndex.
	 */
	private List<Fragment> fragments = new ArrayList<Fragment>();
	/**0-tuan, 1-U, 2-my, 3-more*/
	private int currentIndex = 0;
	/**
	 * Time of the last back press that showed the exit toast; it starts at 0, so the first press
	 * always toasts.
	 */
	private long exitTime;
	private ImageView main_tabimg1;
	private ImageView main_tabimg2;
	private ImageView main_tabimg3;
	private ImageView main_tabimg4;
	private TextView main_tabtext1;
	private TextView main_tabtext2;
	private TextView main_tabtext3;
	private TextView main_tabtext4;
	private NetworkManage networkManage;
	private SettingManager settingManager;
	private String user_name;
	private String password;
	/**
	 * Login form fields built in onCreate and read by the login thread.
	 */
	private List<NameValuePair> params;
	/**
	 * Set from the login thread with the result of httpLoginPost.
	 */
	private boolean loginState = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		initview();
		// Only the first tab's fragment is added here; the others are added the first time
		// changeFragment selects them.
		ftManager = getSupportFragmentManager().beginTransaction();
		fragments.add(new TabTuan());
		// The second slot holds TabU or TabShop depending on the domain; initview and onClick
		// repeat the same check so the second tab's icon matches the fragment in this slot.
		if(ContextData.domain.contains("www.partner.example")) {
			fragments.add(new TabU());
		}else {
			fragments.add(new TabShop());
		}
		fragments.add(new TabMy());
		fragments.add(new TabMore());
		ftManager.add(R.id.tab_content, fragments.get(0));
		ftManager.commit();
		networkManage = NetworkManage.getInstance();
		settingManager = SettingManager.getSingleton();
		// Auto-login runs only when the remember flag is set; otherwise no request is made.
		if(settingManager.getRemember(this)) {//自动登录
			params = new ArrayList<NameValuePair>();
			user_name = settingManager.getUse_name(this);
			long t = System.currentTimeMillis()/1000;// 密码摘要与参数 t 使用同一时间戳
			// Sends the MD5 of the stored password followed by the seconds value rather than the
			// password itself; e.g. stored "abc" with t=1000 is digested as "abc1000".
			password = MD5.MD5(settingManager.getPassword(this)+t);
			params.add(new BasicNameValuePair("user_name", user_name));
			params.add(new BasicNameValuePair("password", password));
			params.add(new BasicNameValuePair("t",String.valueOf(t)));
			// The plain stored password is captured as a final local so the thread can hand it to
			// NetworkManage after the request.
			final String cachePassword = settingManager.getPassword(MainActivity.this);
			Thread loginrun = new Thread(new Runnable() {
				@Override
				public void run() {
					// The network call runs off the main thread; the credentials are cached
					// whatever the result, and MSG_LOGIN tells the main thread the attempt
					// finished.
					loginState = NetworkManage.httpLoginPost(ContextData.LINK_LOGIN, params);
					NetworkManage.getInstance().setCachePassworde(cachePassword);
					NetworkManage.getInstance().setCacheUserName(user_name);
					handler.sendEmptyMessage(ContextData.MSG_LOGIN);
				}
			});
			loginrun.start();
		}
	}
	/**处理推送消息*/
	private void HandleNotify(){
		Bundle bundle;
		JSONObject jsonobject;
		// A missing extras bundle, a missing push extra or unparsable JSON throws here, and the
		// method returns without doing anything.
		try {
			bundle = getIntent().getExtras();
			jsonobject = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
		} catch (Exception e) {
			return;
		}
		try {
			// The key field picks the destination and value carries its argument; an unknown key
			// starts nothing, and a missing field throws into the empty catch below.
			if(jsonobject.getString("key").equals("g_list")) {
				Intent intent = new Intent(fragments.get(0).getActivity(),TuanLiebiaoActivity.class);//团购列表
				Bundle param = new Bundle();
				param.putString("Tuan_path", jsonobject.getString("value"));
				param.putString("Tuan_name", "");
				intent.putExtras(param);
				// Every destination intent started from here carries the new-task flag.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_left_in, R.anim.anim_stand);
			}else if(jsonobject.getString("key").equals("g_info")) {//团购详情
				Intent intent = new Intent(fragments.get(0).getActivity(),TuanDetailActivity.class);
				Bundle param = new Bundle();
				param.putString("Tuan_id", jsonobject.getString("value"));
				intent.putExtras(param);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_left_in, R.anim.anim_stand);
			}else if(jsonobject.getString("key").equals("g_search")) {
				// The same value is used twice: URL-encoded as UTF-8 for the keyword and raw for
				// the display name, with an empty Tuan_path; e.g. value "a b" goes out as keyword
				// "a+b" and name "a b".
				String keyword = jsonobject.getString("value");
				String name = jsonobject.getString("value");
				try {
					keyword = URLEncoder.encode( keyword,"UTF-8");
				} catch (UnsupportedEncodingException e) {}
				Intent intent = new Intent(fragments.get(0).getActivity(),TuanLiebiaoActivity.class);//搜索列表
				Bundle param = new Bundle();
				param.putString("Tuan_path", "");
				param.putString("Tuan_keyword", keyword);
				param.putString("Tuan_name", name);
				intent.putExtras(param);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_left_in, R.anim.anim_stand);
			}else if(jsonobject.getString("key").equals("s_info")) {//商家详情
				Intent i = new Intent(fragments.get(0).getActivity(),ShopDetailAct.class);
				// getInt makes a non-numeric value throw, so the shop screen is then not opened.
				i.putExtra("id", jsonobject.getInt("value"));
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
				overridePendingTransition(R.anim.slide_left_in, R.anim.anim_stand);
			}
		} catch (Exception e) {
		}
	}
	/**
	 * Receives MSG_LOGIN from the login thread on the main thread.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			default:
				break;
			}
		}
	};
	/**初始化数据*/
	private void initview() {
		main_tabimg1 = (ImageView) findViewById(R.id.main_tabimg1);
		main_tabimg2 = (ImageView) findViewById(R.id.main_tabimg2);
		main_tabimg3 = (ImageView) findViewById(R.id.main_tabimg3);
		main_tabimg4 = (ImageView) findViewById(R.id.main_tabimg4);

		main_tabtext1 = (TextView) findViewById(R.id.main_tabtext1);
		main_tabtext2 = (TextView) findViewById(R.id.main_tabtext2);
		main_tabtext3 = (TextView) findViewById(R.id.main_tabtext3);
		main_tabtext4 = (TextView) findViewById(R.id.main_tabtext4);

		LinearLayout main_tabLayout1 = (LinearLayout) findViewById(R.id.main_tabLayout1);
		LinearLayout main_tabLayout2 = (LinearLayout) findViewById(R.id.main_tabLayout2);
		LinearLayout main_tabLayout3 = (LinearLayout) findViewById(R.id.main_tabLayout3);
		LinearLayout main_tabLayout4 = (LinearLayout) findViewById(R.id.main_tabLayout4);

		main_tabLayout1.setOnClickListener(this);
		main_tabLayout2.setOnClickListener(this);
		main_tabLayout3.setOnClickListener(this);
		main_tabLayout4.setOnClickListener(this);

		// The initial look matches currentIndex 0: first tab selected, the rest unselected.
		main_tabimg1.setImageResource(R.drawable.tab_tuan_s);
		if(ContextData.domain.contains("www.partner.example")) {
			main_tabimg2.setImageResource(R.drawable.tab_u_n);
		}else {
			main_tabimg2.setImageResource(R.drawable.tab_shop_n);
		}
		main_tabimg3.setImageResource(R.drawable.tab_my_n);
		main_tabimg4.setImageResource(R.drawable.tab_more_n);
		main_tabtext1.setTextColor(getResources().getColor(R.color.text_green));
		main_tabtext2.setTextColor(getResources().getColor(R.color.list_context));
		main_tabtext3.setTextColor(getResources().getColor(R.color.list_context));
		main_tabtext4.setTextColor(getResources().getColor(R.color.list_context));
	}

	@Override
	public void onClick(View v) {
		// Each case sets the tapped tab's icon to its _s drawable and its text to green, and every
		// other tab to _n and list_context, then switches fragment; layouts 1 to 4 map to indices
		// 0 to 3.
		switch (v.getId()) {
		case R.id.main_tabLayout1:
			main_tabimg1.setImageResource(R.drawable.tab_tuan_s);
			if(ContextData.domain.contains("www.partner.example")) {
				main_tabimg2.setImageResource(R.drawable.tab_u_n);
			}else {
				main_tabimg2.setImageResource(R.drawable.tab_shop_n);
			}
			main_tabimg3.setImageResource(R.drawable.tab_my_n);
			main_tabimg4.setImageResource(R.drawable.tab_more_n);

			main_tabtext1.setTextColor(getResources().getColor(R.color.text_green));
			main_tabtext2.setTextColor(getResources().getColor(R.color.list_context));
			main_tabtext3.setTextColor(getResources().getColor(R.color.list_context));
			main_tabtext4.setTextColor(getResources().getColor(R.color.list_context));

			changeFragment(0);

			break;
		case R.id.main_tabLayout2:
			main_tabimg1.setImageResource(R.drawable.tab_tuan_n);
			if(ContextData.domain.contains("www.partner.example")) {
				main_tabimg2.setImageResource(R.drawable.tab_u_s);
			}else {
				main_tabimg2.setImageResource(R.drawable.tab_shop_s);
			}
			main_tabimg3.setImageResource(R.drawable.tab_my_n);
			main_tabimg4.setImageResource(R.drawable.tab_more_n);

			main_tabtext1.setTextColor(getResources().getColor(R.color.list_context));
			main_tabtext2.setTextColor(getResources().getColor(R.color.text_green));
			main_tabtext3.setTextColor(getResources().getColor(R.color.list_context));
			main_tabtext4.setTextColor(getResources().getColor(R.color.list_context));

			changeFragment(1);

			break;
		case R.id.main_tabLayout3:

			main_tabimg1.setImageResource(R.drawable.tab_tuan_n);
			if(ContextData.domain.contains("www.partner.example")) {
				main_tabimg2.setImageResource(R.drawable.tab_u_n);
			}else {
				main_tabimg2.setImageResource(R.drawable.tab_shop_n);
			}
			main_tabimg3.setImageResource(R.drawable.tab_my_s);
			main_tabimg4.setImageResource(R.drawable.tab_more_n);

			main_tabtext1.setTextColor(getResources().getColor(R.color.list_context));
			main_tabtext2.setTextColor(getResources().getColor(R.color.list_context));
			main_tabtext3.setTextColor(getResources().getColor(R.color.text_green));
			main_tabtext4.setTextColor(getResources().getColor(R.color.list_context));

			changeFragment(2);

			break;
		case R.id.main_tabLayout4:
			main_tabimg1.setImageResource(R.drawable.tab_tuan_n);
			if(ContextData.domain.contains("www.partner.example")) {
				main_tabimg2.setImageResource(R.drawable.tab_u_n);
			}else {
				main_tabimg2.setImageResource(R.drawable.tab_shop_n);
			}
			main_tabimg3.setImageResource(R.drawable.tab_my_n);
			main_tabimg4.setImageResource(R.drawable.tab_more_s);

			main_tabtext1.setTextColor(getResources().getColor(R.color.list_context));
			main_tabtext2.setTextColor(getResources().getColor(R.color.list_context));
			main_tabtext3.setTextColor(getResources().getColor(R.color.list_context));
			main_tabtext4.setTextColor(getResources().getColor(R.color.text_green));
			changeFragment(3);
			break;
		default:
			break;
		}
	}

	/**
	 * 切换fragment里面的内容
	 */
	public void changeFragment(int index) {
		// A transaction is begun on every call but committed only when the index changes.
		ftManager = getSupportFragmentManager().beginTransaction();
		if (currentIndex != index) {
			// Animation direction follows tab order: moving from 0 to 2 slides left, and moving
			// from 3 to 1 slides right.
			if (currentIndex < index) {
				ftManager.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_left_out);
			} else if (currentIndex > index) {
				ftManager.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_right_out);
			}
			// Hide and show do not run fragment pause and resume, so the outgoing fragment gets
			// onPause and an already added target gets onResume called directly; a target not yet
			// added is added in this transaction instead.
			fragments.get(currentIndex).onPause();
			Fragment fragment = fragments.get(index);
			if (fragment.isAdded()) {
				fragment.onResume();
			} else {
				ftManager.add(R.id.tab_content, fragment);
			}
			// Every fragment except the target is hidden rather than removed, so fragments added
			// earlier stay attached while only one is visible.
			for (int i = 0; i < fragments.size(); i++) {
				Fragment fragment2 = fragments.get(i);
				if (index == i) {
					ftManager.show(fragment2);
				} else {
					ftManager.hide(fragment2);
				}
			}

			// currentIndex is updated before commit so the next call compares against the new tab.
			currentIndex = index;
			ftManager.commit();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The push payload is handled on every resume and then removed from the intent, so
		// returning to this screen does not open the same destination again.
		HandleNotify();
		getIntent().removeExtra(JPushInterface.EXTRA_EXTRA);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			// Example: a first press at 10000 ms toasts and stores that time; a press at 11500
			// finishes the activity, while a press at 12500 toasts again.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(MainActivity.this, R.string.twice_exit, Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				finish();
			}
			// Back is always consumed here, so the default back handling never runs.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
