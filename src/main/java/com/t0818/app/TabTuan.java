/*
 * Shows the home tab: a pull-to-refresh list with icon, ad and goods sections, a district picker,
 * a search button and a delayed version check. onActivityCreated builds the adapter over three
 * shared lists, puts cached data on screen, then getData starts worker threads that fill those
 * lists and post messages to the handler. Only the handler changes views and writes the cache, and
 * it checks the has* flags the workers set to decide whether a load succeeded. A refresh fills
 * separate fresh lists and swaps them in. Picking a district reloads only the goods, through
 * getGoodsData.
 */
package com.t0818.app;
import com.syririo.apptuan.manage.ContextData;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.syririo.apptuan.adapter.GridViewAdapter;
import com.syririo.apptuan.adapter.TabTuanAdapter2;
import com.syririo.apptuan.app.TuanApplication;
import com.syririo.apptuan.manage.CasheManager;
import com.syririo.apptuan.manage.NetWorkState;
import com.syririo.apptuan.manage.NetworkManage;
import com.syririo.apptuan.manage.SettingManager;
import com.syririo.apptuan.model.GoodsModel;
import com.syririo.apptuan.model.MainAdModel;
import com.syririo.apptuan.model.MainIconModel;
import com.syririo.apptuan.model.ZoneModel;
import com.syririo.apptuan.service.DownloadService;
import com.syririo.apptuan.view.CustomListView;
import com.syririo.apptuan.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lifecycle order matters here: onAttach starts the version check, onCreateView finds the
 * views and wires listeners, and onActivityCreated needs those views before it builds the adapter
 * and starts loading.
 */
public class TabTuan extends Fragment {

	private View mView;
	private CustomListView tabtuan_listView;
	private ImageView tabtuan_search;
	private TextView tabtuan_areaView;
	/**
	 * Error layout, shown when a load fails or no network and no cache is available; only one of
	 * it, loading and the list is visible at a time.
	 */
	private LinearLayout badnetworklayout;
	private LinearLayout bad_networkLayout;// 网络问题布局，点击重新刷新
	/**
	 * Loading layout whose image runs the frame animation while the first load is in progress.
	 */
	private LinearLayout loading;
	private NetworkManage networkManage;
	/**
	 * Raw reply of the version request, written by the thread started in onAttach and parsed when
	 * the handler gets message 19.
	 */
	private String httpVersion;
	private LinearLayout topLayout;
	private ImageView loading_imageView;
	private AnimationDrawable animationDrawable;

	private List<MainIconModel> iconDatas;
	private List<MainAdModel> adDatas;
	private List<GoodsModel> goodsDatas;
	private List<ZoneModel> zoneDatas;
	/**
	 * Three maps, each holding one list under the key "data", in the order icon, ad, goods; the
	 * adapter is built over it.
	 */
	private List<Map> list;
	private TabTuanAdapter2 tabTuanAdapter;
	/**
	 * Each flag is set by a worker thread from the fetch result and read by the handler; getData
	 * and getRefresh reset them to false before fetching, so a result from an older load cannot
	 * pass.
	 */
	private boolean hasiconDatas = false;
	private boolean hasadDatas = false;
	private boolean hasgoodsDatas = false;
	private boolean haszoneDatas = false;

	/**
	 * Lists read from the cache once in onActivityCreated, to show something before the network
	 * replies.
	 */
	private List<MainIconModel> iconDatasCashe;
	private List<MainAdModel> adDatasCashe;
	private List<GoodsModel> goodsDatasCashe;
	private List<ZoneModel> zoneDatasCashe;

	private TuanApplication app;
	private SettingManager settingManager;
	private CasheManager casheManager;
	private ZoneModel lastZone;
	private LoadingDialog dialog;
	private Context mContext;

	/**
	 * Targets of a pull-to-refresh, kept apart from the lists on screen until every fetch has
	 * succeeded.
	 */
	private List<MainIconModel> freshiconDatas;
	private List<MainAdModel> freshadDatas;
	private List<GoodsModel> freshgoodsDatas;

