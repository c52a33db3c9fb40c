/*
 * Shows one shop's details, fetched by an HTTP GET on a worker thread and handed to mHandler on
 * the main thread. The handler fills the header fields, then builds the branch list, group-buy
 * goods, ratings, photo album and feature grid from the same JSON body. The favourite button runs
 * a separate add or delete request. That result comes back through a field plus an empty message,
 * and is_fav changes only on success. Taps open navigation, goods detail, the photo viewer, the
 * full rating list or login, and the share sheet appears only for one configured domain.
 */
package com.syririo.apptuan.shop;
import com.syririo.apptuan.manage.ContextData;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.t0818.app.LoginActivity;
import com.t0818.app.R;
import com.t0818.app.TuanDetailActivity;
import com.t0818.app.TuanRateActivity;
import com.syririo.apptuan.adapter.Other_goodsAdapter;
import com.syririo.apptuan.adapter.Rate_listAdapter;
import com.syririo.apptuan.adapter.Shop_listAdapter;
import com.syririo.apptuan.cache.ImageLoader;
import com.syririo.apptuan.manage.NetWorkState;
import com.syririo.apptuan.manage.NetworkManage;
import com.syririo.apptuan.manage.SettingManager;
import com.syririo.apptuan.model.Other_goodsModel;
import com.syririo.apptuan.model.Rate_listModel;
import com.syririo.apptuan.model.ShopDetailMain;
import com.syririo.apptuan.model.Shop_listModel;
import com.syririo.apptuan.utill.StarUtils;
import com.syririo.apptuan.view.MyGridView;
import com.syririo.apptuan.view.MyListView;
import com.syririo.apptuan.view.MyScrollView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the back, favourite, share and "view all ratings" views, all
 * dispatched by view id in onClick.
 */
public class ShopDetailAct extends Activity implements View.OnClickListener {

	private LinearLayout linear_loading;
	private MyScrollView mScrollView;
	private ImageView iv_back;

	private ImageView iv_photo;
	private TextView tv_photo_count;

	private TextView tv_shopName;
	private TextView tv_star;
	private TextView tv_rating;
	private TextView tv_evaluate;

	private MyGridView select_gridView;
	private Button btn_attri_upLine;

	private TextView btn_collect;
	private MyListView info_listView;
	private MyListView evaluate_listView;

	private LinearLayout linear_disscuss;
	private TextView tv_disscuss;

	/**
	 * Comes from the detail reply and is then written only by the favourite handlers, both on the
	 * main thread; toggleFav reads it to choose between add and delete.
	 */
	private int is_fav;
	/**
	 * Read from the "id" intent extra, which gives 0 when the extra is absent. It is sent with the
	 * detail request, both favourite requests and the rating-list screen.
	 */
	private int shopId;

	private SettingManager settingManager;
	private NetworkManage networkManage;

	/**
	 * Passed by the share button as the title URL, link URL and site URL of the share.
	 */
	private String sharePath = "http://www.tuan-b.example";

	/**
	 * Written by the favourite worker threads just before they post their message code. The
	 * handler reads them afterwards on the main thread.
	 */
	private String addFAVResult;
	private String deleteFAVResult;

	/**
	 * Shares one switch with ContextData.MSG_ADD_FAV and MSG_DELETE_FAV, so its value must differ
	 * from both.
	 */
	private final int SHOP_DETAIL = 10;

