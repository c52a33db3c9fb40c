/*
 * Lists paid orders using the list, adapter, title and data fields inherited from
 * BaseMyOrderActivity, passing 2 to the adapter and to every refresh and load-more request.
 */
package com.t0818.app;

import android.os.Bundle;

import com.syririo.apptuan.adapter.OrderAdapter;
import com.syririo.apptuan.view.CustomListView;

import java.util.ArrayList;

/**
 * 已付款界面
 */
public class PaidimgActivity extends BaseMyOrderActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title.setText("已付款");
		datas = new ArrayList<>();
		orderAdapter = new OrderAdapter(this, datas, 2);
		customListView.setAdapter(orderAdapter);
		// 顶部刷新数据
		customListView.setOnRefreshListener(new CustomListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				customListView.LoadingMoreFinish(false);
				customListView.setCanLoadMore(true);
				getRefreshData(2);
			}
		});
		// 加载数据
		customListView.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				getMoreData(2);
			}
		});
		customListView.LoadingMoreFinish(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every return to the foreground, including right after onCreate, so the first
		// page is fetched there.
		getRefreshData(2);
	}
}