	/**
	 * Created with no looper argument, so it runs on the thread that builds the fragment; workers
	 * post here so every view and cache change happens on that thread.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// A reply that comes after the user left the screen has no activity to show it in.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			// Zones are kept in the application object and the cache only when the list is
			// non-empty; a failed zone fetch leaves both as they were.
			case ContextData.MSG_MIAN_AREA:
				if (zoneDatas != null && zoneDatas.size() > 0) {
					app.setZoneDatas(zoneDatas);
					casheManager.setZoneDatas(getActivity(), zoneDatas);
				}
				break;
			case ContextData.MSG_MIAN_ALL:

				// All three fetches must succeed; if any one fails, the error layout replaces the
				// list even though the other sections may have loaded.
				if (hasiconDatas && hasadDatas && hasgoodsDatas) {
					loading.setVisibility(View.GONE);
					badnetworklayout.setVisibility(View.GONE);
					tabtuan_listView.setVisibility(View.VISIBLE);
					// Goods come from the list carried in the message, while icons and ads were
					// filled in place in the shared lists.
					goodsDatas = (List<GoodsModel>) msg.obj;
					// Empty sections are not handed to the adapter or cache, so whatever was shown
					// and stored before stays.
					if (iconDatas != null && iconDatas.size() > 0) {
						tabTuanAdapter.setIconDatas(iconDatas);
						casheManager.setIconDatas(getActivity(), iconDatas);
					}
					if (adDatas != null && adDatas.size() > 0) {
						tabTuanAdapter.setAdDatas(adDatas);
						casheManager.setAdDatas(getActivity(), adDatas);
					}
					if (goodsDatas != null && goodsDatas.size() > 0) {
						tabTuanAdapter.setGoodsDatas(goodsDatas);
						casheManager.setGoodsDatas(getActivity(), goodsDatas);
					}
					break;
				} else {
					Toast.makeText(getActivity(), "加载失败，请重试", Toast.LENGTH_SHORT)
							.show();
					badnetworklayout.setVisibility(View.VISIBLE);
					loading.setVisibility(View.GONE);
					tabtuan_listView.setVisibility(View.GONE);
				}
				break;
			// Result of a district change. The loading dialog is closed and the error layout
			// hidden whether or not the fetch succeeded.
			case ContextData.MSG_MIAN_GOODS:
				if (hasgoodsDatas) {
					goodsDatas = (List<GoodsModel>) msg.obj;
					tabTuanAdapter.setGoodsDatas(goodsDatas);
				} else {
					Toast.makeText(getActivity(), "加载失败，请重试",
							Toast.LENGTH_SHORT).show();
				}
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				if (badnetworklayout.getVisibility() == View.VISIBLE) {
					badnetworklayout.setVisibility(View.GONE);
				}
				break;
			// Sent by the thread started in onAttach. The body must be a JSON object with version,
			// url and content; an empty reply, bad JSON or a missing key is swallowed and no
			// dialog appears.
			case 19:
				if (httpVersion != null && !httpVersion.equals("")) {
					JSONObject jsonobject;
					try {
						jsonobject = new JSONObject(httpVersion);
						Object obj = jsonobject.getJSONObject("body");
						if (obj instanceof Object[]) {

						} else {
							JSONObject bodyObject = jsonobject
									.getJSONObject("body");
							if (bodyObject != null) {
								double version = bodyObject.getDouble("version");
								final String url = bodyObject.getString("url");
								String content = bodyObject
										.getString("content");
								showVersionDialog(version, url, content);
							}
						}
					} catch (JSONException e1) {
					} catch (Exception e) {
					}
				}
				break;
			// The pull spinner is stopped first, so it ends whether or not the refresh succeeded.
			case ContextData.MSG_REFRESH:
				tabtuan_listView.onRefreshComplete();
				if (hasiconDatas && hasadDatas && hasgoodsDatas) {

					// Fresh lists replace the shown ones section by section; an empty fresh list
					// leaves that section and its cache as they were.
					if (freshiconDatas != null && freshiconDatas.size() > 0) {

						iconDatas = freshiconDatas;
						tabTuanAdapter.setIconDatas(iconDatas);
						casheManager.setIconDatas(getActivity(), iconDatas);
					}

					if (freshadDatas != null && freshadDatas.size() > 0) {
						adDatas = freshadDatas;
						tabTuanAdapter.setAdDatas(adDatas);
						casheManager.setAdDatas(getActivity(), adDatas);
					}

					if (freshgoodsDatas != null && freshgoodsDatas.size() > 0) {
						goodsDatas = freshgoodsDatas;
						tabTuanAdapter.setGoodsDatas(goodsDatas);
						casheManager.setGoodsDatas(getActivity(), goodsDatas);
					}

				} else {
					Toast.makeText(getActivity(), "加载失败，请重试",
							Toast.LENGTH_SHORT).show();

				}

				break;
			default:
				break;
			}
		};
	};

	// 显示版本更新dialog

	private void showVersionDialog(double version, final String url,
			String content) {

		// The dialog is shown before its window gets the custom layout, so that layout replaces
		// the default content.
		final AlertDialog dlg = new AlertDialog.Builder(getActivity()).create();

		dlg.show();// 显示Dialog

		Window window = dlg.getWindow();
		window.setContentView(R.layout.versiondialog);
		TextView title = (TextView) window.findViewById(R.id.versiondialog_title);
		TextView contentTv = (TextView) window
				.findViewById(R.id.versiondialog_content);
		// The version is a double, so a reply of 2 displays as "更新  V2.0".
		title.setText("更新" + "  V" + version);
		contentTv.setText(content);

		Button ok = (Button) window.findViewById(R.id.versiondialog_ok);
		Button cancel = (Button) window.findViewById(R.id.versiondialog_cancel);

		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(),
						DownloadService.class);
				intent.putExtra("url", url);
				// The download name is chosen by the first substring the domain contains; a domain
				// matching none starts the service with no "name" extra.
				if (ContextData.domain
						.contains("www.0750tuan")) {
					intent.putExtra("name", "0750团购网");
				} else if (ContextData.domain
						.contains("0477")) {
					intent.putExtra("name", "0477团购网");
				} else if (ContextData.domain
						.contains("51")) {
					intent.putExtra("name", "51团购网");
				} else if (ContextData.domain
						.contains("tongrentuan")) {
					intent.putExtra("name", "铜仁团购网");
				} else if (ContextData.domain
						.contains("ntuan")) {
					intent.putExtra("name", "牛团团购网");
				} else if (ContextData.domain
						.contains("qufu")) {
					intent.putExtra("name", "曲阜团购网");
				} else if (ContextData.domain
						.contains("0996")) {
					intent.putExtra("name", "0996团购网");
				} else if (ContextData.domain
						.contains("groupbuy-a")) {
					intent.putExtra("name", "示例商城");
				} else if (ContextData.domain
						.contains("njtctg")) {
					intent.putExtra("name", "甜城团购");
				}
				getActivity().startService(intent);
				dlg.dismiss();
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dlg.dismiss();
			}
		});

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
		// Waits five seconds before asking for the version; an interrupt only ends the wait early,
		// and the request still runs.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
				}
				httpVersion = NetworkManage.getInstance()
						.httpGet(ContextData.LINK_VERSION);
				handler.sendEmptyMessage(19);
			}
		}).start();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Layout views are looked up once here and kept in fields for the handler and listeners.
		mView = inflater.inflate(R.layout.tabtuan, container, false);
		tabtuan_listView = (CustomListView) mView
				.findViewById(R.id.tabtuan_listView);
		tabtuan_search = (ImageView) mView.findViewById(R.id.tabtuan_search);
		tabtuan_areaView = (TextView) mView.findViewById(R.id.tabtuan_areaView);
		badnetworklayout = (LinearLayout) mView
				.findViewById(R.id.tabtuan_badnetworklayout);
		bad_networkLayout = (LinearLayout) badnetworklayout
				.findViewById(R.id.tabtuan_badnetworklayout);
		loading = (LinearLayout) mView.findViewById(R.id.tabtuan_loadinglayout);
		topLayout = (LinearLayout) mView.findViewById(R.id.tabtuan_topLayout);

		loading_imageView = (ImageView) loading
				.findViewById(R.id.loading_imageView);
		TextView title = (TextView) mView.findViewById(R.id.tabtuan_indextitle);
		// The title follows the same first-match substring chain as the download name; with no
		// match it keeps the layout's text.
		if (ContextData.domain
				.contains("www.0750tuan")) {
			title.setText("0750团购网");
		} else if (ContextData.domain
				.contains("51")) {
			title.setText("51团购网");
		} else if (ContextData.domain
				.contains("qufu")) {
			title.setText("曲阜团");
		} else if (ContextData.domain
				.contains("tongrentuan")) {
			title.setText("铜仁团");
		} else if (ContextData.domain
				.contains("ntuan")) {
			title.setText("牛团");
		} else if (ContextData.domain
				.contains("0477")) {
			title.setText("0477团购网");
		} else if (ContextData.domain
				.contains("0996")) {
			title.setText("0996团购网");
		} else if (ContextData.domain
				.contains("groupbuy-a")) {
			title.setText("示例商城");
		} else if (ContextData.domain
				.contains("njtctg")) {
			title.setText("甜城团购");
		}

		// Listeners are wired only after all the views above exist.
		initListener();
		return mView;
	}

	private void initListener() {

		tabtuan_listView
				.setOnRefreshListener(new CustomListView.OnRefreshListener() {

					@Override
					public void onRefresh() {
						// Refresh runs only when the network is up; otherwise the spinner is
						// closed at once with a toast.
						if (NetWorkState.isNetworkAvailable(mContext)) {
							getRefresh();
						} else {
							tabtuan_listView.onRefreshComplete();
							Toast.makeText(getActivity(), "网络加载失败",
									Toast.LENGTH_SHORT).show();
						}
					}
				});

		tabtuan_areaView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (NetWorkState.isNetworkAvailable(mContext)) {
					showpopup();
				} else {
					Toast.makeText(getActivity(), "网络加载失败",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		tabtuan_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (NetWorkState.isNetworkAvailable(mContext)) {
					Intent intent = new Intent(getActivity(),
							SearchActivity.class);
					startActivity(intent);
					getActivity().overridePendingTransition(
							R.anim.slide_in_from_bottom, R.anim.anim_stand);
				} else {
					Toast.makeText(getActivity(), "网络加载失败",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		// Retry from the error layout: the loading animation starts, then either a full reload
		// runs or, when offline, the error layout comes back after 500 ms.
		bad_networkLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				tabtuan_listView.setVisibility(View.GONE);
				badnetworklayout.setVisibility(View.GONE);
				loading.setVisibility(View.VISIBLE);

				loading_imageView.setBackgroundResource(R.anim.loading);
				animationDrawable = (AnimationDrawable) loading_imageView
						.getBackground();
				animationDrawable.start();

				if (NetWorkState.isNetworkAvailable(mContext)) {
					getData();
				} else {
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						public void run() {
							badnetworklayout.setVisibility(View.VISIBLE);
							loading.setVisibility(View.GONE);
							tabtuan_listView.setVisibility(View.GONE);
						}
					}, 500);

				}
			}
		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		networkManage = NetworkManage.getInstance();
		app = TuanApplication.getSingleton();
		settingManager = SettingManager.getSingleton();
		casheManager = CasheManager.getSingleton();
		// Loading dialog shown while a district's goods load, closed by the handler.
		dialog = new LoadingDialog(getActivity());
		// The saved district's name is shown only when it is non-empty; otherwise the area view
		// keeps its layout text.
		lastZone = settingManager.getLastZone(getActivity());// 读取最新的城市
		if (lastZone != null && !lastZone.getName().equals("")) {
			tabtuan_areaView.setText(lastZone.getName());
		}

		iconDatas = new ArrayList<MainIconModel>();
		adDatas = new ArrayList<MainAdModel>();
		goodsDatas = new ArrayList<GoodsModel>();
		list = new ArrayList<Map>();

		zoneDatas = new ArrayList<ZoneModel>();
		
		freshiconDatas = new ArrayList<MainIconModel>();
		freshadDatas = new ArrayList<MainAdModel>();
		freshgoodsDatas = new ArrayList<GoodsModel>();

		// The maps hold the same list objects as the fields, so icons and ads filled in place by
		// getData reach the adapter; goods are replaced through setGoodsDatas.
		Map map = new HashMap();
		map.put("data", iconDatas);
		list.add(map);
		map = new HashMap();
		map.put("data", adDatas);
		list.add(map);
		map = new HashMap();
		map.put("data", goodsDatas);
		list.add(map);
		tabTuanAdapter = new TabTuanAdapter2(getActivity(), list);
		tabtuan_listView.setAdapter(tabTuanAdapter);

		iconDatasCashe = casheManager.getIconDatas(getActivity());
		adDatasCashe = casheManager.getAdDatas(getActivity());
		goodsDatasCashe = casheManager.getGoodsDatas(getActivity());
		zoneDatasCashe = casheManager.getZzoneDatas(getActivity());

		// Cached sections are handed to the adapter before any network call, and empty ones are
		// skipped.
		if (iconDatasCashe != null && iconDatasCashe.size() > 0) {
			tabTuanAdapter.setIconDatas(iconDatasCashe);
		}
		if (adDatasCashe != null && adDatasCashe.size() > 0) {
			tabTuanAdapter.setAdDatas(adDatasCashe);
		}
		if (goodsDatasCashe != null && goodsDatasCashe.size() > 0) {
			tabTuanAdapter.setGoodsDatas(goodsDatasCashe);
		}

		// Online, the list is hidden behind the loading animation until MSG_MIAN_ALL arrives.
		// Offline, the list is shown only if all three caches returned lists, even empty ones.
		if (NetWorkState.isNetworkAvailable(mContext)) {
			badnetworklayout.setVisibility(View.GONE);
			tabtuan_listView.setVisibility(View.GONE);
			loading.setVisibility(View.VISIBLE);

			loading_imageView.setBackgroundResource(R.anim.loading);
			animationDrawable = (AnimationDrawable) loading_imageView
					.getBackground();
			animationDrawable.start();
			getData();
		} else {
			if (iconDatasCashe != null && adDatasCashe != null
					&& goodsDatasCashe != null) {
				badnetworklayout.setVisibility(View.GONE);
				loading.setVisibility(View.GONE);
				tabtuan_listView.setVisibility(View.VISIBLE);
			} else {
				badnetworklayout.setVisibility(View.VISIBLE);
				loading.setVisibility(View.GONE);
				tabtuan_listView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Flags are reset and lists cleared on the calling thread before the workers start. One worker
	 * fetches icons, ads and goods one after another and posts MSG_MIAN_ALL once; a second fetches
	 * zones on its own.
	 */
	private void getData() {

		hasadDatas = false;
		hasgoodsDatas = false;
		hasiconDatas = false;
		iconDatas.clear();
		adDatas.clear();
		goodsDatas.clear();
		Thread allrun = new Thread(new Runnable() {

			@Override
			public void run() {

				hasiconDatas = networkManage.getMainIcon(iconDatas,
						ContextData.LINK_MIAN_ICON);

				hasadDatas = networkManage
						.getMainAd(adDatas,
								ContextData.LINK_MIAN_AD);

				lastZone = settingManager.getLastZone(mContext);
				// Goods come in a new list that the handler puts on screen, as a district chosen
				// meanwhile loads its own.
				List<GoodsModel> goods = new ArrayList<GoodsModel>();
				// With a saved district, its path is added after "&": a path p gives
				// LINK_MIAN_GOODS + "&" + p. Without one, goods are unfiltered.
				if (lastZone == null || lastZone.getName().equals("")) {
					hasgoodsDatas = networkManage
							.getMainGoods(goods,
									ContextData.LINK_MIAN_GOODS);
				} else {
					hasgoodsDatas = networkManage
							.getMainGoods(goods,
									ContextData.LINK_MIAN_GOODS+"&"
											+ lastZone.getPath());
				}

				handler.obtainMessage(ContextData.MSG_MIAN_ALL, goods).sendToTarget();
			}
		});
		allrun.start();

		// Zones are cleared before their worker refills them, so showpopup may find a partly
		// filled list while the fetch runs.
		zoneDatas.clear();
		Thread zonerun = new Thread(new Runnable() {

			@Override
			public void run() {
				haszoneDatas = networkManage
						.getMainZone(zoneDatas,
								ContextData.LINK_MIAN_AREA);
				handler.sendEmptyMessage(ContextData.MSG_MIAN_AREA);
			}
		});
		zonerun.start();

	}