	/**
	 * Created with the activity on the main thread, so handleMessage runs there while the worker
	 * threads only post to it. Message codes: SHOP_DETAIL for the shop info, MSG_ADD_FAV after an
	 * add-favourite request, MSG_DELETE_FAV after a delete-favourite request.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			switch (msg.what) {
			case SHOP_DETAIL: {

				// The raw httpGet result for the detail request. A null or empty reply skips
				// parsing, shows the toast and leaves the loading view on screen.
				String json = (String) msg.obj;
				if (null != json && !"".equals(json)) {

					linear_loading.setVisibility(View.GONE);
					mScrollView.setVisibility(View.VISIBLE);

					JSONObject mObj;
					try {

						mObj = new JSONObject(json);
						// Every key read with getString, getInt or getJSONObject is required. A
						// missing or non-numeric one throws JSONException before any view is
						// filled.
						String errorcode = mObj.getString("errorcode");
						String message = mObj.getString("message");
						int status = mObj.getInt("status");
						int login = mObj.getInt("login");
						int cache = mObj.getInt("cache");

						JSONObject bodyObj = mObj.getJSONObject("body");
						JSONObject dataObj = bodyObj.getJSONObject("data");

						int id = dataObj.getInt("id");
						String name = dataObj.getString("name");
						String xpoint = dataObj.getString("xpoint");
						String ypoint = dataObj.getString("ypoint");
						double rating = dataObj.getDouble("rating");
						String rating_count = dataObj.getString("rating_count");
						String average_price = dataObj
								.getString("average_price");
						String weixin = dataObj.getString("weixin");
						is_fav = dataObj.getInt("is_fav");

						tv_shopName.setText(name);
						// The server count is shown as given, e.g. "12" becomes "12人评价".
						tv_evaluate.setText(rating_count + "人评价");
						tv_star.setBackgroundResource(StarUtils
								.setDiscussStar(rating));

						// "#.#" keeps at most one decimal and drops a trailing zero, e.g. 4.0
						// shows "4分" and 4.36 shows "4.4分".
						DecimalFormat df1 = new DecimalFormat("#.#");
						tv_rating.setText(df1.format(rating) + "分");
						// A value other than 0 or 1 leaves the button text as it is. toggleFav() then
						// sends no request either.
						if (is_fav == 0) {
							btn_collect.setText("收藏商家");
						} else if (is_fav == 1) {
							btn_collect.setText("已收藏");
						}

						// Order matters. Any exception stops the remaining steps, so sections
						// after the failing one keep their layout defaults. The loading view is
						// already hidden at this point, so partial content stays on screen, with
						// the load-failure toast.
						analyzeDepart(dataObj);
						// The goods array is fetched here rather than inside analyzeShop, so a
						// missing "supplier_goods" key also lands in the JSONException branch.
						analyzeShop(dataObj.getJSONArray("supplier_goods"));
						analyzeGrade(dataObj);
						analyzePhpto(dataObj);
						analyzeAttri(dataObj);

					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(ShopDetailAct.this, "数据加载失败",
								Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
						Toast.makeText(ShopDetailAct.this, "数据加载失败",
								Toast.LENGTH_SHORT).show();
					}

				} else {
					Toast.makeText(ShopDetailAct.this, "数据加载失败",
							Toast.LENGTH_SHORT).show();
				}

				break;
			}

			// The add-favourite reply arrives through the addFAVResult field, not msg.obj, so the
			// field must be written before MSG_ADD_FAV is sent. is_fav flips only when the server
			// returns status 0.
			case ContextData.MSG_ADD_FAV: {

				// Null or empty means the request returned nothing usable, and the button state is
				// left unchanged.
				if (null != addFAVResult && !addFAVResult.equals("")) {
					try {
						JSONObject jsonobject = new JSONObject(addFAVResult);
						int status = jsonobject.getInt("status");
						if (status == 0) {
							btn_collect.setText("已收藏");
							is_fav = 1;
							Toast.makeText(ShopDetailAct.this, "收藏成功!",
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(ShopDetailAct.this, "收藏失败，请重试",
									Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						Toast.makeText(ShopDetailAct.this, "收藏失败，请重试",
								Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
						Toast.makeText(ShopDetailAct.this, "收藏失败，请重试",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(ShopDetailAct.this, "收藏失败，请重试",
							Toast.LENGTH_SHORT).show();
				}

				break;
			}

			// Same rule as MSG_ADD_FAV, using deleteFAVResult and MSG_DELETE_FAV.
			case ContextData.MSG_DELETE_FAV: {

				if (null != deleteFAVResult && !deleteFAVResult.equals("")) {
					try {
						JSONObject jsonobject = new JSONObject(deleteFAVResult);
						int status = jsonobject.getInt("status");
						if (status == 0) {
							btn_collect.setText("收藏商家");
							is_fav = 0;
							Toast.makeText(ShopDetailAct.this, "取消收藏成功!",
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(ShopDetailAct.this, "取消收藏失败，请重试",
									Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						Toast.makeText(ShopDetailAct.this, "取消收藏失败，请重试",
								Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
						Toast.makeText(ShopDetailAct.this, "取消收藏失败，请重试",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(ShopDetailAct.this, "取消收藏失败，请重试",
							Toast.LENGTH_SHORT).show();
				}

				break;
			}

			default:
				break;
			}
		}
	};

	/* 解析门店信息 */
	private void analyzeDepart(JSONObject dataObj) throws JSONException {
		// Each branch entry must carry all seven keys read below, or the whole branch section
		// fails.
		JSONArray departArr = dataObj.getJSONArray("depart");
		final ArrayList<Shop_listModel> departList = new ArrayList<Shop_listModel>();
		for (int i = 0; i < departArr.length(); i++) {
			JSONObject dpObj = departArr.getJSONObject(i);
			Shop_listModel shop_listModel = new Shop_listModel();
			shop_listModel.setId(dpObj.getInt("id"));
			shop_listModel.setName(dpObj.getString("name"));
			shop_listModel.setAddress(dpObj.getString("address"));
			shop_listModel.setTel(dpObj.getString("tel"));
			shop_listModel.setDistance(dpObj.getDouble("distance"));
			shop_listModel.setXpoint(dpObj.getDouble("xpoint"));
			shop_listModel.setYpoint(dpObj.getDouble("ypoint"));
			departList.add(shop_listModel);
		}

		Shop_listAdapter departAdapter = new Shop_listAdapter(this, departList);
		// The list is attached before the emptiness check, so an empty list still gets an adapter
		// and a click listener.
		info_listView.setAdapter(departAdapter);

		info_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// The position indexes departList directly, because the adapter shows that list in
				// the same order.
				Shop_listModel model = departList.get(position);
				double x = model.getXpoint();
				double y = model.getYpoint();

				// Opens the map screen with the branch coordinates, name and address as extras.
				Intent i = new Intent(ShopDetailAct.this,
						ShopNavigationAct.class);
				i.putExtra("xpoint", x);
				i.putExtra("ypoint", y);
				i.putExtra("name", model.getName());
				i.putExtra("address", model.getAddress());
				startActivity(i);
				overridePendingTransition(R.anim.slide_left_in, R.anim.anim_stand);
			}
		});

		LinearLayout shop_detail_infomaitionLayout = (LinearLayout) findViewById(R.id.shop_detail_infomaitionLayout);
		// departList is never null here, so only the size test can hide the section.
		if (departList == null || departList.size() == 0) {
			shop_detail_infomaitionLayout.setVisibility(View.GONE);
		}

	}

	/* 解析团购信息 */
	private void analyzeShop(JSONArray goodsArr) throws JSONException {

		final ArrayList<Other_goodsModel> goodsList = new ArrayList<Other_goodsModel>();
		for (int i = 0; i < goodsArr.length(); i++) {
			JSONObject goodsObj = goodsArr.getJSONObject(i);
			Other_goodsModel other_goodsModel = new Other_goodsModel();

			other_goodsModel.setBuy_count(goodsObj.getInt("buy_count"));
			other_goodsModel.setId(goodsObj.getString("id"));
			other_goodsModel.setImg_url(goodsObj.getString("img_url"));
			other_goodsModel.setMarket_price(goodsObj.getDouble("market_price"));
			// getInt still requires a numeric "distance" key in every goods entry; without it the
			// goods section throws and the later sections are not built.
			int distance = goodsObj.getInt("distance");
			other_goodsModel.setShop_price(goodsObj.getDouble("shop_price"));
			other_goodsModel.setShow_name(goodsObj.getString("show_name"));
			goodsList.add(other_goodsModel);
		}

		LinearLayout shop_detail_tuanGouLayout = (LinearLayout) findViewById(R.id.shop_detail_tuanGouLayout);
		// With no goods, the section is hidden and the method returns early. The caller then goes
		// on with ratings, photos and features.
		if (goodsList == null || goodsList.size() == 0) {
			shop_detail_tuanGouLayout.setVisibility(View.GONE);
			return;
		}

		int size = goodsList.size();

		MyListView shop_detail_tuanGou_listView1 = (MyListView) findViewById(R.id.shop_detail_tuanGou_listView1);
		final MyListView shop_detail_tuanGou_listView2 = (MyListView) findViewById(R.id.shop_detail_tuanGou_listView2);
		final LinearLayout shop_detail_tuanGoulistView2Layout = (LinearLayout) findViewById(R.id.shop_detail_tuanGoulistView2Layout);

		// 少于等于5
		if (size <= 5) {

			List<Other_goodsModel> goodsList1 = goodsList;
			Other_goodsAdapter goodsAdapter1 = new Other_goodsAdapter(this,
					goodsList1);
			shop_detail_tuanGou_listView1.setAdapter(goodsAdapter1);

			shop_detail_tuanGoulistView2Layout.setVisibility(View.GONE);
			shop_detail_tuanGou_listView2.setVisibility(View.GONE);

			shop_detail_tuanGou_listView1.setAdapter(goodsAdapter1);

			shop_detail_tuanGou_listView1
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,
								int position, long arg3) {
							// The first list holds the whole goodsList here, so its position
							// matches the goodsList index.
							Other_goodsModel goods = goodsList.get(position);
							Intent intent = new Intent(ShopDetailAct.this,
									TuanDetailActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("Tuan_id", goods.getId() + "");
							intent.putExtras(bundle);
							startActivity(intent);
							overridePendingTransition(R.anim.slide_left_in, R.anim.anim_stand);
						}
					});

		} else {

			// Both parts are subList views over goodsList, e.g. 8 goods give 5 in the first list
			// and 3 in the second.
			List<Other_goodsModel> goodsList1 = goodsList.subList(0, 5);
			final List<Other_goodsModel> goodsList2 = goodsList.subList(5,
					goodsList.size());
			Other_goodsAdapter goodsAdapter1 = new Other_goodsAdapter(this,
					goodsList1);
			Other_goodsAdapter goodsAdapter2 = new Other_goodsAdapter(this,
					goodsList2);

			shop_detail_tuanGou_listView1.setAdapter(goodsAdapter1);
			shop_detail_tuanGou_listView2.setAdapter(goodsAdapter2);

			// 点击查看详情加载全部
			shop_detail_tuanGoulistView2Layout.setVisibility(View.VISIBLE);
			shop_detail_tuanGou_listView2.setVisibility(View.GONE);

			shop_detail_tuanGou_listView1
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,
								int position, long arg3) {
							// The first list shows only indexes 0 to 4, so its position still
							// matches the goodsList index.
							Other_goodsModel goods = goodsList.get(position);
							Intent intent = new Intent(ShopDetailAct.this,
									TuanDetailActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("Tuan_id", goods.getId() + "");
							intent.putExtras(bundle);
							startActivity(intent);
							overridePendingTransition(R.anim.slide_left_in, R.anim.anim_stand);
						}
					});

			shop_detail_tuanGou_listView2
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,
								int position, long arg3) {
							// Positions here start at 0 for the sixth item, so position 2 is
							// goodsList index 7.
							Other_goodsModel goods = goodsList2.get(position);
							Intent intent = new Intent(ShopDetailAct.this,
									TuanDetailActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("Tuan_id", goods.getId() + "");
							intent.putExtras(bundle);
							startActivity(intent);
							overridePendingTransition(R.anim.slide_left_in, R.anim.anim_stand);
						}
					});

			shop_detail_tuanGoulistView2Layout
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// The expander hides itself once the second list is shown, so the
							// expansion only goes one way.
							if (shop_detail_tuanGou_listView2.getVisibility() == View.GONE) {
								shop_detail_tuanGou_listView2
										.setVisibility(View.VISIBLE);
								shop_detail_tuanGoulistView2Layout
										.setVisibility(View.GONE);
							}
						}
					});

		}
	}

	/* 解析评价信息 */
	private void analyzeGrade(JSONObject dataObj) throws JSONException {

		// A missing "rating_list" key throws rather than giving null, so the null test only guards
		// an explicit null.
		JSONArray ratArr = dataObj.getJSONArray("rating_list");
		if (ratArr == null || ratArr.length() == 0) {
			LinearLayout shop_detail_evaluateLayout = (LinearLayout) findViewById(R.id.shop_detail_evaluateLayout);
			shop_detail_evaluateLayout.setVisibility(View.GONE);
			return;
		}

		List<Rate_listModel> ratList = new ArrayList<Rate_listModel>();
		for (int i = 0; i < ratArr.length(); i++) {
			JSONObject ratObj = ratArr.getJSONObject(i);
			Rate_listModel rate_listModel = new Rate_listModel();
			rate_listModel.setContent(ratObj.getString("content"));
			rate_listModel.setRate_time(ratObj.getString("rate_time"));
			rate_listModel.setReply(ratObj.getString("reply"));
			rate_listModel.setScore(ratObj.getDouble("score"));
			rate_listModel.setUser_name(ratObj.getString("user_name"));
			ratList.add(rate_listModel);
		}

		int size = ratList.size();
		// The "view all" link appears only when there are more than four ratings, e.g. 6 ratings
		// show the link and list the first 4.
		linear_disscuss.setVisibility(size > 4 ? View.VISIBLE : View.GONE);

		// The label uses the server's rating_count rather than the array size, e.g. 37 gives
		// "查看所有评论(37)>".
		int rating_count = dataObj.getInt("rating_count");
		tv_disscuss.setText("查看所有评论(" + rating_count + ")>");

		if (size > 4) {
			// Narrows the list to a view over its first four entries before it goes to the
			// adapter.
			ratList = ratList.subList(0, 4);
		}

		Rate_listAdapter rateAdapter = new Rate_listAdapter(this, ratList);
		evaluate_listView.setAdapter(rateAdapter);

		LinearLayout shop_detail_evaluateLayout = (LinearLayout) findViewById(R.id.shop_detail_evaluateLayout);
		if (ratList == null && ratList.size() == 0) {
			shop_detail_evaluateLayout.setVisibility(View.GONE);
		}
	}

	/* 解析相册 */
	private void analyzePhpto(JSONObject dataObj) throws JSONException {
		// A missing "album" key throws. Each photo entry must have img_url, title and desc.
		JSONArray albArr = dataObj.getJSONArray("album");
		final ArrayList<ShopDetailMain.PhotoInfo> albList = new ArrayList<ShopDetailMain.PhotoInfo>();
		for (int i = 0; i < albArr.length(); i++) {
			JSONObject albObj = albArr.getJSONObject(i);

			String img_url = albObj.getString("img_url");
			String title = albObj.getString("title");
			String desc = albObj.getString("desc");
			ShopDetailMain.PhotoInfo mPho = new ShopDetailMain.PhotoInfo(img_url, title, desc);
			albList.add(mPho);

		}

		if (albList.size() > 0) {
			// The counter shows the total photo count with the first photo as current, e.g. 3
			// photos give "1/3". Only that first image is loaded.
			String count = "1/" + albArr.length();
			tv_photo_count.setText(count);

			ShopDetailMain.PhotoInfo info = albList.get(0);

			ImageLoader mImageLoader = new ImageLoader(ShopDetailAct.this);
			mImageLoader.DisplayImage(info.getImg_url(), iv_photo, false);// 加载显示图片
			iv_photo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// Builds the URL array in album order when the photo is tapped, and passes it
					// to ShopPhotoAct as the "photo" extra.
					String[] arr = new String[albList.size()];
					for (int i = 0; i < albList.size(); i++) {
						ShopDetailMain.PhotoInfo p = albList.get(i);
						arr[i] = p.getImg_url();
					}

					Intent intent = new Intent(ShopDetailAct.this,
							ShopPhotoAct.class);
					intent.putExtra("photo", arr);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_left_in, R.anim.anim_stand);
				}
			});

		} else {
			// With no photos, the counter is hidden and iv_photo keeps its layout default with no
			// click listener.
			tv_photo_count.setVisibility(View.GONE);
		}

	}

	/* 解析商家特色 */
	private void analyzeAttri(JSONObject dataObj) throws JSONException {

		// Each "attr" entry is an object whose keys are feature names with integer values. If an
		// object has several keys, only the one the iterator returns last becomes the entry.
		ArrayList<ShopDetailMain.AttriInfo> attrAllList = new ArrayList<ShopDetailMain.AttriInfo>();
		JSONArray attrArr = dataObj.getJSONArray("attr");
		for (int i = 0; i < attrArr.length(); i++) {
			JSONObject attrObj = attrArr.getJSONObject(i);
			Iterator<String> iter = attrObj.keys();
			// An object with no keys still adds an entry, using this initial empty key and value
			// 0.
			String key = "";
			int value = 0;
			while (iter.hasNext()) {
				key = iter.next();
				// getInt needs each value to be a number or a numeric string, or the feature
				// section fails with JSONException.
				value = attrObj.getInt(key);
			}
			ShopDetailMain.AttriInfo mAttri = new ShopDetailMain.AttriInfo(key, value);
			attrAllList.add(mAttri);
		}

		// 商家特色按钮
		if (attrAllList.size() > 0) {
			btn_attri_upLine.setVisibility(View.VISIBLE);
			select_gridView.setVisibility(View.VISIBLE);
		} else {
			btn_attri_upLine.setVisibility(View.GONE);
			select_gridView.setVisibility(View.GONE);
		}

		AttriAdapter mAttriAdapter = new AttriAdapter(this, attrAllList);
		select_gridView.setAdapter(mAttriAdapter);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.shop_detail);

		Intent intent = getIntent();
		// A missing extra leaves shopId at 0, and that 0 is still sent to the server.
		shopId = intent.getIntExtra("id", 0);

		// Views are bound before the request starts, because the handler and the section builders
		// dereference these fields.
		intiWidget();

		networkManage = NetworkManage.getInstance();
		settingManager = SettingManager.getSingleton();
		// The detail request starts only after both managers are set, since later clicks use
		// settingManager.
		openThread(shopId);

	}

	private void intiWidget() {

		linear_loading = (LinearLayout) findViewById(R.id.shop_detail_linear_loading);
		ImageView iv_loading = (ImageView) findViewById(R.id.loading_imageView);
		// Runs the frame animation from the background resource. It is never stopped here, only
		// hidden along with linear_loading once data arrives.
		iv_loading.setBackgroundResource(R.anim.loading);
		AnimationDrawable animationDrawable = (AnimationDrawable) iv_loading
				.getBackground();
		animationDrawable.start();

		mScrollView = (MyScrollView) findViewById(R.id.shop_detail_scrollView);

		iv_back = (ImageView) findViewById(R.id.shop_detial_iv_back);
		iv_back.setOnClickListener(this);

		iv_photo = (ImageView) findViewById(R.id.shop_detail_iv_photo);
		tv_photo_count = (TextView) findViewById(R.id.shop_detail_tv_photo_count);

		tv_shopName = (TextView) findViewById(R.id.shop_detail_tv_shopName);
		tv_star = (TextView) findViewById(R.id.shop_detail_tv_star);
		tv_rating = (TextView) findViewById(R.id.shop_detail_tv_rating);
		tv_evaluate = (TextView) findViewById(R.id.shop_detail_tv_evaluate);

		select_gridView = (MyGridView) findViewById(R.id.shop_detail_select_gridView);

		btn_collect = (TextView) findViewById(R.id.shop_detail_btn_collect);
		// The share button is wired only when ContextData.domain contains this fixed host
		// fragment; otherwise it is hidden.
		if (ContextData.domain.contains("www.tuan-b")) {
			TextView btn_share = (TextView) findViewById(R.id.shop_detail_btn_share);
			btn_share.setOnClickListener(this);
		} else {
			TextView btn_share = (TextView) findViewById(R.id.shop_detail_btn_share);
			btn_share.setVisibility(View.GONE);
		}
		btn_collect.setOnClickListener(this);

		btn_attri_upLine = (Button) findViewById(R.id.shop_detail_btn_attri_upLine);
		// Stays hidden until analyzeAttri finds at least one feature.
		btn_attri_upLine.setVisibility(View.GONE);

		info_listView = (MyListView) findViewById(R.id.shop_detail_infomaition_listView);

		evaluate_listView = (MyListView) findViewById(R.id.shop_detail_evaluate_listView);

		linear_disscuss = (LinearLayout) findViewById(R.id.shop_detail_linear_disscuss);
		tv_disscuss = (TextView) findViewById(R.id.shop_detail_tv_disscuss);

		linear_disscuss.setOnClickListener(this);
	}

	private void openThread(final int id) {
		// Without a network connection only the toast is shown. No request is made and the loading
		// view stays up.
		if (NetWorkState.isNetworkAvailable(this)) {
			new Thread() {
				public void run() {
					// The shop id is added to the detail link as an extra "&id=" parameter.
					String uri = ContextData.LINK_SHOP_DETAIL+"&id="
							+ id;
					String json = NetworkManage.httpGet(uri);
					// Carries the reply string as msg.obj so the main-thread handler can parse it
					// and touch views.
					Message msg = mHandler.obtainMessage(SHOP_DETAIL, json);
					mHandler.sendMessage(msg);
				};
			}.start();
		} else {
			Toast.makeText(ShopDetailAct.this, "网络连接失败", Toast.LENGTH_SHORT)
					.show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shop_detial_iv_back: {
			finish();
			overridePendingTransition(R.anim.anim_stand, R.anim.slide_right_out);
			break;
		}

		case R.id.shop_detail_btn_collect: {
			// Without a logged-in user the login screen opens, and the favourite action is not
			// retried afterwards.
			if (settingManager.getUserModel() == null) {
				Intent intent2 = new Intent(ShopDetailAct.this,
						LoginActivity.class);
				startActivity(intent2);
				overridePendingTransition(R.anim.slide_left_in, R.anim.anim_stand);
			} else {
				toggleFav();
			}

			break;
		}

		case R.id.shop_detail_btn_share: {
			String name = tv_shopName.getText().toString();
			// The name stays empty until the detail reply fills it, so tapping share before
			// loading only shows the toast.
			if (!"".equals(name)) {
				showShare(name, sharePath);
			} else {
				Toast.makeText(ShopDetailAct.this, "分享失败，名称不能为空",
						Toast.LENGTH_SHORT).show();
			}
			break;
		}

		case R.id.shop_detail_linear_disscuss: {
			Intent intent = new Intent(ShopDetailAct.this,
					TuanRateActivity.class);
			Bundle bundle = new Bundle();
			// The shop id goes under the "Tuan_id" key, and rate_type "shop" tells
			// TuanRateActivity which kind of id it is.
			bundle.putString("Tuan_id", shopId + "");
			bundle.putString("rate_type", "shop");
			intent.putExtras(bundle);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_left_in, R.anim.anim_stand);
			break;
		}

		default:
			break;
		}
	}

	/**
	 * is_fav changes only when a reply with status 0 arrives, so repeated taps before then send
	 * repeated requests of the same kind.
	 */
	private void toggleFav() {

		if (is_fav == 0) {
			Thread run = new Thread(new Runnable() {
				@Override
				public void run() {
					// fav_type=1 is sent on both add and delete requests for this screen.
					String uri = ContextData.LINK_ADD_FAV+"&id="
							+ shopId + "&fav_type=1";
					addFAVResult = NetworkManage.httpGet(uri);
					mHandler.sendEmptyMessage(ContextData.MSG_ADD_FAV);

				}
			});
			run.start();
		} else if (is_fav == 1) {
			Thread run = new Thread(new Runnable() {
				@Override
				public void run() {
					String uri = ContextData.LINK_DELETE_FAV+"&id="
							+ shopId + "&fav_type=1";
					deleteFAVResult = NetworkManage.httpGet(uri);
					mHandler.sendEmptyMessage(ContextData.MSG_DELETE_FAV);
				}
			});

			run.start();
		}
	}

	private void showShare(String name, String uri) {
		// Initialises ShareSDK on every share tap before building the OnekeyShare dialog.
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		// Disables single sign-on when a platform asks for authorisation during sharing.
		oks.disableSSOWhenAuthorize();

		oks.setNotification(R.drawable.icon, getString(R.string.app_name));
		oks.setTitle("我向大家推荐的商家：" + name);
		oks.setTitleUrl(uri);
		oks.setText("我向大家推荐的商家：" + name);
		oks.setImageUrl("http://www.tuan-b.example/app/Tpl/main/Public/images/form.jpg");
		oks.setUrl(uri);
		oks.setComment(name);
		oks.setSite(getString(R.string.app_name));
		oks.setSiteUrl(uri);

		oks.show(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The back key runs the same path as the back arrow, finish with a slide-out animation,
		// before the default key handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onClick(iv_back);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Only getCount and getView are overridden. The items come from arrayList rather than the
	 * SimpleAdapter data.
	 */
	private class AttriAdapter extends SimpleAdapter {

		private ArrayList<ShopDetailMain.AttriInfo> arrayList = new ArrayList<ShopDetailMain.AttriInfo>();

		public AttriAdapter(Context context,
				ArrayList<ShopDetailMain.AttriInfo> mList) {
			// Passes no data, layout or mapping to SimpleAdapter, so each row is built by getView.
			super(context, null, 0, null, null);
			arrayList = mList;
		}

		@Override
		public int getCount() {
			return arrayList.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			// A new row is inflated only when no recycled view is offered. Recycled rows reuse the
			// ViewHolder stored in their tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(ShopDetailAct.this).inflate(
						R.layout.shop_detail_attri_list_item, parent, false);

				holder = new ViewHolder();
				holder.tv_icon = (TextView) convertView
						.findViewById(R.id.shop_detail_attr_item_tv_icon);
				holder.tv_name = (TextView) convertView
						.findViewById(R.id.shop_detail_attr_item_tv_attr);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			ShopDetailMain.AttriInfo mAttri = arrayList.get(position);
			String name = mAttri.getKey();
			holder.tv_name.setText(name);
			int value = mAttri.getValue();
			// A value of 1 uses the tuandetail_g background, and any other value uses
			// tuandetail_x.
			if (1 == value) {
				holder.tv_icon.setBackgroundResource(R.drawable.tuandetail_g);
			} else {
				holder.tv_icon.setBackgroundResource(R.drawable.tuandetail_x);
			}

			return convertView;
		}

		private class ViewHolder {

			TextView tv_icon;
			TextView tv_name;
		}
	}

}
