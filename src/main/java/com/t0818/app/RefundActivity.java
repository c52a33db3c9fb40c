/*
 * Lists orders being refunded, reusing BaseMyOrderActivity's list views. The status code 3 is
 * passed to the adapter, to refresh and to load-more. Pull-to-refresh re-enables load-more before
 * refreshing.
 */
package com.t0818.app;

import android.os.Bundle;

import com.syririo.apptuan.adapter.OrderAdapter;
import com.syririo.apptuan.view.CustomListView;

import java.util.ArrayList;

public class RefundActivity extends BaseMyOrderActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title.setText("退款中");
		datas = new ArrayList<>();//我的订单模型存放的ArrayList
		orderAdapter = new OrderAdapter(this, datas, 3);//初始化OrderAdapter
		customListView.setAdapter(orderAdapter);
		customListView.setOnRefreshListener(new CustomListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				customListView.LoadingMoreFinish(false);
				customListView.setCanLoadMore(true);
				getRefreshData(3);
			}
		});
		customListView.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
			public void onLoadMore() {
				getMoreData(3);
			}
		});
		customListView.LoadingMoreFinish(true);
	}

	public void onResume() {
		super.onResume();
		// onResume follows onCreate, so this call is both the initial load and the reload each
		// time the screen returns.
		getRefreshData(3);
	}
}
