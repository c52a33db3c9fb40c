/*
 * Binds a list of Other_goodsModel items to list rows, one row per item. A row is inflated from
 * R.layout.other_goodsadapter only when no recycled view is offered, and its child views are
 * cached in a ViewHolder stored as the row's tag so later binds skip findViewById. Each bind
 * writes the name, two prices with a ¥ prefix, a sold count, a strike-through on the second price
 * and the badge visibility from getNo_book, then hands the image URL to the adapter's own
 * ImageLoader.
 */
package com.syririo.apptuan.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.t0818.app.R;
import com.syririo.apptuan.cache.ImageLoader;
import com.syririo.apptuan.model.Other_goodsModel;

import java.util.List;

public class Other_goodsAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	/**
	 * Held by reference, so getCount and every bind read the caller's list directly; changes to it
	 * appear after notifyDataSetChanged.
	 */
	private List<Other_goodsModel> datas;
	private ImageLoader mImageLoader;
	private Context mContext;

	public Other_goodsAdapter(Context context, List<Other_goodsModel> datas) {
		mInflater = LayoutInflater.from(context);
		this.datas = datas;
		// One ImageLoader per adapter, exposed through getImageLoader so the owner can reach the
		// same instance.
		mImageLoader = new ImageLoader(context);
		mContext = context;

	}

	public ImageLoader getImageLoader() {
		return mImageLoader;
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
		// The id is just the position, so ids do not stay with an item when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			// The parent is passed only for layout params; false keeps the list view in charge of
			// attaching the row.
			convertView = mInflater.inflate(R.layout.other_goodsadapter,
					parent, false);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView
					.findViewById(R.id.other_goodsadapterimg);
			holder.free = (ImageView) convertView
					.findViewById(R.id.other_goodsadapterfreeImg);
			holder._context = (TextView) convertView
					.findViewById(R.id.other_goodsadapterContext);
			holder._jiage = (TextView) convertView
					.findViewById(R.id.other_goodsadapterXianjia);
			holder._yuanjia = (TextView) convertView
					.findViewById(R.id.other_goodsadapterYuanjia);
			holder._sell = (TextView) convertView
					.findViewById(R.id.other_goodsadapterSell);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder._context.setText(datas.get(position).getShow_name());
		holder._jiage.setText("¥" + datas.get(position).getShop_price());
		holder._yuanjia.setText("¥" + datas.get(position).getMarket_price());
		holder._sell.setText("已售" + datas.get(position).getBuy_count());
		// Strike-through is added to the paint's flags on every bind, so recycled rows keep the
		// original-price line struck.
		holder._yuanjia.getPaint().setFlags(holder._yuanjia.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		// Only 0 and 1 are handled: 0 hides the badge but keeps its space, 1 shows it, and any
		// other value leaves the visibility the recycled row already had.
		if (datas.get(position).getNo_book() == 0) {
			holder.free.setVisibility(View.INVISIBLE);
		} else if (datas.get(position).getNo_book() == 1) {
			holder.free.setVisibility(View.VISIBLE);
		}

		mImageLoader.DisplayImage(datas.get(position).getImg_url(), holder.icon,
				false);
		return convertView;
	}

	final class ViewHolder {
		ImageView icon;
		ImageView free;
		TextView _context;
		TextView _jiage;
		TextView _sell;
		TextView _yuanjia;
	}

}