	/**
	 * Replaces the fresh lists and resets the flags, then one worker fetches all three sections
	 * and posts MSG_REFRESH once at the end.
	 */
	private void getRefresh() {
		if (NetWorkState.isNetworkAvailable(mContext)) {
			// New lists: the last refresh's lists are the ones on screen now.
			freshiconDatas = new ArrayList<MainIconModel>();
			freshadDatas = new ArrayList<MainAdModel>();
			freshgoodsDatas = new ArrayList<GoodsModel>();
			hasiconDatas = false;
			hasadDatas = false;
			hasgoodsDatas = false;
			Thread run = new Thread(new Runnable() {

				@Override
				public void run() {

					hasiconDatas = networkManage.getMainIcon(freshiconDatas,
							ContextData.LINK_MIAN_ICON);

					hasadDatas = networkManage
							.getMainAd(freshadDatas,
									ContextData.LINK_MIAN_AD);

					// The district is read again inside the worker, so a district chosen just
					// before the pull is used.
					lastZone = settingManager.getLastZone(mContext);
					if (lastZone == null || lastZone.getName().equals("")) {
						hasgoodsDatas = networkManage
								.getMainGoods(freshgoodsDatas,
										ContextData.LINK_MIAN_GOODS);
					} else {
						hasgoodsDatas = networkManage
								.getMainGoods(freshgoodsDatas,
										ContextData.LINK_MIAN_GOODS+"&"
												+ lastZone.getPath());
					}

					handler.sendEmptyMessage(ContextData.MSG_REFRESH);
				}
			});
			run.start();
		}

	}

