/*
 * Runs the group-buy search screen, which shows a grid of saved recent keywords and a grid of hot
 * keywords fetched from the server. Recent keywords are loaded from CasheManager on creation,
 * while a background thread fills hotDatas and posts MSG_TUAN_SEARCHHOT so that handler binds them
 * on the main thread. Typing a term or tapping either grid moves that term to the front of the
 * history, saves it, and opens TuanLiebiaoActivity with the URL-encoded keyword before this screen
 * finishes.
 */
package com.t0818.app;
import com.syririo.apptuan.manage.ContextData;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.syririo.apptuan.adapter.TuanSearchAdapter;
import com.syririo.apptuan.manage.CasheManager;
import com.syririo.apptuan.manage.EditTextHideUtil;
import com.syririo.apptuan.manage.NetworkManage;
import com.syririo.apptuan.view.LoadingDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 团购搜索界面
 */
public class SearchActivity extends Activity {

	private String searchZi;// 搜索字符
	private NetworkManage networkManage;
	private CasheManager casheManager;

	private ImageView back;
	private EditText mEditText;
	private GridView history;
	private GridView hotsearch;
	private Button searchButton;
	private LoadingDialog dialog;

	/**
	 * hotDatas is filled in place by the worker thread, so handler reads the same list instance.
	 * historyDatas holds at most nine keywords, newest first.
	 */
	private List<String> hotDatas;
	private List<String> historyDatas;

	private TuanSearchAdapter historyAdapter;
	private TuanSearchAdapter hotsearchAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_search);
		initview();
		initListener();
		networkManage = NetworkManage.getInstance();
		casheManager = CasheManager.getSingleton();
		// A null result becomes an empty list, so addHistory can always insert into it.
		historyDatas = casheManager.getSearchTuanHot(this);
		if (historyDatas == null) {
			historyDatas = new ArrayList<String>();
		}
		historyAdapter = new TuanSearchAdapter(SearchActivity.this, historyDatas);
		history.setAdapter(historyAdapter);
		hotDatas = new ArrayList<String>();
		dialog = new LoadingDialog(this);
		// The dialog stays up until handler receives the hot-keyword message.
		dialog.show();
		Thread hotrun = new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs off the main thread because it makes a network request; the list is passed
				// in and filled rather than returned.
				NetworkManage.getTuanSearchHot(hotDatas,
						ContextData.LINK_TUAN_SEARCHHOT);
				handler.sendEmptyMessage(ContextData.MSG_TUAN_SEARCHHOT);
			}
		});
		hotrun.start();
	}

	private void initview() {
		back = (ImageView) findViewById(R.id.activity_searchback);
		mEditText = (EditText) findViewById(R.id.activity_searchEditText);
		searchButton = (Button) findViewById(R.id.activity_searchbutton);
		history = (GridView) findViewById(R.id.activity_searchhistory);
		hotsearch = (GridView) findViewById(R.id.activity_searchhotsearch);
		history.setSelector(new ColorDrawable(Color.TRANSPARENT));
		hotsearch.setSelector(new ColorDrawable(Color.TRANSPARENT));
	}

	private void initListener() {
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SearchActivity.this.finish();
				overridePendingTransition(R.anim.anim_stand,
						R.anim.slide_out_to_bottom);
			}
		});
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchZi = mEditText.getText().toString();
				// The box is cleared before the check, so pressing with empty input simply does
				// nothing else.
				mEditText.setText("");
				if (searchZi != null && !searchZi.equals("")) {
					EditTextHideUtil.editTextHide(SearchActivity.this,
							mEditText);
					addHistory(searchZi);
					gotoLiebiaoye(searchZi);
				}
			}
		});
		history.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String keyWord = (String) parent.getItemAtPosition(position);
				addHistory(keyWord);
				gotoLiebiaoye(keyWord);
			}
		});

		hotsearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String keyword = (String) parent.getItemAtPosition(position);
				addHistory(keyword);
				gotoLiebiaoye(keyword);
			}
		});
	}

	/**
	 * Keeps the history unique and most-recent-first: an existing entry is removed and reinserted
	 * at index 0. For example, [a, b, c] with b gives [b, a, c], and adding a new term to nine
	 * entries gives ten, which are trimmed to the first nine so the oldest drops. The list is
	 * saved and then bound through a new adapter, so the grid shows the new order.
	 */
	private void addHistory(String searchZi) {
		if (historyDatas.contains(searchZi)) {
			historyDatas.remove(searchZi);
		}
		historyDatas.add(0, searchZi);
		if (historyDatas.size() > 9) {
			historyDatas = historyDatas.subList(0, 9);
		}
		casheManager.setSearchTuanHot(SearchActivity.this, historyDatas);
		historyAdapter = new TuanSearchAdapter(SearchActivity.this,
				historyDatas);
		history.setAdapter(historyAdapter);
		historyAdapter.notifyDataSetChanged();
	}

	final Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ContextData.MSG_TUAN_SEARCHHOT:
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				// An empty or failed fetch leaves the hot grid without an adapter, so it stays
				// blank.
				if (hotDatas != null && hotDatas.size() > 0) {
					hotsearchAdapter = new TuanSearchAdapter(
							SearchActivity.this, hotDatas);
					hotsearch.setAdapter(hotsearchAdapter);
				}
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Tuan_name carries the term as typed and Tuan_keyword carries its UTF-8 URL encoding; if
	 * encoding fails, the raw term is sent as the keyword. The screen finishes after starting the
	 * list, so going back does not return here.
	 */
	private void gotoLiebiaoye(String searchZi) {
		String name = searchZi;
		try {
			searchZi = URLEncoder.encode(searchZi, "UTF-8");
		} catch (UnsupportedEncodingException e) {

		}
		Intent intent = new Intent(this, TuanLiebiaoActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("Tuan_path", "");
		bundle.putString("Tuan_keyword", searchZi);
		bundle.putString("Tuan_name", name);
		intent.putExtras(bundle);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_left_in, R.anim.anim_stand);
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		im.toggleSoftInput(0,
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * On ACTION_DOWN outside the focused EditText, it closes the keyboard and clears the search
	 * field's focus through EditTextHideUtil. The event is always passed on to normal dispatch.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) { // 点击输入框外部时键盘隐藏的处理
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {
				hideSoftInput(v.getWindowToken());
				EditTextHideUtil.editTextHide(this, mEditText);
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Strict bounds: a touch on the field's exact edge counts as outside, so it hides the
	 * keyboard.
	 */
	private boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			v.getLocationInWindow(leftTop); // 获取输入框当前的location位置
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				return false; // 点击位置如果是编辑框的区域，忽略它，不收起键盘。
			} else {
				return true;
			}
		}
		return false;
	}

	private void hideSoftInput(IBinder token) {
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
