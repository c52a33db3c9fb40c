/*
 * Shows one group-buy deal: onCreate reads the deal id from the "Tuan_id" extra, moves it to the
 * front of the saved viewing history, starts a loading animation and fetches the detail JSON on a
 * worker thread. The worker stores the raw text in httpResult and posts MSG_TUANDETAIL to handler,
 * which runs on the main thread, hides the loading layout and calls analyzeJson to fill every
 * section of the screen. analyzeJson starts a second worker that downloads and scales the first
 * album image, reported back by MSG_TUANDETAIL_IMG. Favourite toggling uses the same
 * worker-then-handler pattern, and is_fav changes only when the server answers with status 0. Buy,
 * collect and picture-text actions refuse to run until httpResult holds a non-empty response.
 */
package com.t0818.app;
import com.syririo.apptuan.manage.ContextData;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebSettings.ZoomDensity;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.baidu.mobstat.StatService;
import com.syririo.apptuan.adapter.Other_goodsAdapter;
import com.syririo.apptuan.adapter.Rate_listAdapter;
import com.syririo.apptuan.adapter.Shop_listAdapter;
import com.syririo.apptuan.adapter.TuanDetailPhotoModel;
import com.syririo.apptuan.app.TuanApplication;
import com.syririo.apptuan.manage.CasheManager;
import com.syririo.apptuan.manage.NetworkManage;
import com.syririo.apptuan.manage.SettingManager;
import com.syririo.apptuan.model.Other_goodsModel;
import com.syririo.apptuan.model.Rate_listModel;
import com.syririo.apptuan.model.ShareModel;
import com.syririo.apptuan.model.Shop_listModel;
import com.syririo.apptuan.shop.ShopDetailAct;
import com.syririo.apptuan.utill.CommonUtil;
import com.syririo.apptuan.view.LoadingDialog;
import com.syririo.apptuan.view.MyListView;
import com.syririo.apptuan.view.MyScrollView;
import com.syririo.apptuan.view.MyScrollView.OnScrollListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for most of its own views, dispatched by view id in onClick, and as
 * the scroll listener that keeps the floating buy bar positioned.
 */
