/*
 * Shows a paged list of shops for subclasses that start the loads. A location request may come
 * first: its listener stores the coordinates and builds page parameters. getShopListJSON fetches
 * the page on a new thread and posts the text to mHandler. The handler parses the reply into
 * infoList, clearing the list on page 1, and hands the list to ShopAdapter, which draws each row.
 * pager, infoList, the search fields and the coordinates are shared by all of these steps.
 * onCreateView must have run before any reply arrives, because the handler uses its views.
 */
package com.syririo.apptuan.shop;
import com.syririo.apptuan.manage.ContextData;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.t0818.app.R;
import com.syririo.apptuan.cache.ImageLoader;
import com.syririo.apptuan.manage.NetWorkState;
import com.syririo.apptuan.manage.NetworkManage;
import com.syririo.apptuan.model.ShopListMain;
import com.syririo.apptuan.utill.StarUtils;
import com.syririo.apptuan.view.CustomListView;
import com.syririo.apptuan.view.LoadingDialog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseShopFragment extends Fragment {

	protected NetworkManage networkManage = NetworkManage.getInstance();
	/**
	 * Message code used by the request thread and matched by mHandler.
	 */
	protected final int SHOP_LIST = 10;
	// 加载数据的LinearLayout布局
	protected LinearLayout linear_loading;
	// 坏网络时显示的LinearLayout布局
	protected LinearLayout badnetworklayout;
	/**
	 * Created by subclasses before a search; the handler dismisses it on any reply when it is set.
	 */
	protected LoadingDialog dialog;
	// 显示数据的ListView控件
	protected CustomListView lv_custom;
	// 设置数据提示
	protected TextView tv_load;
	// 进度条
	protected ImageView iv_anim;
	/**
	 * Holds the same list instance as infoList, so the handler's edits to infoList show once it is
	 * notified.
	 */
	protected ShopAdapter mShopAdapter;

	// 是否有优惠
	protected int youHui;
	// 距离
	protected String distance;
	// 关键字搜索
	protected String care;
	// 地区ID
	protected String area2;
	// 数据源
	protected List<ShopListMain.ShopInfo> infoList;
	// 当前页码
	protected int pager = 1;

	// 处理商家列表数据的返回
	private Handler mHandler = new Handler() {
		// Built with the no-argument constructor, so it runs on the looper of the thread that
		// constructs the fragment; parsing and view changes happen there, not on the request
		// thread.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SHOP_LIST:
				String str = (String) msg.obj;
				if (dialog != null) {
					dialog.dismiss();
				}
				// A null or empty reply (a failed request, or no network) ends both indicators and
				// shows the bad-network view; a failed later page is asked for again next time.
				if (str != null && !"".equals(str)) {
					try {
						// On any non-empty reply the list is shown and both pull indicators are
						// ended before parsing, so they end even if the JSON turns out to be bad.
						lv_custom.setVisibility(View.VISIBLE);
						if (linear_loading != null
								&& linear_loading.getVisibility() == View.VISIBLE) {
							linear_loading.setVisibility(View.GONE);
						}
						if (badnetworklayout != null
								&& badnetworklayout.getVisibility() == View.VISIBLE) {
							badnetworklayout.setVisibility(View.GONE);
						}
						lv_custom.onLoadMoreComplete();
						lv_custom.onRefreshComplete();
						JSONObject mObj = new JSONObject(str);
						// 公共字段缺失时按解析失败处理
						mObj.getString("errorcode");
						mObj.getString("message");
						mObj.getInt("status");
						mObj.getInt("login");
						mObj.getInt("cache");
						// A missing body or data key throws JSONException, caught below, and the
						// list's rows stay as they were.
						JSONObject bodyObj = mObj.getJSONObject("body");
						JSONArray dataList = bodyObj.getJSONArray("data");
						// A first page replaces the old rows. For example, a refresh after
						// scrolling to page 3 sets pager to 1, so the rows of pages 1 to 3 are
						// dropped before the new page 1 is added.
						if (pager == 1 && !infoList.isEmpty()) {
							lv_custom.onRefreshComplete();
							infoList.clear();
						}
						if (dataList != null && dataList.length() > 0) {
							for (int i = 0; i < dataList.length(); i++) {
								// Each entry needs all ten keys read below; a missing key throws
								// and ends the loop at that entry.
								JSONObject shopObj = dataList.getJSONObject(i);
								int id = shopObj.getInt("id");
								String name = shopObj.getString("name");
								double rating = shopObj.getDouble("rating");
								String address = shopObj.getString("address");
								double average_price = shopObj
										.getDouble("average_price");
								double distance = shopObj.getDouble("distance");
								String img_url = shopObj.getString("img_url");
								int goods_count = shopObj.getInt("goods_count");
								String area2_name = shopObj
										.getString("area2_name");
								String cate_name = shopObj.getString("cate_name");
								ShopListMain.ShopInfo info = new ShopListMain.ShopInfo(
										id, name, rating, address,
										average_price, distance, img_url, 0.0,
										0.0, goods_count, area2_name, cate_name);
								infoList.add(info);
							}
						} else {
							// An empty data array means "no data" on page 1 and "no more data" on
							// later pages; either way the list is marked as finished loading.
							String s = pager == 1 ? "暂无数据" : "没有更多的数据！";
							lv_custom.LoadingMoreFinish(true);
							Toast.makeText(getActivity(), s, Toast.LENGTH_SHORT)
									.show();
						}
						// Passes infoList itself, so the adapter and this fragment share one list;
						// this call mainly triggers notifyDataSetChanged.
						mShopAdapter.setShopData(infoList);
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (Exception e) {
					}
				} else {
					lv_custom.onLoadMoreComplete();
					lv_custom.onRefreshComplete();
					linear_loading.setVisibility(View.GONE);
					badnetworklayout.setVisibility(View.VISIBLE);
					if (pager > 1)
						pager--;
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Inflates the shared list layout and hides its second bad-network text. The adapter copies
	 * youHui and distance as they are at this moment, so a subclass that sets them later has to
	 * create a new adapter.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.public_listview, container,
				false);
		linear_loading = (LinearLayout) mView
				.findViewById(R.id.public_linear_loading);
		badnetworklayout = (LinearLayout) mView
				.findViewById(R.id.public_badnetworklayout);
		((TextView) mView.findViewById(R.id.bad_networkText2))
				.setVisibility(View.GONE);
		lv_custom = (CustomListView) mView
				.findViewById(R.id.public_custom_listView);
		tv_load = (TextView) mView.findViewById(R.id.loading_tv_load);
		iv_anim = (ImageView) mView.findViewById(R.id.loading_imageView);
		infoList = new ArrayList<ShopListMain.ShopInfo>();
		mShopAdapter = new ShopAdapter(getActivity(), youHui, distance,
				infoList);
		lv_custom.setAdapter(mShopAdapter);
		return mView;
	}

	/**
	 * 设置参数
	 */
	protected String getParamsDatas(final int pager, final int youHui,
			final String _care, final String _area2, final String _dis) {
		care = _care;
		area2 = _area2;
		distance = _dis;
		StringBuilder sb = new StringBuilder();
		sb.append("p=" + pager);
		if (care != null && !"".equals(care))
			sb.append("&" + care);
		if (area2 != null && !"".equals(area2))
			sb.append("&" + area2);
		sb.append(distance).append("&is_online=" + youHui)
				.append("&location_y=" + location_y)
				.append("&location_x=" + location_x);
		return sb.toString();
	}

	/**
	 * 当数据返回的时候
	 */
	protected void analyzeJson(ShopListMain mMain) {
	}

	/**
	 * 数据获取失败
	 */
	protected void dataLoadingFail() {

	}

	/**
	 * 获取ShopListJSON数据
	 * 
	 * @param params
	 */
	protected void getShopListJSON(final String params) {
		// With no network, no request is made and an empty message is sent, so the handler ends the
		// caller's dialog and loading views as for a failed request.
		if (NetWorkState.isNetworkAvailable(getActivity())) {
			// Each call starts its own thread for the blocking HTTP GET, so the main thread never
			// waits on the network.
			new Thread() {
				@Override
				public void run() {
					// params is joined to the list address after an "&".
					String uri = ContextData.LINK_SHOP_LIST+"&" + params;
					String json = NetworkManage.httpGet(uri);
					// Whatever httpGet returns, including null, is passed on; the handler treats
					// null or empty text as a failed request.
					Message msg = mHandler.obtainMessage(SHOP_LIST, json);
					mHandler.sendMessage(msg);
				}
			}.start();
		} else {
			mHandler.sendEmptyMessage(SHOP_LIST);
		}
	}

	/**
	 * At most one client is kept; getLocationMapXY stops the previous one before replacing it.
	 */
	private LocationClient mLocationClient;

	/** 查询结果返回的经纬度 **/
	protected double location_x = 0;
	protected double location_y = 0;
	private LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Hight_Accuracy;
	private String tempcoor = "gcj02";
	public BDLocationListener mMyLocationListener;

	/**
	 * 获取地图的X,Y坐标
	 */
	protected void getLocationMapXY(final int pager, final int youHui) {
		// A new client is made on each call, and one still waiting from an earlier call is stopped
		// first. The application context keeps it from holding the activity.
		if (mLocationClient != null) {
			mLocationClient.stop();
		}
		mLocationClient = new LocationClient(getActivity()
				.getApplicationContext()); // 声明LocationClient类
		mMyLocationListener = getBDLocationListener(pager, youHui);
		// Must follow the construction above, since InitLocation sets its options on
		// mLocationClient.
		InitLocation();
		mLocationClient.registerLocationListener(mMyLocationListener);
		mLocationClient.start();
	}

	/**
	 * The scan span asks for a fix every 5000 ms, but the listener stops the client after its
	 * first callback, so each start yields one callback.
	 */
	private void InitLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(tempMode); // 设置定位模式
		option.setCoorType("bd09ll"); // 返回的定位结果是百度经纬度
		option.setScanSpan(5000); // 设置发起定位请求的间隔时间,ms
		option.setIsNeedAddress(true); // 返回的定位结果包含地址信息
		option.setNeedDeviceDirect(false); // 返回的定位结果不包含手机机头的方向
		mLocationClient.setLocOption(option);
	}

	/**
	 * Uses the pager and youHui captured when the listener was made, and leaves out the stored
	 * search fields. Example: pager 1, youHui 1 and a fix at 30.0, 120.0 give
	 * "p=1&is_online=1&sort=closest&location_y=30.0&location_x=120.0".
	 */
	private BDLocationListener getBDLocationListener(final int pager,
			final int youHui) {
		return new BDLocationListener() {

			@Override
			public void onReceiveLocation(BDLocation location) {
				if (location != null) {
					location_y = location.getLatitude();
					location_x = location.getLongitude();
					String params = "p=" + pager + "&is_online=" + youHui
							+ "&sort=closest&location_y=" + location_y
							+ "&location_x=" + location_x;
					getShopListJSON(params);
				}
				// Runs on every callback, including a null location; in that case no list request
				// is made.
				mLocationClient.stop(); // 关闭定位功能
			}
		};
	}

	/**
	 * A client still waiting for its first fix is stopped, so no list is asked for a gone fragment.
	 */
	@Override
	public void onDestroy() {
		if (mLocationClient != null) {
			mLocationClient.stop();
		}
		super.onDestroy();
	}

	/**
	 * Draws ShopInfo rows. youHui picks which title block a row shows, and mDis is compared with
	 * "&sort=rating" to decide whether the rating line appears.
	 */
	protected class ShopAdapter extends BaseAdapter {

		private int youHui = -1;
		private String mDis;
		private List<ShopListMain.ShopInfo> mList;
		private ImageLoader mImageLoader;
		/**
		 * The "##" pattern rounds to a whole number using DecimalFormat's default half-even mode,
		 * so 1.5 becomes "2" and 0.4 becomes "0".
		 */
		private DecimalFormat dfInt = new DecimalFormat("##");


		public ShopAdapter(Context context, int youHui, String dis,
				List<ShopListMain.ShopInfo> mList) {
			mImageLoader = new ImageLoader(context);
			this.youHui = youHui;
			mDis = dis;
			this.mList = mList;
			// A null list is replaced by an empty one so getCount never meets null.
			if (mList == null)
				this.mList = new ArrayList<ShopListMain.ShopInfo>();
		}

		public void setShopData(List<ShopListMain.ShopInfo> list) {
			mList = list;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public ShopListMain.ShopInfo getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; clicks are handled by position.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row looks up its views once and keeps them in a ViewHolder on its tag; a
			// recycled row reuses them.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.shop_list_item, parent, false);
				holder = new ViewHolder();
				holder.iv_icon = (ImageView) convertView
						.findViewById(R.id.shop_list_item_iv_img);
				holder.linear_youhui_title = (LinearLayout) convertView
						.findViewById(R.id.shop_list_item_linear_youhui_title);
				holder.tv_title_tuan = (TextView) convertView
						.findViewById(R.id.shop_list_item_tv_title_youhui);
				holder.linear_total_title = (LinearLayout) convertView
						.findViewById(R.id.shop_list_item_linear_total_title);
				holder.iv_tuanGou = (ImageView) convertView
						.findViewById(R.id.shop_list_item_iv_tuangou);
				holder.tv_title_total = (TextView) convertView
						.findViewById(R.id.shop_list_item_tv_title_total);
				holder.tv_distance = (TextView) convertView
						.findViewById(R.id.shop_list_item_tv_distance);

				holder.tv_star = (TextView) convertView
						.findViewById(R.id.shop_list_item_tv_star);
				holder.tv_youHui = (TextView) convertView
						.findViewById(R.id.shop_list_item_tv_youHui);
				holder.tv_type = (TextView) convertView
						.findViewById(R.id.shop_list_item_tv_type);
				holder.tv_location = (TextView) convertView
						.findViewById(R.id.shop_list_item_tv_location);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ShopListMain.ShopInfo mShopInfo = mList.get(position);// 获取该对象
			// The placeholder is set first so a recycled row doesn't keep the previous shop's
			// picture.
			holder.iv_icon.setImageResource(R.drawable.preloading_small);
			String url = mList.get(position).getImg_url();// 获取图片地址
			mImageLoader.DisplayImage(url, holder.iv_icon, false);
			holder.tv_type.setText(mShopInfo.getCate_name());
			holder.tv_location.setText(mShopInfo.getArea2_name());

			// If the domain contains "tongren", the distance is shown as whole km. Otherwise it is
			// multiplied by 1000 and shown as whole m, so 0.2346 becomes 234.6, which shows as
			// "<235m".
			if (ContextData.domain.contains("tongren")) {
				double dis = mShopInfo.getDistance();
				String distanceText = dfInt.format(dis);
				holder.tv_distance.setText("<" + distanceText + "km");
			} else {
				double dis = mShopInfo.getDistance() * 1000;
				String distanceText = dfInt.format(dis);
				holder.tv_distance.setText("<" + distanceText + "m");
			}
			double rating = mShopInfo.getRating();
			holder.tv_star.setBackgroundResource(StarUtils
					.setDiscussStar(rating));

			int count = mShopInfo.getGoods_count();
			// In youHui mode the row always shows the tuan title and a price or rating line.
			// Otherwise it shows the total title, with the rating line only when sorting by
			// rating.
			if (youHui == 1) { // 如果是有优惠的话
				holder.tv_title_tuan.setText(mShopInfo.getName());
				holder.linear_total_title.setVisibility(View.GONE);
				holder.linear_youhui_title.setVisibility(View.VISIBLE);
				holder.tv_youHui.setVisibility(View.VISIBLE);
				CharSequence text;
				if ("&sort=rating".equals(mDis)) {
					text = Html.fromHtml("评分:<font size='3' color =#d0051d>￥"
							+ mShopInfo.getRating() + "分</font>");
				} else {
					double price = mShopInfo.getAverage_price();
					text = Html.fromHtml("优惠价:<font size='3' color =#db5f29>￥"
							+ price + "</font>起");
				}
				holder.tv_youHui.setText(text);
			} else {
				holder.linear_youhui_title.setVisibility(View.GONE);
				holder.linear_total_title.setVisibility(View.VISIBLE);
				holder.tv_title_total.setText(mShopInfo.getName());
				// The group-buy icon shows only when the shop has at least one goods entry.
				if (count > 0) {
					holder.iv_tuanGou.setVisibility(View.VISIBLE);
				} else {
					holder.iv_tuanGou.setVisibility(View.GONE);
				}
				if ("&sort=rating".equals(mDis)) {
					holder.tv_youHui.setVisibility(View.VISIBLE);
					CharSequence text = Html
							.fromHtml("评分:<font size='3' color =#d0051d>￥"
									+ mShopInfo.getRating() + "分</font>");
					holder.tv_youHui.setText(text);
				} else {
					holder.tv_youHui.setVisibility(View.GONE);
				}
			}
			return convertView;
		}
	}

	/**
	 * Holds the views of one row so getView doesn't search the layout again for recycled rows.
	 */
	class ViewHolder {
		// 有优惠标题
		LinearLayout linear_youhui_title;
		TextView tv_title_tuan;
		// 无优惠标题
		LinearLayout linear_total_title;
		ImageView iv_tuanGou; // 显示团购的图标
		TextView tv_title_total;

		// 图片
		ImageView iv_icon;
		// 距离
		TextView tv_distance;
		// 星型
		TextView tv_star;
		// 优惠
		TextView tv_youHui;
		// 类型
		TextView tv_type;
		// 地区
		TextView tv_location;
	}
}
