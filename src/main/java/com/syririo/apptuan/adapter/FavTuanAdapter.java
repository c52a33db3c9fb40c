/*
 * Shows the user's saved deals as rows with an image, a title, the current price, the original
 * price struck through, and a cancel button. setDatas can swap the list and also triggers a
 * redraw. Images are fetched through ImageLoader. Cancel passes the row position to
 * CollectActivity.delectTuan, which handles removal.
 */
package com.syririo.apptuan.adapter;

import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.t0818.app.CollectActivity;
import com.t0818.app.R;
import com.syririo.apptuan.cache.ImageLoader;
import com.syririo.apptuan.model.FavTuanModel;

import java.util.ArrayList;
import java.util.List;

public class FavTuanAdapter extends BaseAdapter {
	/**
	 * Starts as an empty list, so a null passed to the constructor leaves the adapter showing zero
	 * rows.
	 */
	private List<FavTuanModel> datas = new ArrayList<FavTuanModel>();
	private LayoutInflater mInflater;
	private ImageLoader mImageLoader;
	private CollectActivity activity;

	public FavTuanAdapter(CollectActivity context, List<FavTuanModel> _datas) {
		mInflater = LayoutInflater.from(context);
		if (_datas != null) {
			this.datas = _datas;
		}
		mImageLoader = new ImageLoader(context);
		activity = context;
	}

	/**
	 * Replaces the backing list by reference and asks the attached list view to redraw.
	 */
	public void setDatas(List<FavTuanModel> datas) {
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
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.favtuanadapter, parent,
					false);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView
					.findViewById(R.id.favtuanadapter_img);
			holder.title = (TextView) convertView
					.findViewById(R.id.favtuanadapter_title);
			holder.jiage = (TextView) convertView
					.findViewById(R.id.favtuanadapter_jiage);
			holder.yuanjia = (TextView) convertView
					.findViewById(R.id.favtuanadapter_yuanjia);
			holder.cancel = (TextView) convertView
					.findViewById(R.id.favtuanadapter_cancel);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.title.setText(datas.get(position).getGoods_name());
		holder.jiage.setText("¥" + datas.get(position).getNow_price());
		holder.yuanjia.setText(datas.get(position).getPrice() + "元");
		// setFlags replaces the whole flag set with strike-through alone, dropping any flags the
		// paint had before.
		holder.yuanjia.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		// Called on every bind so that a recycled row's image view points at the current item's
		// URL.
		mImageLoader.DisplayImage(datas.get(position).getImg_url(),
				holder.icon, false);

		// Rebound each time so the listener captures this bind's position, not the one the row was
		// first created with.
		holder.cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				activity.delectTuan(position);
			}
		});

		return convertView;
	}

	final class ViewHolder {
		ImageView icon;
		TextView title;
		TextView jiage;
		TextView yuanjia;
		TextView cancel;
	}
}