	/**
	 * Loads goods for one district and posts them with MSG_MIAN_GOODS. A zone with a null or empty
	 * path loads unfiltered goods.
	 */
	private void getGoodsData(final ZoneModel zone) {
		goodsDatas.clear();
		Thread zonerun = new Thread(new Runnable() {

			@Override
			public void run() {
				// A new list, as the first load may still be filling its own.
				List<GoodsModel> goods = new ArrayList<GoodsModel>();
				if (zone.getPath() != null && !zone.getPath().equals("")) {
					hasgoodsDatas = networkManage.getMainGoods(goods,
							ContextData.LINK_MIAN_GOODS+"&"
									+ zone.getPath());
				} else {
					hasgoodsDatas = networkManage.getMainGoods(goods,
							ContextData.LINK_MIAN_GOODS);
				}
				handler.obtainMessage(ContextData.MSG_MIAN_GOODS, goods).sendToTarget();
			}
		});
		zonerun.start();
	}

	/**
	 * The current district is marked by matching its name in zoneDatas; select stays -1 when it is
	 * not found. Without a saved district no popup opens.
	 */
	private void showpopup() {
		int select = -1;

		ZoneModel lastZone = settingManager.getLastZone(getActivity());
		if (lastZone == null || zoneDatas == null) {
			return;
		}
		for (int i = 0; i < zoneDatas.size(); i++) {
			if (lastZone.getName().equals(zoneDatas.get(i).getName())) {
				select = i;
				break;
			}
		}

		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.popupwindow, null);

