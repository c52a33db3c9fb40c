/*
 * Lists the user's orders awaiting payment, reusing BaseMyOrderActivity's list views. The status
 * code 1 is passed to the adapter, to refresh and to load-more. Pull-to-refresh re-enables
 * load-more before refreshing.
 */
package com.t0818.app;

import android.os.Bundle;

import com.syririo.apptuan.adapter.OrderAdapter;
import com.syririo.apptuan.view.CustomListView;

import java.util.ArrayList;

/**
 * 我的团购页面待付款
 */
public class PaymentActivity extends BaseMyOrderActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title.setText("待付款");
		datas = new ArrayList<>();// 我的订单模型存放的ArrayList
		orderAdapter = new OrderAdapter(this, datas, 1);// 初始化OrderAdapter（传入的1与item值用法有关）
		customListView.setAdapter(orderAdapter);
		customListView.setOnRefreshListener(new CustomListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				customListView.LoadingMoreFinish(false);
				customListView.setCanLoadMore(true);
				getRefreshData(1);

			}
		});
		customListView.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
			public void onLoadMore() {
				getMoreData(1);
			}
		});
		customListView.LoadingMoreFinish(true);
	}

	public void onResume() {
		super.onResume();
		// onResume also runs right after onCreate, so this call performs the first load and
		// reloads the list whenever the screen returns.
		getRefreshData(1);
	}
}
