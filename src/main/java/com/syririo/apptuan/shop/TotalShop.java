/*
 * A shop list fragment built on BaseShopFragment that loads shops one page at a time. The pager
 * field drives this: 1 means a fresh load or refresh, and larger values mean appended pages.
 * onActivityCreated shows a loading animation and starts the first fetch, or shows the bad-network
 * layout when there is no connection. Refresh, load-more and filter changes each build a URL from
 * pager, youHui and the filter values, then fetch it. analyzeJson merges each parsed page into
 * infoList and hands the whole list to the adapter.
 */
package com.syririo.apptuan.shop;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.t0818.app.R;
import com.syririo.apptuan.manage.NetWorkState;
import com.syririo.apptuan.model.ShopListMain;
import com.syririo.apptuan.view.CustomListView;
import com.syririo.apptuan.view.LoadingDialog;

import java.util.List;

public class TotalShop extends BaseShopFragment {

    /**
     * Only youHui is stored in the arguments. The care, area and distance parameters are not kept
     * by this method.
     */
    public static final TotalShop newInstance(String care, String area, String distance, int youHui) {
        TotalShop f = new TotalShop();
        Bundle bundle = new Bundle();
        bundle.putInt("youHui", youHui);
        f.setArguments(bundle);
        return f;
    }

    /**
     * Resetting pager to 1 makes analyzeJson clear any shops already listed before adding the
     * filtered results.
     */
    public void setSearchParameter(String care, String area2, String distance) {
        pager = 1;
        String urlStr = getParamsDatas(pager, youHui, care, area2, distance);
        dialog = new LoadingDialog(getActivity());
        dialog.show();
        getShopListJSON(urlStr);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.v("", "---------------------TotalShop --onCreateView");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.v("", "---------------------onActivityCreated --onCreateView");
        // Must be read before getLocationMapXY and before any listener builds a URL, since all of
        // them pass youHui.
        youHui = getArguments().getInt("youHui");
        if (NetWorkState.isNetworkAvailable(getActivity())) {
            badnetworklayout.setVisibility(View.GONE);
            lv_custom.setVisibility(View.GONE);
            linear_loading.setVisibility(View.VISIBLE);
            // The animation drawable is set as the background first, so getBackground can return
            // it and start it.
            iv_anim.setBackgroundResource(R.anim.loading);
            AnimationDrawable animationDrawable = (AnimationDrawable) iv_anim.getBackground();
            animationDrawable.start();
            getLocationMapXY(pager, youHui);
        } else {
            badnetworklayout.setVisibility(View.VISIBLE);
            linear_loading.setVisibility(View.GONE);
            lv_custom.setVisibility(View.GONE);
        }

        lv_custom.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
            public void onLoadMore() {
                // The counter rises before the URL is built. After page 1 is shown, the first
                // load-more requests page 2.
                pager++;
                String urlStr = getParamsDatas(pager, youHui, care, area2, distance);
                getShopListJSON(urlStr);
            }
        });
        lv_custom.setOnRefreshListener(new CustomListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh reenables load-more and returns to page 1, so paging starts over.
                lv_custom.LoadingMoreFinish(false);
                lv_custom.setCanLoadMore(true);
                pager = 1;
                String urlStr = getParamsDatas(pager, youHui, care, area2, distance);
                getShopListJSON(urlStr);
            }
        });
        lv_custom.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list position is shifted down by one before indexing infoList, so position 1
                // opens the first shop.
                ShopListMain.ShopInfo mInfo = infoList.get(position - 1);
                Intent i = new Intent(getActivity(), ShopDetailAct.class);
                i.putExtra("id", mInfo.getId());
                startActivity(i);
                getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.anim_stand);
            }
        });
    }

    protected void analyzeJson(ShopListMain mMain) {
        super.analyzeJson(mMain);
        linear_loading.setVisibility(View.GONE);
        lv_custom.setVisibility(View.VISIBLE);
        badnetworklayout.setVisibility(View.GONE);
        // Page 1 with existing data is a refresh, so the old shops are cleared before the new ones
        // are added. A first load or a refresh into an empty list takes the other branch, which ends
        // both indicators.
        if (pager == 1 && !infoList.isEmpty()) {
            lv_custom.onRefreshComplete();
            infoList.clear();
        } else {
            lv_custom.onLoadMoreComplete();
            lv_custom.onRefreshComplete();
        }
        // Each shop on this page is appended. For example, two pages of 10 shops leave 20 in
        // infoList before the adapter is refreshed.
        List<ShopListMain.ShopInfo> mList = mMain.getShopList();
        for (ShopListMain.ShopInfo info : mList) {
            infoList.add(info);
        }
        mShopAdapter.setShopData(infoList);
    }

}