		view.setBackgroundColor(getResources().getColor(R.color.black));
		view.getBackground().setAlpha(90); // 设置背景透明度，范围是0~255

		GridView mGrid = (GridView) view.findViewById(R.id.popup_gridView);
		// The grid adapter gets the same zoneDatas list the zone worker fills.
		final GridViewAdapter gridAdapter = new GridViewAdapter(getActivity(),
				zoneDatas);
		mGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mGrid.setAdapter(gridAdapter);
		gridAdapter.setSelect(select);

		// The popup is full-size and focusable so its grid gets touches; with a background
		// drawable set, touches outside it dismiss it.
		final PopupWindow popup = new PopupWindow(view,
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT, false);

		popup.setAnimationStyle(R.style.PopupAnimation_Top);
		popup.setAnimationStyle(android.R.style.Animation_Dialog);// 设置动画

		popup.setOutsideTouchable(true);
		popup.setBackgroundDrawable(new BitmapDrawable());
		popup.setFocusable(true);// 设置获取焦点，否则的话点击popupWindow上的控件不会有响应
		popup.update();
		popup.showAsDropDown(topLayout);

		view.requestFocus(); // 获取焦点

		// A tap on the dimmed area outside the grid closes the popup.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (popup.isShowing()) {
					popup.dismiss();
				}
			}
		});

		mGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View arg1,
					int position, long arg3) {
				final ZoneModel zone = (ZoneModel) parent
						.getItemAtPosition(position);
				// Picking a different district saves it, shows the loading dialog and reloads
				// goods; picking the current one only closes the popup.
				if (!zone.getName().equals(
						tabtuan_areaView.getText().toString())) {
					tabtuan_areaView.setText(zone.getName());
					settingManager.setLastZone(getActivity(), zone);

					dialog.show();
					if (popup.isShowing()) {
						popup.dismiss();
					}
					// The new district is marked in the grid as well, since the adapter outlives
					// this click.
					gridAdapter.setSelect(position);

					// The dialog shown above stays open until the handler gets MSG_MIAN_GOODS.
					getGoodsData(zone);

				} else {
					if (popup.isShowing()) {
						popup.dismiss();
					}
				}
			}
		});

		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (popup.isShowing()) {
					popup.dismiss();
				}
			}
		});
	}

	/**
	 * These overrides only call the superclass; the worker threads keep running across pause and
	 * destroy, and the handler drops replies once there is no activity.
	 */
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
