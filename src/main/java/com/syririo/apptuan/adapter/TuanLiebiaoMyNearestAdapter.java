/*
 * Lists nearby shops, each row showing the shop name, its distance and its deals in two inner
 * lists. The first list holds up to two deals. Any further deals go into a second list that stays
 * hidden until the "more" bar is tapped. Every getView builds fresh TuanLiebiaoItemAdapter
 * instances for the inner lists. A click on an item in either inner list opens TuanDetailActivity
 * for that deal through gotoDetailPage, which casts mContext to Activity, so the adapter needs an
 * Activity context.
 */
package com.syririo.apptuan.adapter;
import com.syririo.apptuan.manage.ContextData;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.t0818.app.R;
import com.t0818.app.TuanDetailActivity;
import com.syririo.apptuan.cache.ImageLoader;
import com.syririo.apptuan.model.SubTuanMyNearestModel;
import com.syririo.apptuan.model.TuanMyNearestModel;

import java.util.ArrayList;
import java.util.List;

public class TuanLiebiaoMyNearestAdapter extends BaseAdapter {
	/**
	 * Empty by default so getCount is 0 when the constructor receives null; a given list is used
	 * directly.
	 */
	private List< TuanMyNearestModel> datas=new ArrayList< TuanMyNearestModel>();

	private ImageLoader mImageLoader;
	private LayoutInflater mInflater;
	private Context mContext;

	public TuanLiebiaoMyNearestAdapter(Context _context,
			List< TuanMyNearestModel> _datas) {
		mInflater = LayoutInflater.from(_context);
		if (_datas != null) {
			datas = _datas;
		}
		mContext = _context;
		// Separate from the loaders that each inner TuanLiebiaoItemAdapter creates for itself.
		mImageLoader = new ImageLoader(_context);
	}