public class TuanDetailActivity extends Activity implements OnClickListener,
		OnScrollListener {
	private ImageView back;// 返回
	private TextView tuandetail_supplier;// 商戶
	private TextView tuandetail_show_name;// 名字
	private TextView tuandetail_buy_count;// 售出
	private TextView tuandetail_time;// 时间
	private TextView tuandetail_rate_count;// 评论份数
	/**
	 * Tapping this opens the rating screen only when at least one rating was parsed into
	 * rate_listData.
	 */
	private RelativeLayout tuandetail_ratecountLayout;
	private TextView tuandetail_gototuwen;// 查看图文
	private ImageView tuandetail_phone;// 大图
	private WebView tuandetail_goods_detail;// 商品详情
	private WebView tuandetail_tips;// 温馨提示
	private Button tuandetail_buybutton;// 立即购买按钮
	private ImageView tuandetail_refund_anytimeImg;// 看有无随时退
	private ImageView tuandetail_refund_outtimeImg;// 看有无过期退
	private ImageView tuandetail_rateImg;// 用户评价图片
	private FrameLayout tuandetail_FrameLayout;// 图片部分
	private ImageView tuandetail_share;// 分享
	private ImageView tuandetail_collect;// 收藏

	private LinearLayout tuandetail_rate_listmore;// 查看更多
	private LinearLayout tuandetail_shoplistLayout;// 店面列表
	private LinearLayout tuandetail_ratelistLayout;// 用户评价列表
	private ListView tuandetail_rate_list;// 用户评价列表
	private ListView tuandetail_shop_list;// 店铺列表
	private MyScrollView myScrollView;
	/**
	 * Holds the price texts and the buy button; onScroll moves it so it never sits above
	 * mBuyLayout's top and follows the scroll position once the page scrolls past that point.
	 */
	private LinearLayout mTopBuyLayout;
	private LinearLayout mBuyLayout;// 滚动到底部的立即购买布局
	private TextView tuandetail_xianjia;// 底部显示价格
	private TextView tuandetail_yuanjia;// 底部显示原价

	private LinearLayout loading;
	private ImageView loading_imageView;
	private AnimationDrawable animationDrawable;

	/**
	 * Also sent as "Tuan_id" to the login, order, rating and picture-text screens and used in the
	 * favourite request URLs.
	 */
	private String id;// 团购信息的id
	/**
	 * Raw detail response written by the worker in getData; null or empty is treated as a failed
	 * load everywhere it is checked.
	 */
	private String httpResult;// 团购详情信息
	private String link;
	/**
	 * Both favourite results are written on worker threads and read by handler only after the
	 * matching message arrives.
	 */
	private String addFAVResult;
	private String deleteFAVResult;

	/**
	 * 1 means favourited and 0 means not; toggleFav sends no request for any other value.
	 */
	private int is_fav;// 是否已经收藏
	
	/**
	 * Written by the image worker and read on the main thread when MSG_TUANDETAIL_IMG arrives;
	 * stays null if the download or decode fails.
	 */
	private  Bitmap tuandetailPhotoBitmap;//图片

	private SettingManager settingManager;
	private TuanApplication application;
	private CasheManager casheManager;
	private List<TuanDetailPhotoModel> photoData;
	private List<Shop_listModel> shop_listData;// 分店
	private List<Rate_listModel> rate_listData;// 用户评价

	private ShareModel shareModel;
	private NetworkManage networkManage;
	private LoadingDialog dialog;
	private Shop_listAdapter shop_listAdapter;
	private Rate_listAdapter rate_listAdapter;

	private TuanApplication tuanApplication;
	/**
	 * Deal ids, most recent first, at most 38 entries, persisted through casheManager after each
	 * change.
	 */
	private List<String> historyDatas;
	/**
	 * Filled from the detail JSON; every row of the shop list opens ShopDetailAct with this same
	 * id rather than a per-row id.
	 */
	int supplier_id = 0;

	/**
	 * Order matters: views are found before listeners attach, the history list exists before
	 * addHistory, the data lists and the shop adapter exist before getData can trigger
	 * analyzeJson.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView; Android throws if a window feature
		// is requested after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_tuandetail);
		id = getIntent().getStringExtra("Tuan_id");
		tuanApplication = TuanApplication.getSingleton();
		tuanApplication.setCurrentTuanId(id);
		initview();
		initlistener();
		networkManage = NetworkManage.getInstance();
		application = TuanApplication.getSingleton();
		settingManager = SettingManager.getSingleton();
		casheManager = CasheManager.getSingleton();
		dialog = new LoadingDialog(this);
		// A missing stored history comes back as null and is replaced with an empty list so
		// addHistory can always modify it.
		historyDatas = casheManager.getTuanHitory(this);
		if (historyDatas == null) {
			historyDatas = new ArrayList<String>();
		}
		addHistory(id);

		photoData = new ArrayList<TuanDetailPhotoModel>();
		shop_listData = new ArrayList<Shop_listModel>();
		// The shop adapter is bound once to shop_listData; analyzeJson refills that same list and
		// calls notifyDataSetChanged instead of creating a new adapter.
		shop_listAdapter = new Shop_listAdapter(TuanDetailActivity.this,
				shop_listData);

		rate_listData = new ArrayList<Rate_listModel>();
		tuandetail_shop_list.setAdapter(shop_listAdapter);

		loading.setVisibility(View.VISIBLE);
		// The background is cast to AnimationDrawable, so R.anim.loading has to be an
		// animation-list drawable or the cast fails.
		loading_imageView.setBackgroundResource(R.anim.loading);
		animationDrawable = (AnimationDrawable) loading_imageView
				.getBackground();
		animationDrawable.start();
		// Called last, after every field that analyzeJson and handler touch has been assigned.
		getData();
	}

	/**
	 * Moves id to the front without duplicates. Example: [A, B, C] and id B gives [A, C] after the
	 * remove, then [B, A, C]. A 39th entry is cut off by keeping the first 38, so the oldest id
	 * drops.
	 */
	private void addHistory(String id) {
		if (historyDatas.contains(id)) {
			historyDatas.remove(id);
		}
		historyDatas.add(0, id);
		if (historyDatas.size() > 38) {
			// subList returns a view of the previous list; that view is what gets stored and
			// persisted.
			historyDatas = historyDatas.subList(0, 38);
		}
		casheManager.setTuanHitory(this, historyDatas);
	}

	private void getData() {
		// The id is appended as "&id=", so LINK_TUAN_DETAIL already carries a query string.
		link = ContextData.LINK_TUAN_DETAIL+"&id="+ id;
		Thread detailrun = new Thread(new Runnable() {
			@Override
			public void run() {
				// httpGet blocks, so it runs here off the main thread; the result travels through
				// the field, and the message itself carries only the what code.
				httpResult = NetworkManage.httpGet(link);
				handler.sendEmptyMessage(ContextData.MSG_TUANDETAIL);
			}
		});
		detailrun.start();
	}

	/**
	 * Picks the WebView default zoom from screen density: low gives CLOSE, medium gives MEDIUM,
	 * high gives FAR; any other density, such as xhdpi, leaves the setting unchanged.
	 */
	@SuppressWarnings("deprecation")
	private void setWebSetting(WebSettings settings) {
		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
		int mDensity = mDisplayMetrics.densityDpi;
		if (mDensity == DisplayMetrics.DENSITY_LOW) {
			settings.setDefaultZoom(ZoomDensity.CLOSE);
		} else if (mDensity == DisplayMetrics.DENSITY_MEDIUM) {
			settings.setDefaultZoom(ZoomDensity.MEDIUM);

		} else if (mDensity == DisplayMetrics.DENSITY_HIGH) {
			settings.setDefaultZoom(ZoomDensity.FAR);
		}
	}

	private void initview() {
		back = (ImageView) findViewById(R.id.tuandetail_back);
		tuandetail_supplier = (TextView) findViewById(R.id.tuandetail_supplier);
		tuandetail_show_name = (TextView) findViewById(R.id.tuandetail_show_name);
		tuandetail_buy_count = (TextView) findViewById(R.id.tuandetail_buy_count);
		tuandetail_time = (TextView) findViewById(R.id.tuandetail_time);
		tuandetail_rate_count = (TextView) findViewById(R.id.tuandetail_rate_count);
		tuandetail_ratecountLayout = (RelativeLayout) findViewById(R.id.tuandetail_ratecountLayout);
		tuandetail_gototuwen = (TextView) findViewById(R.id.tuandetail_gototuwen);
		tuandetail_phone = (ImageView) findViewById(R.id.tuandetail_phone);
		tuandetail_refund_anytimeImg = (ImageView) findViewById(R.id.tuandetail_refund_anytimeImg);
		tuandetail_refund_outtimeImg = (ImageView) findViewById(R.id.tuandetail_refund_outtimeImg);
		tuandetail_rateImg = (ImageView) findViewById(R.id.tuandetail_rateImg);
		tuandetail_collect = (ImageView) findViewById(R.id.tuandetail_collect);
		tuandetail_share = (ImageView) findViewById(R.id.tuandetail_share);

		tuandetail_shop_list = (ListView) findViewById(R.id.tuandetail_shop_list);
		tuandetail_FrameLayout = (FrameLayout) findViewById(R.id.tuandetail_FrameLayout);

		// These views go through onClick(View) and its switch on id; back and the shop list get
		// their own listeners in initlistener.
		tuandetail_ratecountLayout.setOnClickListener(this);
		tuandetail_FrameLayout.setOnClickListener(this);
		tuandetail_gototuwen.setOnClickListener(this);
		tuandetail_collect.setOnClickListener(this);
		tuandetail_share.setOnClickListener(this);

		// The share icon is shown only when the configured domain contains the fragment tested
		// here; otherwise it is removed from the layout.
		if (!ContextData.domain.contains("www.partner")) {
			tuandetail_share.setVisibility(View.GONE);
		}
		// Both WebViews get identical setup: scrollbars hidden and default zoom chosen by
		// setWebSetting.
		tuandetail_goods_detail = (WebView) findViewById(R.id.tuandetail_goods_detail);
		tuandetail_goods_detail.setHorizontalScrollbarOverlay(false);
		tuandetail_goods_detail.setVerticalScrollbarOverlay(false);
		tuandetail_goods_detail.setHorizontalScrollBarEnabled(false);// 水平不显示小方块
		tuandetail_goods_detail.setVerticalScrollBarEnabled(false); // 垂直不显示小方块
		tuandetail_goods_detail.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		WebSettings settings = tuandetail_goods_detail.getSettings();
		setWebSetting(settings);
		tuandetail_goods_detail.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		tuandetail_tips = (WebView) findViewById(R.id.tuandetail_tips);
		tuandetail_tips.setHorizontalScrollbarOverlay(false);
		tuandetail_tips.setVerticalScrollbarOverlay(false);
		tuandetail_tips.setHorizontalScrollBarEnabled(false);// 水平不显示小方块
		tuandetail_tips.setVerticalScrollBarEnabled(false); // 垂直不显示小方块
		tuandetail_tips.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		WebSettings settings2 = tuandetail_tips.getSettings();
		setWebSetting(settings2);
		tuandetail_tips.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		tuandetail_rate_listmore = (LinearLayout) findViewById(R.id.tuandetail_rate_listmore);
		tuandetail_shoplistLayout = (LinearLayout) findViewById(R.id.tuandetail_shoplistLayout);
		tuandetail_ratelistLayout = (LinearLayout) findViewById(R.id.tuandetail_ratelistLayout);
		tuandetail_rate_listmore.setOnClickListener(this);
		tuandetail_rate_list = (ListView) findViewById(R.id.tuandetail_rate_list);

		loading = (LinearLayout) findViewById(R.id.tuandetail_loadinglayout);
		loading_imageView = (ImageView) loading
				.findViewById(R.id.loading_imageView);

		myScrollView = (MyScrollView) findViewById(R.id.scrollView);
		mBuyLayout = (LinearLayout) findViewById(R.id.buy);
		mTopBuyLayout = (LinearLayout) findViewById(R.id.top_buy_layout);
		// Looked up inside mTopBuyLayout, so these are the views of the floating bar that onScroll
		// moves.
		tuandetail_xianjia = (TextView) mTopBuyLayout
				.findViewById(R.id.tuandetail_xianjia);
		tuandetail_yuanjia = (TextView) mTopBuyLayout
				.findViewById(R.id.tuandetail_yuanjia);
		tuandetail_buybutton = (Button) mTopBuyLayout
				.findViewById(R.id.tuandetail_buybutton);
		tuandetail_buybutton.setOnClickListener(this);
		myScrollView.setOnScrollListener(this);
		// Starts the page at the top so onScroll's first placement uses scrollY 0.
		myScrollView.fullScroll(View.FOCUS_UP);
		myScrollView.smoothScrollTo(0, 0);
		// Re-places the buy bar after every layout pass, because a pass restores the position the
		// parent assigns and undoes the manual layout() call in onScroll; this also covers
		// WebViews and lists changing height after data loads.
		findViewById(R.id.parent_layout).getViewTreeObserver()
				.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						onScroll(myScrollView.getScrollY());
					}
				});

	}

	@Override
	public void onResume() {
		super.onResume();
		// StatService page tracking is paired: onResume here and onPause below must both run for
		// each visible period.
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	private void initlistener() {
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The exit animation is set right after finish() so this screen slides out to the
				// right.
				TuanDetailActivity.this.finish();
				overridePendingTransition(R.anim.anim_stand,
						R.anim.slide_right_out);
			}
		});
		tuandetail_shop_list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Every row opens the same supplier_id, and finish() closes this deal screen, so
				// going back from the shop does not return here.
				Intent intent = new Intent(TuanDetailActivity.this,
						ShopDetailAct.class);
				Bundle bundle = new Bundle();
				bundle.putInt("id", supplier_id);
				intent.putExtras(bundle);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_left_in,
						R.anim.anim_stand);
				finish();
			}
		});
	}

	/**
	 * Runs on the main thread from handler and expects the shape {"data": {...}}. getString,
	 * getInt and getJSONArray throw on a missing key, which abandons the rest of the parse (later
	 * sections keep earlier contents) and shows a toast; other exceptions are only logged.
	 */
	private void analyzeJson() {
		try {
			JSONObject jsonobject = new JSONObject(httpResult);
			JSONObject dataobject = jsonobject.getJSONObject("data");

			String show_name = dataobject.getString("show_name");
			tuandetail_show_name.setText(show_name);
			double shop_price = dataobject.getDouble("shop_price"); // 团购价格
			// Concatenating the double prints Java's default form, so a price of 88 appears as
			// "88.0".
			tuandetail_xianjia.setText(shop_price + "");
			double market_price = dataobject.getDouble("market_price"); // 原价
			tuandetail_yuanjia.setText(market_price + "元");
			tuandetail_yuanjia.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

			String supplier = dataobject.getString("supplier"); // 商家名
			tuandetail_supplier.setText(supplier);

			// A flag of exactly 1 shows the tuandetail_g image; every other value shows
			// tuandetail_x.
			int refund_anytime = dataobject.getInt("refund_anytime"); // 随时退
			if (refund_anytime == 1) {
				tuandetail_refund_anytimeImg
						.setImageResource(R.drawable.tuandetail_g);
			} else {
				tuandetail_refund_anytimeImg
						.setImageResource(R.drawable.tuandetail_x);
			}
			int buy_count = dataobject.getInt("buy_count"); // 购买份数
			tuandetail_buy_count.setText("已售" + buy_count);

			int refund_outtime = dataobject.getInt("refund_outtime");// 过期退
			if (refund_outtime == 1) {
				tuandetail_refund_outtimeImg
						.setImageResource(R.drawable.tuandetail_g);
			} else {
				tuandetail_refund_outtimeImg
						.setImageResource(R.drawable.tuandetail_x);
			}

			// end_time is in Unix seconds, so current milliseconds are divided by 1000 before
			// subtracting. Example: 93784 seconds left gives "1天2时3分".
			long end_time = dataobject.getLong("end_time");
			tuandetail_time.setText(secondtoData(end_time
					- (System.currentTimeMillis() / 1000)));// 到期时间
			// Maps the score to half-star images with inclusive lower bounds: 3.7 selects start35,
			// anything 5 or above selects start5; a negative score matches no branch and leaves
			// the layout's image.
			double rate = dataobject.getDouble("rate"); 
			if (rate>=0&&rate<0.5) {
				tuandetail_rateImg
				.setImageResource(R.drawable.tuandetail_start0);
			}else if (rate>=0.5&&rate<1) {
				tuandetail_rateImg
				.setImageResource(R.drawable.tuandetail_start05);
			}else if (rate>=1&&rate<1.5) {
				tuandetail_rateImg
				.setImageResource(R.drawable.tuandetail_start1);
			}else if (rate>=1.5&&rate<2) {
				tuandetail_rateImg
				.setImageResource(R.drawable.tuandetail_start15);
			}else if (rate>=2.0&&rate<2.5) {
				tuandetail_rateImg
				.setImageResource(R.drawable.tuandetail_start2);
			}else if (rate>=2.5&&rate<3.0) {
				tuandetail_rateImg
				.setImageResource(R.drawable.tuandetail_start25);
			}else if (rate>=3.0&&rate<3.5) {
				tuandetail_rateImg
				.setImageResource(R.drawable.tuandetail_start3);
			}else if (rate>=3.5&&rate<4) {
				tuandetail_rateImg
				.setImageResource(R.drawable.tuandetail_start35);
			}else if (rate>=4&&rate<4.5) {
				tuandetail_rateImg
				.setImageResource(R.drawable.tuandetail_start4);
			}else if (rate>=4.5&&rate<5.0) {
				tuandetail_rateImg
				.setImageResource(R.drawable.tuandetail_start45);
			}else if (rate>=5.0) {
				tuandetail_rateImg
				.setImageResource(R.drawable.tuandetail_start5);
			}

			int rate_count = dataobject.getInt("rate_count"); // 用户评价数
			tuandetail_rate_count.setText(rate_count + "人评价");

			// The list is cleared before refilling so repeated parses do not duplicate rows; it is
			// the list already held by shop_listAdapter, hence the notify call.
			JSONArray shop_list = dataobject.getJSONArray("shop_list");
			if (shop_list != null && shop_list.length() > 0) {
				tuandetail_shoplistLayout.setVisibility(View.VISIBLE);
				shop_listData.clear();
				for (int i = 0; i < shop_list.length(); i++) {
					// Each array element is cast to JSONObject, so every entry has to be an
					// object.
					JSONObject itemObject = (JSONObject) shop_list.opt(i);
					Shop_listModel shop_listModel = new Shop_listModel();
					shop_listModel.setId(itemObject.getInt("id"));
					shop_listModel.setName(itemObject.getString("name"));
					shop_listModel.setAddress(itemObject.getString("address"));
					shop_listModel.setTel(itemObject.getString("tel"));
					shop_listModel.setDistance(itemObject.getDouble("distance"));
					shop_listData.add(shop_listModel);
				}
				shop_listAdapter.notifyDataSetChanged();
			} else {
				tuandetail_shoplistLayout.setVisibility(View.GONE);
			}

			String goods_detail = dataobject.getString("goods_detail");
			// HTML fragments are loaded with no base URL, so relative links in them have nothing
			// to resolve against.
			tuandetail_goods_detail.loadDataWithBaseURL(null,
					goods_detail.trim(), "text/html", "utf-8", null);

			String tips = dataobject.getString("tips");
			tuandetail_tips.loadDataWithBaseURL(null, tips.trim(), "text/html",
					"utf-8", null);
			// An empty rate_list leaves rate_listData as it was; it is not cleared here.
			JSONArray rate_list = dataobject.getJSONArray("rate_list");
			if (rate_list != null && rate_list.length() > 0) {
				rate_listData.clear();
				for (int i = 0; i < rate_list.length(); i++) {
					JSONObject itemObject = (JSONObject) rate_list.opt(i);
					Rate_listModel rate_listModel = new Rate_listModel();
					rate_listModel.setContent(itemObject.getString("content"));
					rate_listModel
							.setRate_time(itemObject.getString("rate_time"));
					rate_listModel.setReply(itemObject.getString("reply"));
					rate_listModel.setScore(itemObject.getDouble("score"));
					rate_listModel.setUser_name(itemObject
							.getString("user_name"));
					rate_listData.add(rate_listModel);
				}

			}

			// Up to 4 ratings are shown inline with "more" hidden; with more than 4 only the first
			// 4 are shown and "more" appears. Example: 7 ratings show 4 rows plus the link.
			// rate_listData then refers to the 4-item view.
			if (rate_listData != null) {
				if (rate_listData.size() <= 0) {
					tuandetail_ratelistLayout.setVisibility(View.GONE);
				} else if (rate_listData.size() > 0
						&& rate_listData.size() <= 4) {
					tuandetail_ratelistLayout.setVisibility(View.VISIBLE);
					tuandetail_rate_listmore.setVisibility(View.GONE);
					rate_listAdapter = new Rate_listAdapter(
							TuanDetailActivity.this, rate_listData);
					tuandetail_rate_list.setAdapter(rate_listAdapter);
					rate_listAdapter.notifyDataSetChanged();
				} else {
					tuandetail_ratelistLayout.setVisibility(View.VISIBLE);
					rate_listData = rate_listData.subList(0, 4);
					rate_listAdapter = new Rate_listAdapter(
							TuanDetailActivity.this, rate_listData);
					tuandetail_rate_list.setAdapter(rate_listAdapter);
					rate_listAdapter.notifyDataSetChanged();
					tuandetail_rate_listmore.setVisibility(View.VISIBLE);
				}
			}

			// other_goods 其他商品
			JSONArray other_goods = dataobject.getJSONArray("other_goods");

			// All of the other-goods views are looked up here and captured as finals for the click
			// listeners below.
			final LinearLayout tuandetail_othergoodsLayout = (LinearLayout) findViewById(R.id.tuandetail_othergoodsLayout);
			final LinearLayout tuandetail_other_goodsLayout = (LinearLayout) findViewById(R.id.tuandetail_other_goodsLayout);
			final MyListView tuandetail_other_goods1 = (MyListView) findViewById(R.id.tuandetail_other_goods1);
			final MyListView tuandetail_other_goods2 = (MyListView) findViewById(R.id.tuandetail_other_goods2);
			List<Other_goodsModel> other_goodsData1;
			List<Other_goodsModel> other_goodsData2;
      final List<Other_goodsModel> other_goodsData = new ArrayList<Other_goodsModel>();
			Other_goodsAdapter other_goodsAdapter1;
			Other_goodsAdapter other_goodsAdapter2;
			// Over 5 items: the first five go to list 1, the rest to list 2, which stays hidden
			// behind the expander layout until tapped. Example: 8 items split 5 and 3. Five or
			// fewer all go to list 1 and both the expander and list 2 are hidden.
			if (other_goods != null && other_goods.length() > 0) {
				tuandetail_othergoodsLayout.setVisibility(View.VISIBLE);
				for (int i = 0; i < other_goods.length(); i++) {
					JSONObject itemObject = (JSONObject) other_goods.opt(i);
					Other_goodsModel other_goodsModel = new Other_goodsModel();
					other_goodsModel.setBuy_count(itemObject.getInt("buy_count"));
					other_goodsModel.setId(itemObject.getString("id"));
					other_goodsModel.setImg_url(itemObject.getString("img_url"));
					other_goodsModel.setMarket_price(itemObject
							.getDouble("market_price"));
					other_goodsModel.setNo_book(itemObject.getInt("no_book"));
					other_goodsModel.setShop_price(itemObject
							.getDouble("shop_price"));
					other_goodsModel.setShow_name(itemObject
							.getString("show_name"));
					other_goodsData.add(other_goodsModel);
				}
				if (other_goodsData.size() > 5) {// 如果有其他商品，先显示5个，再加载
					other_goodsData1 = other_goodsData.subList(0, 5);
					other_goodsData2 = other_goodsData.subList(5,
							other_goodsData.size());
					other_goodsAdapter1 = new Other_goodsAdapter(
							TuanDetailActivity.this, other_goodsData1);
					other_goodsAdapter2 = new Other_goodsAdapter(
							TuanDetailActivity.this, other_goodsData2);
					tuandetail_other_goods1.setAdapter(other_goodsAdapter1);
					tuandetail_other_goods2.setAdapter(other_goodsAdapter2);

					tuandetail_other_goodsLayout.setVisibility(View.VISIBLE);
					tuandetail_other_goods2.setVisibility(View.GONE);// 先隐藏其余团购，显示“加载其他团购”按钮

					tuandetail_other_goodsLayout
							.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									// Reveals list 2 and hides the expander, so the expansion
									// happens once and cannot be collapsed.
									if (tuandetail_other_goods2.getVisibility() == View.GONE) {
										tuandetail_other_goods2
												.setVisibility(View.VISIBLE);
										tuandetail_other_goodsLayout
												.setVisibility(View.GONE);
									}
								}
							});
				} else {// 其他商品不超过5个时全部显示，隐藏“加载其他团购”和tuandetail_other_goods2
					other_goodsData1 = other_goodsData;
					other_goodsAdapter1 = new Other_goodsAdapter(
							TuanDetailActivity.this, other_goodsData1);
					tuandetail_other_goods1.setAdapter(other_goodsAdapter1);
					tuandetail_other_goodsLayout.setVisibility(View.GONE);
					tuandetail_other_goods2.setVisibility(View.GONE);
				}
			} else {
				tuandetail_othergoodsLayout.setVisibility(View.GONE);
			}

			// Opens a new instance of this activity for the tapped deal without finishing this
			// one, so detail screens stack; getItemAtPosition has to return an Other_goodsModel
			// for the cast to work.
			tuandetail_other_goods1
					.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View arg1, int position, long arg3) {

							Other_goodsModel other_goodsModel = (Other_goodsModel) parent
									.getItemAtPosition(position);
							String good_id = other_goodsModel.getId();
							Intent intent = new Intent(TuanDetailActivity.this,
									TuanDetailActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("Tuan_id", good_id);
							intent.putExtras(bundle);
							startActivity(intent);
							overridePendingTransition(R.anim.slide_left_in,
									R.anim.anim_stand);
						}
					});
			tuandetail_other_goods2
					.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View arg1, int position, long arg3) {

							Other_goodsModel other_goodsModel = (Other_goodsModel) parent
									.getItemAtPosition(position);
							String good_id = other_goodsModel.getId();
							Intent intent = new Intent(TuanDetailActivity.this,
									TuanDetailActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("Tuan_id", good_id);
							intent.putExtras(bundle);
							startActivity(intent);
							overridePendingTransition(R.anim.slide_left_in,
									R.anim.anim_stand);
						}
					});

			// Album entries replace photoData and are handed to the application object; the photo
			// click in onClick passes no extras to TuanPhotoActivity.
			JSONArray album = dataobject.getJSONArray("album");
			if (album != null && album.length() > 0) {
				photoData.clear();
				for (int i = 0; i < album.length(); i++) {
					JSONObject itemObject = (JSONObject) album.opt(i);
					TuanDetailPhotoModel tuanDetailPhotoModel = new TuanDetailPhotoModel();
					tuanDetailPhotoModel.setDesc(itemObject.getString("desc"));
					tuanDetailPhotoModel.setTitle(itemObject.getString("title"));
					tuanDetailPhotoModel.setUrl(itemObject.getString("url"));
					photoData.add(tuanDetailPhotoModel);
				}
			}
			if (photoData != null && photoData.size() > 0) {
				application.setPhotoData(photoData);
					// Only the first album image is downloaded, on a separate worker that reads
					// photoData.get(0) and reports through MSG_TUANDETAIL_IMG.
					new Thread(new Runnable() {
						@Override
						public void run() {
							tuandetailPhotoBitmap = getHttpBitmap(photoData.get(0).getUrl());
							handler.sendEmptyMessage(ContextData.MSG_TUANDETAIL_IMG);
						}
					}).start();
			}

			// shareModel is built near the end of the parse, so any earlier parse failure leaves
			// it null and the share action refuses to run.
			supplier_id = dataobject.getInt("supplier_id");
			JSONObject shareObject = dataobject.getJSONObject("share");
			shareModel = new ShareModel();
			shareModel.setSupplier_name(shareObject.getString("supplier_name"));
			shareModel.setSupplier_address(shareObject
					.getString("supplier_address"));
			shareModel.setSupplier_tel(shareObject.getString("supplier_tel"));
			shareModel.setUrl(shareObject.getString("url"));

			// Sets the starting favourite state that toggleFav branches on and the icon that
			// matches it.
			is_fav = dataobject.getInt("is_fav");
			if (is_fav == 1) {
				tuandetail_collect
						.setImageResource(R.drawable.tuandetail_collected);
			} else {
				tuandetail_collect
						.setImageResource(R.drawable.tuandetail_collectun);
			}

		} catch (JSONException e) {
			Toast.makeText(TuanDetailActivity.this, "加载失败，请重试",
					Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			Log.e("Exception", e.getMessage());
		}

	}

	/**
	 * Created on the main thread without a looper argument, so it binds to the main looper and
	 * every case may touch views; each case reads the field its worker wrote before sending.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ContextData.MSG_TUANDETAIL:// 团购详情
				// A null or empty response shows a toast and leaves the loading layout visible.
				if (httpResult != null && !httpResult.equals("")) {
					if (loading.getVisibility() == View.VISIBLE) {
						loading.setVisibility(View.GONE);
					}
					analyzeJson();
				} else {
					Toast.makeText(TuanDetailActivity.this, "加载失败，请重试",
							Toast.LENGTH_SHORT).show();
				}
				break;
			case ContextData.MSG_ADD_FAV:// 添加收藏
				if (loading.getVisibility() == View.VISIBLE) {
					loading.setVisibility(View.GONE);
				}
				analyzeAddFav();
				break;
			case ContextData.MSG_DELETE_FAV:// 取消收藏
				if (loading.getVisibility() == View.VISIBLE) {
					loading.setVisibility(View.GONE);
				}
				analyzeDeleteFav();
				break;
			case ContextData.MSG_TUANDETAIL_IMG:// 大图加载完成
				// A failed download leaves the image view with whatever it already showed.
				if (tuandetailPhotoBitmap != null) {
					tuandetail_phone.setImageBitmap(tuandetailPhotoBitmap);
				}
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		Intent intent;
		Bundle bundle;
		switch (v.getId()) {
		case R.id.tuandetail_collect:// 收藏
			// Without a logged-in user the login screen is opened with Login_type_fav so it can
			// tell why it was opened; otherwise a favourite request is sent.
			if (httpResult != null && !httpResult.equals("")) {
				if (settingManager.getUserModel() == null) {
					intent = new Intent(TuanDetailActivity.this,
							LoginActivity.class);
					bundle = new Bundle();
					bundle.putString("Tuan_id", id);
					bundle.putString("Login_type",
							"Login_type_fav");
					intent.putExtras(bundle);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_left_in,
							R.anim.anim_stand);
				} else {
					toggleFav();
				}
			} else {
				Toast.makeText(TuanDetailActivity.this, "加载失败，请重试",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.tuandetail_share:// 分享
			if (shareModel != null){
				showShare();
			} else
				Toast.makeText(TuanDetailActivity.this, "数据为空，不能分享",
						Toast.LENGTH_SHORT).show();
			break;
		case R.id.tuandetail_FrameLayout:// 大图片布局，点击跳往图片显示Activity
			// Does nothing until the album has been parsed with at least one photo.
			if (photoData != null && photoData.size() > 0) {
				intent = new Intent(TuanDetailActivity.this,
						TuanPhotoActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_left_in,
						R.anim.anim_stand);
			}
			break;
		case R.id.tuandetail_ratecountLayout:// 进入团购详情 评价界面 ,"N人评价"
			if (rate_listData != null && rate_listData.size() > 0) {
				intent = new Intent(TuanDetailActivity.this,
						TuanRateActivity.class);
				bundle = new Bundle();
				bundle.putString("Tuan_id", id);
				bundle.putString("rate_type", "tuan");
				intent.putExtras(bundle);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_left_in,
						R.anim.anim_stand);
			} else {
				Toast.makeText(TuanDetailActivity.this, "暂无评论",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.tuandetail_gototuwen:// 图文详情界面
			// Asks for confirmation before opening the picture-text screen; the custom layout is
			// set on the dialog window after show(), and OK dismisses the dialog after starting
			// the screen.
			if (httpResult != null && !httpResult.equals("")) {
				final AlertDialog dlg = new AlertDialog.Builder(
						TuanDetailActivity.this).create();
				dlg.show();
				Window window = dlg.getWindow();
				window.setContentView(R.layout.versiondialog);
				TextView title = (TextView) window
						.findViewById(R.id.versiondialog_title);
				TextView contentTv = (TextView) window
						.findViewById(R.id.versiondialog_content);
				title.setText("查看图文");
				contentTv.setText("查看图文将产生较大流量，继续查看图文吗？");
				Button ok = (Button) window
						.findViewById(R.id.versiondialog_ok);
				Button cancel = (Button) window
						.findViewById(R.id.versiondialog_cancel);
				ok.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(TuanDetailActivity.this,
								TuanTuWenActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("Tuan_id", id);
						intent.putExtras(bundle);
						startActivity(intent);
						overridePendingTransition(R.anim.slide_left_in,
								R.anim.anim_stand);
						dlg.dismiss();
					}
				});
				cancel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dlg.dismiss();

					}
				});
			} else {
				Toast.makeText(TuanDetailActivity.this, "加载失败，请重试",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.tuandetail_rate_listmore:// 进入团购 详情 评价 界面,"查看更多"
			// No data check here, since this link is made visible only after more than 4 ratings
			// were parsed.
			intent = new Intent(TuanDetailActivity.this,
					TuanRateActivity.class);
			bundle = new Bundle();
			bundle.putString("Tuan_id", id);
			bundle.putString("rate_type", "tuan");
			intent.putExtras(bundle);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_left_in, R.anim.anim_stand);
			break;

		case R.id.tuandetail_buybutton:// 立即购买按钮
			if (httpResult != null && !httpResult.equals("")) {
				// Not logged in opens login with Login_type_submit; logged in goes straight to
				// SubmitOrderActivity with the deal id.
				if (settingManager.getUserModel() == null) {	
						intent = new Intent(TuanDetailActivity.this,
								LoginActivity.class);
						bundle = new Bundle();
						bundle.putString("Tuan_id", id);
						bundle.putString("Login_type",
								"Login_type_submit");
						intent.putExtras(bundle);
						startActivity(intent);
						overridePendingTransition(R.anim.slide_left_in,
								R.anim.anim_stand);
					
				} else {
						intent = new Intent(TuanDetailActivity.this,
								SubmitOrderActivity.class);
						bundle = new Bundle();
						bundle.putString("Tuan_id", id);
						intent.putExtras(bundle);
						startActivity(intent);
						overridePendingTransition(R.anim.slide_left_in,
								R.anim.anim_stand);
				}
			} else {
				Toast.makeText(TuanDetailActivity.this, "加载失败，请重试",
						Toast.LENGTH_SHORT).show();
			}
			break;

		default:
			break;
		}

	}

	/**
	 * 秒换成天、时、分
	 * 
	 * @param second 秒数
	 */
	private String secondtoData(long second) {
		// Splits seconds into whole days, hours and minutes, dropping leftover seconds. A past
		// deadline yields negative parts because Java division truncates toward zero: -3700 gives
		// "0天-1时-1分".
		long secondsInMinute = 60L;
		long secondsInHour = secondsInMinute * 60L;
		long secondsInDay = secondsInHour * 24L;
		long elapsedDays = second / secondsInDay;
		second = second - elapsedDays * secondsInDay;
		long elapsedHours = second / secondsInHour;
		second = second - elapsedHours * secondsInHour;

		long elapsedMinutes = second / secondsInMinute;
		return elapsedDays + "天" + elapsedHours + "时" + elapsedMinutes + "分";

	}

	/**
	 * 分享
	 */

	private void showShare() {
		// Writes the share image file first, then builds the deal link from id; ShareSDK is
		// initialised before the OnekeyShare panel is configured and shown.
		saveImage(tuandetailPhotoBitmap);
		String shareUrl = String.format("http://www.partner.example/weixin/index.php?m=Goods&a=show&id=%s",
				id);
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();

		String shareContext = shareModel.getSupplier_name();
		oks.setNotification(R.drawable.icon, getString(R.string.app_name));
		oks.setTitle(getString(R.string.share));
		oks.setTitleUrl(shareUrl);
		oks.setText(shareContext);
		oks.setImageUrl("http://www.partner.example/app/Tpl/default/Public/images/form.jpg");
		oks.setUrl(shareUrl);
		oks.setComment(shareContext);
		oks.setSite(getString(R.string.app_name));
		oks.setSiteUrl(shareUrl);

		oks.show(this);
	}

	/**
	 * Recreates the file at a fixed path under /sdcard from R.drawable.icon as PNG; the 50 quality
	 * argument has no effect for PNG, and any failure is swallowed silently.
	 */
	private void saveImage(Bitmap bitmap) {
		File file1 = new File("/sdcard/0750");
		if (!file1.exists()) {
			file1.mkdirs();
		}

		File f = new File("/sdcard/0750/share_img.jpg");
		if (f.exists()) {
			f.delete();
		}
		try {
			Drawable dr = getResources().getDrawable(R.drawable.icon);
			BitmapDrawable bdr = ((BitmapDrawable) dr);
			FileOutputStream out = new FileOutputStream(f);
			bdr.getBitmap().compress(Bitmap.CompressFormat.PNG, 50, out);
			out.flush();
			out.close();
		} catch (Exception e) {

		}
	}

	/**
	 * 添加收藏 或取消收藏
	 */
	private void toggleFav() {
		// Sends an add request when is_fav is 0 and a delete request when it is 1; is_fav itself
		// is changed only later by analyzeAddFav or analyzeDeleteFav on a status 0 reply.
		if (is_fav == 0) {// add_Fav
			Thread run = new Thread(new Runnable() {

				@Override
				public void run() {
					addFAVResult = NetworkManage.httpGet(ContextData.domain+"/appapi/"
							+ "index.php?m=fav&a=add&id=" + id
							+ "&fav_type=0");
					handler.sendEmptyMessage(ContextData.MSG_ADD_FAV);
				}
			});
			run.start();
		} else if (is_fav == 1) {// delete_Fav
			Thread run = new Thread(new Runnable() {

				@Override
				public void run() {
					deleteFAVResult = NetworkManage.httpGet(ContextData.domain+"/appapi/"
							+ "index.php?m=fav&a=delete&id=" + id
							+ "&fav_type=0");
					handler.sendEmptyMessage(ContextData.MSG_DELETE_FAV);
				}
			});
			run.start();
		}
	}

	/**
	 * Only a reply with status 0 marks the deal favourited and swaps the icon; an empty reply, a
	 * parse failure or any other status shows a toast and leaves is_fav unchanged.
	 */
	private void analyzeAddFav() {
		if (addFAVResult != null && !addFAVResult.equals("")) {
			try {
				JSONObject jsonObject = new JSONObject(addFAVResult);
				int status;
				status = jsonObject.getInt("status");
				if (status == 0) {
					tuandetail_collect
							.setImageResource(R.drawable.tuandetail_collected);
					is_fav = 1;
					Toast.makeText(TuanDetailActivity.this, "收藏成功!",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(TuanDetailActivity.this, "收藏失败，请重试",
							Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				Toast.makeText(TuanDetailActivity.this, "收藏失败，请重试",
						Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				Log.e("Exception", e.getMessage());
			}
		} else {
			Toast.makeText(TuanDetailActivity.this, "收藏失败，请重试",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Mirror of analyzeAddFav: status 0 clears is_fav and shows the unfavourited icon; everything
	 * else shows a failure toast and keeps the state.
	 */
	private void analyzeDeleteFav() {
		if (deleteFAVResult != null && !deleteFAVResult.equals("")) {
			try {
				JSONObject jsonObject = new JSONObject(deleteFAVResult);
				int status;
				status = jsonObject.getInt("status");
				if (status == 0) {
					tuandetail_collect
							.setImageResource(R.drawable.tuandetail_collectun);
					is_fav = 0;
					Toast.makeText(TuanDetailActivity.this, "取消收藏成功!",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(TuanDetailActivity.this, "取消收藏失败，请重试",
							Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				Toast.makeText(TuanDetailActivity.this, "取消收藏失败，请重试",
						Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				Log.e("Exception", e.getMessage());
			}
		} else {
			Toast.makeText(TuanDetailActivity.this, "取消收藏失败，请重试",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 立即购买 滚动到底边时，显示的立即购买按钮
	 */
	@Override
	public void onScroll(int scrollY) {

		// Keeps the bar at the larger of the scroll offset and mBuyLayout's top. Example: with
		// mBuyLayout at 600, scrollY 200 places it at 600 and scrollY 900 places it at 900,
		// pinning it to the top of the visible area.
		int mBuyLayout2ParentTop = Math.max(scrollY, mBuyLayout.getTop());
		mTopBuyLayout.layout(0, mBuyLayout2ParentTop,
				mTopBuyLayout.getWidth(),
				mBuyLayout2ParentTop + mTopBuyLayout.getHeight());

	}
	
	/**
	 * 获取网络图片，并按屏幕宽度缩放
	 * @param url 图片地址
	 */
	public Bitmap getHttpBitmap(String url) {
		// Runs on the image worker thread; any exception, including a connect that exceeds 5
		// seconds, returns null.
		URL myFileUrl = null;
		Bitmap bitmap = null;
		try {
			myFileUrl = new URL(url);

			HttpURLConnection conn;

			conn = (HttpURLConnection) myFileUrl.openConnection();
			conn.setConnectTimeout(5000);
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			// decodeStream returns null for data it cannot decode, which skips the scaling step
			// below.
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
			conn.disconnect();
		} catch (Exception e) {
			return null;
		}

		if (bitmap != null) {
			int bmpWidth = bitmap.getWidth();
			int bmpHeight = bitmap.getHeight();
			// Scales to the screen width while keeping the aspect ratio. Example: a 400x300 image
			// on a 1080-wide screen gives ratio 0.75, new height 810, and both scale factors 2.7.
			float imageHeightRate = (float) bmpHeight / bmpWidth;
			float newImageHeight = imageHeightRate
					* CommonUtil.getScreenWidth(TuanDetailActivity.this);
			float scaleWidth = (float) CommonUtil.getScreenWidth(TuanDetailActivity.this) / bmpWidth;
			float scaleHeight = newImageHeight / bmpHeight;
			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleHeight);
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bmpWidth, bmpHeight,
					matrix, true);
		}
		return bitmap;
	}

}
