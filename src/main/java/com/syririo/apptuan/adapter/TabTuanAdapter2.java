/*
 * Feeds a three-row home screen: row 0 holds a grid of category icons, row 1 a grid of ads, and
 * row 2 a nested goods list with a load-more label. The constructor takes the three model lists
 * out of the supplied maps and wraps each one in its own child adapter. The set*Datas methods swap
 * a child adapter's list and then ask this adapter to redraw. getView builds or recycles each row
 * by view type, then attaches click listeners that start other activities and pass their keys in a
 * Bundle.
 */
package com.syririo.apptuan.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.t0818.app.ExternalActivity;
import com.t0818.app.R;
import com.t0818.app.TuanCateActivity;
import com.t0818.app.TuanDetailActivity;
import com.t0818.app.TuanLiebiaoActivity;
import com.syririo.apptuan.model.GoodsModel;
import com.syririo.apptuan.model.MainAdModel;
import com.syririo.apptuan.model.MainIconModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TabTuanAdapter2 extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context mContext;
	private MianIconAdapter mianIconAdapter;
	private MianAdAdapter mianAdAdapter;
	private GoodsAdapter goodsAdapter;
	/**
	 * Used only by getCount and getItem; the rows render from the three typed lists below.
	 */
	private List<Map> datas;
	private List<MainIconModel> iconDatas = new ArrayList<MainIconModel>();
	private List<MainAdModel> adDatas = new ArrayList<MainAdModel>();
	private List<GoodsModel> goodsDatas = new ArrayList<GoodsModel>();
	/**
	 * Three view types, one per row, matching the three positions getItemViewType returns.
	 */
	final int VIEW_TYPE = 3;
	final int TYPE_1 = 0;
	final int TYPE_2 = 1;
	final int TYPE_3 = 2;

	public TabTuanAdapter2(Context context, List<Map> datas) {
		mInflater = LayoutInflater.from(context);
		mContext = context;

		// datas: icons, ads and goods, each map holding its list under "data"
		if (datas != null && datas.size() >= 3) {
			this.datas = datas;
			this.iconDatas = (List<MainIconModel>) datas.get(0).get("data");
			this.adDatas = (List<MainAdModel>) datas.get(1).get("data");
			goodsDatas = (List<GoodsModel>) datas.get(2).get("data");
			mianIconAdapter = new MianIconAdapter(mContext, iconDatas);
			mianAdAdapter = new MianAdAdapter(mContext, adDatas);
			// 列表适配器
			 goodsAdapter = new GoodsAdapter(mContext, goodsDatas);
		}

	}

	/**
	 * The three setters need the constructor to have received at least three maps. Each setter
	 * keeps the field and its child adapter on the same list before notifyDataSetChanged re-binds
	 * the rows.
	 */
	public void setAdDatas(List<MainAdModel> adDatas) {
		this.adDatas = adDatas;
		mianAdAdapter.setDatas(adDatas);
		notifyDataSetChanged();
	}

	public void setGoodsDatas(List<GoodsModel> goodsDatas) {
		this.goodsDatas = goodsDatas;
		goodsAdapter.setDatas(this.goodsDatas);
		notifyDataSetChanged();
	}

	public void setIconDatas(List<MainIconModel> iconDatas) {
		this.iconDatas = iconDatas;
		mianIconAdapter.setDatas(this.iconDatas);
		notifyDataSetChanged();
	}

	@Override
	public int getItemViewType(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return VIEW_TYPE;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {

		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		GridView iconsGridView = null;
		GridView adGridView = null;
		ListView goodsListView = null;
		TextView moretextView = null;
		// The tag holds the row's grid or list itself rather than a holder object, so the recycle
		// branch below casts it back according to the type.
		int type = getItemViewType(position);

		if (convertView == null) {
			switch (type) {
			case TYPE_1:
				convertView = mInflater.inflate(R.layout.tabtuanadapter_icon,
						parent, false);

				iconsGridView = (GridView) convertView
						.findViewById(R.id.tabtuanadapter_icongridView1);
				iconsGridView.setAdapter(mianIconAdapter);
				convertView.setTag(iconsGridView);
				break;
			case TYPE_2:
				convertView = mInflater.inflate(R.layout.tabtuanadapter_ad,
						parent, false);
				adGridView = (GridView) convertView
						.findViewById(R.id.tabtuanadapter_adgridView1);
				adGridView.setAdapter(mianAdAdapter);
				convertView.setTag(adGridView);
				break;
			case TYPE_3:
				convertView = mInflater.inflate(R.layout.tabtuanadapter_goods,
						parent, false);
				goodsListView = (ListView) convertView
						.findViewById(R.id.tabtuanadapter_goodslistView1);
				convertView.setTag(goodsListView);
				
				 goodsListView.setAdapter(goodsAdapter);

				break;

			}

		} else {

			switch (type) {
			case TYPE_1:
				iconsGridView = (GridView) convertView.getTag();
				break;
			case TYPE_2:
				adGridView = (GridView) convertView.getTag();
				break;
			case TYPE_3:
				goodsListView = (ListView) convertView.getTag();
				break;
			}

		}
		// Listeners are attached again on every bind, for new and recycled rows alike, because
		// only the nested view is kept in the tag.
		switch (type) {
		case TYPE_1:
			iconsGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					
					// The last icon opens the category screen instead of a list. With five icons,
					// position 4 goes to TuanCateActivity and positions 0 to 3 go to
					// TuanLiebiaoActivity.
					if(position==iconDatas.size()-1){
						Intent intent = new Intent();
						intent.setClass(mContext, TuanCateActivity.class);					
						mContext.startActivity(intent);
						((Activity) mContext).overridePendingTransition(R.anim.slide_left_in, R.anim.anim_stand);
					}else{
					
						// Other icons pass their path and name as Tuan_path and Tuan_name. The
						// Activity cast below requires mContext to be an Activity, or it throws
						// ClassCastException.
						MainIconModel model = (MainIconModel) parent
								.getItemAtPosition(position);
						Intent intent = new Intent();
						intent.setClass(mContext, TuanLiebiaoActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("Tuan_path", model.getPath());
						bundle.putString("Tuan_name", model.getName());
						intent.putExtras(bundle);
						mContext.startActivity(intent);
						((Activity) mContext).overridePendingTransition(R.anim.slide_left_in, R.anim.anim_stand);
					}
				}
			});
			
			break;
		case TYPE_2:
			adGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					MainAdModel model = (MainAdModel) parent
							.getItemAtPosition(position);
					// The ad's type picks the target, and ad_url carries different data for each:
					// type 0 opens ExternalActivity with it as "url", type 1 opens the list with
					// it as Tuan_path, and type 2 opens the detail screen with it as Tuan_id. Any
					// other type does nothing. Type 0 starts without the slide transition.
					if (model.getAd_type() == 0) {		

						Intent intent = new Intent();
						intent.setClass(mContext, ExternalActivity.class);
						
						Bundle bundle = new Bundle();
					     bundle.putString("url", model.getAd_url());
					    intent.putExtras(bundle);
						
						mContext.startActivity(intent);

					} else if (model.getAd_type() == 1) {

						Intent intent = new Intent();
						intent.setClass(mContext,
								TuanLiebiaoActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("Tuan_path", model.getAd_url());
						intent.putExtras(bundle);
						mContext.startActivity(intent);
						((Activity) mContext).overridePendingTransition(R.anim.slide_left_in, R.anim.anim_stand);
					} else if (model.getAd_type() == 2) {
						Intent intent = new Intent();
						intent.setClass(mContext, TuanDetailActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("Tuan_id", model.getAd_url());
						intent.putExtras(bundle);
						mContext.startActivity(intent);
						((Activity) mContext).overridePendingTransition(R.anim.slide_left_in, R.anim.anim_stand);
					}

				}
			});
			break;
		case TYPE_3:
			goodsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Each goods row opens its detail screen, keyed by the model's id under
					// Tuan_id.
					GoodsModel model = (GoodsModel) parent
							.getItemAtPosition(position);
					Intent intent = new Intent();
					intent.setClass(mContext, TuanDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("Tuan_id", model.getId());
					intent.putExtras(bundle);
					mContext.startActivity(intent);
					((Activity) mContext).overridePendingTransition(R.anim.slide_left_in, R.anim.anim_stand);
				}
			});
			// The load-more label is looked up again on each bind, because the tag caches only the
			// list.
			moretextView=(TextView) convertView.findViewById(R.id.loading_more);
			
			moretextView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(mContext, TuanLiebiaoActivity.class);
					Bundle bundle = new Bundle();
					// Opens the list with an empty Tuan_path and the "全部" name, while icon rows
					// pass a model path.
					bundle.putString("Tuan_path", "");
					bundle.putString("Tuan_name", "全部");
					intent.putExtras(bundle);
					mContext.startActivity(intent);
					((Activity) mContext).overridePendingTransition(R.anim.slide_left_in, R.anim.anim_stand);
				}
			});
			break;
		
		}

		return convertView;
	}

}
