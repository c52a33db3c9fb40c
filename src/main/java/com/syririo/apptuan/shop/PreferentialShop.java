/*
 * Lists shops for the youHui value given to newInstance. The first load waits for a location fix
 * and asks for page 1 sorted by distance. Searches, pull-to-refresh and load-more then reuse the
 * stored search fields through getParamsDatas. Tapping a row opens ShopDetailAct with that shop's
 * id. The argument must be set before onActivityCreated, which reads it and rebuilds the adapter.
 */
package com.syririo.apptuan.shop;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.t0818.app.R;
import com.syririo.apptuan.manage.NetWorkState;
import com.syririo.apptuan.model.ShopListMain;
import com.syririo.apptuan.view.CustomListView;
import com.syririo.apptuan.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

/***
 * 商家的优惠店
 */
public class PreferentialShop extends BaseShopFragment{

	/**
	 * Keeps youHui in the arguments so the value survives when the system re-creates the fragment.
	 */
	public static final PreferentialShop newInstance(int youHui) {
		PreferentialShop preferential = new PreferentialShop();
		Bundle bundle = new Bundle();
		bundle.putInt("youHui", youHui);
		preferential.setArguments(bundle);
		return preferential;
	}

	/**
	 * Starts a new search at page 1 and shows a dialog that the handler dismisses on the reply.
	 * The query uses the coordinates from the last fix, or 0 before any fix.
	 */
	public void setSearchParameter(String _care, String _area2, String _distance) {
		pager = 1;
		String params = getParamsDatas(pager, youHui,
				_care, _area2, _distance);
		dialog = new LoadingDialog(getActivity());
		dialog.show();
		getShopListJSON(params);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		youHui = getArguments().getInt("youHui");
		initDatas();
		initWidgetAction();
	}

	/**
	 * The list and adapter are rebuilt here because the base class made its adapter while youHui
	 * was still 0. With a network, the loading animation plays until the location callback fetches
	 * page 1; without one, the bad-network view is shown.
	 */
	private void initDatas() {
		youHui = getArguments().getInt("youHui");
		infoList = new ArrayList<ShopListMain.ShopInfo>();
		mShopAdapter = new ShopAdapter(getActivity(), youHui, distance,
				infoList);
		lv_custom.setAdapter(mShopAdapter);
		if (NetWorkState.isNetworkAvailable(getActivity())) {
			badnetworklayout.setVisibility(View.GONE);
			lv_custom.setVisibility(View.GONE);
			linear_loading.setVisibility(View.VISIBLE);
			iv_anim.setBackgroundResource(R.anim.loading);
			AnimationDrawable animationDrawable = (AnimationDrawable) iv_anim
					.getBackground();
			animationDrawable.start(); // 开始动画
			getLocationMapXY(pager, youHui);
		} else {
			badnetworklayout.setVisibility(View.VISIBLE);
			linear_loading.setVisibility(View.GONE);
			lv_custom.setVisibility(View.GONE);
		}
		
	}

	
	private void initWidgetAction() {
		lv_custom.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// A failed reply makes the handler step pager back, so the next load-more asks for
				// the same page again.
				pager += 1;
				String params = getParamsDatas(pager, youHui,
						care, area2, distance);
				getShopListJSON(params);
			}
		});
		lv_custom.setOnRefreshListener(new CustomListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Re-enables load-more, which an earlier "no more data" reply turned off.
				lv_custom.LoadingMoreFinish(false);
				lv_custom.setCanLoadMore(true);
				pager = 1;
				String params = getParamsDatas(pager, youHui,
						care, area2, distance);
				getShopListJSON(params);
			}
		});
		lv_custom.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// Positions are shifted by one against infoList: position 1 opens the first shop
				// in the list.
				ShopListMain.ShopInfo mInfo = infoList.get(position - 1);
				Intent i = new Intent(getActivity(), ShopDetailAct.class);
				i.putExtra("id", mInfo.getId());
				startActivity(i);
				getActivity().overridePendingTransition(
						R.anim.slide_left_in, R.anim.anim_stand);
			}
		});
	}

	@Override
	protected void analyzeJson(ShopListMain mMain) {
		super.analyzeJson(mMain);
		linear_loading.setVisibility(View.GONE);
		lv_custom.setVisibility(View.VISIBLE);
		badnetworklayout.setVisibility(View.GONE);
		// Page 1 with existing rows replaces them; any other case appends to them, and a refresh of
		// an empty list ends here too.
		if (pager == 1 && !infoList.isEmpty()) {
			lv_custom.onRefreshComplete();
			infoList.clear();
		} else {
			lv_custom.onLoadMoreComplete();
			lv_custom.onRefreshComplete();
		}
		List<ShopListMain.ShopInfo> mList = mMain.getShopList();
		for (ShopListMain.ShopInfo info : mList) {
			infoList.add(info);
		}
		mShopAdapter.setShopData(infoList);
	}

}