	public ImageLoader getImageLoader() {
		return mImageLoader;
	}

	
	public void setDatas(List<TuanMyNearestModel> _datas) {
		// A null list is ignored and no refresh is sent.
		if (_datas != null) {
			datas = _datas;
			this.notifyDataSetChanged();
		}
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder;
		// Inflation and view lookup happen once for each new row; recycled rows take their holder
		// from the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.tuanliebiaomynearestadapter, parent, false);

			viewholder = new ViewHolder();
			viewholder.title = (TextView) convertView
					.findViewById(R.id.tuanliebiaomynearestadapterTitle);
			viewholder.distance = (TextView) convertView
					.findViewById(R.id.tuanliebiaomynearestadapterdistance);
			viewholder.MoreText = (TextView) convertView
					.findViewById(R.id.tuanliebiaomynearestadapterMoreText);
			viewholder.More = (LinearLayout) convertView
					.findViewById(R.id.tuanliebiaomynearestadapterMore);
			viewholder.listView1 = (ListView) convertView
					.findViewById(R.id.tuanliebiaomynearestadapterListView1);
			viewholder.listView2 = (ListView) convertView
					.findViewById(R.id.tuanliebiaomynearestadapterListView2);
			viewholder.tuanliebiaomynearestadapterLine =(ImageView) convertView.findViewById(R.id.tuanliebiaomynearestadapterLine);

			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		
		try{
		viewholder.title.setText(datas.get(position).getName());
		// If the domain string contains "tongren", the distance is shown as stored with "km";
		// otherwise it is multiplied by 1000 and truncated to whole metres, e.g. 1.2345 becomes
		// 1234m.
		if(ContextData.domain.contains("tongren")){
			viewholder.distance.setText(datas
					.get(position).getDistance()
					+ "km");
		}else{
			viewholder.distance.setText((int)(datas
					.get(position).getDistance() * 1000.0)
					+ "m");
		}

			List< SubTuanMyNearestModel> goods_list=datas.get(position).getGoods_list();

		// Two or fewer deals (zero included) all go into listView1, and the more bar, second list
		// and divider are hidden.
		if (goods_list.size() <=2) {
			viewholder.More.setVisibility(View.GONE);
			viewholder.listView2.setVisibility(View.GONE);
			viewholder.tuanliebiaomynearestadapterLine.setVisibility(View.GONE);
			TuanLiebiaoItemAdapter tuanLiebiaoItemAdapter = new TuanLiebiaoItemAdapter(mContext, goods_list);
			viewholder.listView1.setAdapter(tuanLiebiaoItemAdapter);
			
			viewholder.listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// getItemAtPosition returns the inner adapter's item, which is a
					// SubTuanMyNearestModel.
					SubTuanMyNearestModel _detailModel = (SubTuanMyNearestModel) parent.getItemAtPosition(position);
					
					gotoDetailPage(_detailModel);
				}
			});
		} else {
			// More than two deals: the first two are shown and the rest wait in listView2. For
			// example, 5 deals give indices 0–1 shown and 2–4 hidden, and the text says 3.
			viewholder.More.setVisibility(View.VISIBLE);
			// Hidden again on every bind because a recycled row may have been expanded by an
			// earlier tap.
			viewholder.listView2.setVisibility(View.GONE);
			viewholder.tuanliebiaomynearestadapterLine.setVisibility(View.GONE);
			// subList returns views backed by goods_list, so the inner adapters read the shop's
			// own list rather than copies.
			List<SubTuanMyNearestModel> goods_list_show = goods_list.subList(0, 2);
			List<SubTuanMyNearestModel> goods_list_hidden = goods_list.subList(2, goods_list.size());
			
			
			viewholder.MoreText.setText("该商家还有"
					+ (goods_list_hidden.size()) + "个团购，点击显示>");


			TuanLiebiaoItemAdapter tuanLiebiaoItemAdapter1 = new TuanLiebiaoItemAdapter(mContext, goods_list_show);
			viewholder.listView1.setAdapter(tuanLiebiaoItemAdapter1);

			TuanLiebiaoItemAdapter tuanLiebiaoItemAdapter2 = new TuanLiebiaoItemAdapter(mContext, goods_list_hidden);
			viewholder.listView2.setAdapter(tuanLiebiaoItemAdapter2);

			viewholder.listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					SubTuanMyNearestModel _detailModel = (SubTuanMyNearestModel) parent.getItemAtPosition(position);
					
					gotoDetailPage(_detailModel);
				}
			});
			viewholder.listView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					SubTuanMyNearestModel _detailModel = (SubTuanMyNearestModel) parent.getItemAtPosition(position);
					
					gotoDetailPage(_detailModel);
					
				}
			});
		}

		// A final copy lets the anonymous listener capture this row's holder.
		final ViewHolder holder1 = viewholder; 
		// Tapping reveals the hidden deals and the divider and removes the bar. This expanded
		// state lives only in the views, so the next bind of the row resets it. In the
		// two-or-fewer branch the bar is GONE and cannot be tapped.
		viewholder.More.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				holder1.listView2.setVisibility(View.VISIBLE);
				holder1.tuanliebiaomynearestadapterLine.setVisibility(View.VISIBLE);
				holder1.More.setVisibility(View.GONE);
						
			}
		});
		}catch(Exception e){}
		return convertView;
	}

	final class ViewHolder {
		TextView title, distance, MoreText;
		LinearLayout More;
		ListView listView1, listView2;
		ImageView tuanliebiaomynearestadapterLine;
	}
	/**
	 * 跳转到团购详情页
	 */
	private void gotoDetailPage(SubTuanMyNearestModel _detailModel){
		// The deal id goes under the key "Tuan_id"; the transition override that follows casts
		// mContext to Activity.
		Intent intent=new Intent(mContext,TuanDetailActivity.class);
		Bundle bundle=new Bundle();
		bundle.putString("Tuan_id", _detailModel.getId());
		intent.putExtras(bundle);
		mContext.startActivity(intent);
		
		//动画
		((Activity) mContext).overridePendingTransition(R.anim.slide_left_in, R.anim.anim_stand);
	}
}
