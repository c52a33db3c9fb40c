/*
 * Binds MainAdModel entries to image-only tiles, one per list entry; only img_url is read here.
 * Images go through this adapter's own ImageLoader, so its memory cache is not shared with other
 * adapters. setDatas replaces the list and redraws.
 */
package com.syririo.apptuan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.syririo.apptuan.cache.ImageLoader;
import com.syririo.apptuan.model.MainAdModel;
import com.t0818.app.R;

import java.util.List;

/** Home-page ad tiles (one image each). */
public class MianAdAdapter extends BaseAdapter {
	private List<MainAdModel> datas;
	private LayoutInflater mInflater;
	private ImageLoader mImageLoader;

	public MianAdAdapter(Context context, List<MainAdModel> datas) {
		this.datas = datas;
		mInflater = LayoutInflater.from(context);
		mImageLoader = new ImageLoader(context);
	}

	public void setDatas(List<MainAdModel> datas) {
		this.datas = datas;
		notifyDataSetChanged();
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
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.mianadadapter, parent, false);
		}
		// Looked up on every bind because no holder is kept. There is no placeholder reset, so a
		// recycled tile keeps the previous ad's image until the new one loads.
		ImageView img = (ImageView) convertView
				.findViewById(R.id.mianadadapter_img);
		mImageLoader.DisplayImage(datas.get(position).getImg_url(), img, false);
		return convertView;
	}
}
