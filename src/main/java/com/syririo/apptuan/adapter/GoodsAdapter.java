/*
 * Displays goods as rows showing supplier, name, current price, market price struck through, an
 * image, and two badges toggled by flags. The list comes from the constructor or from setDatas,
 * which redraws it. Images load through ImageLoader, and rows are recycled through a ViewHolder
 * kept in the view tag.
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
import com.syririo.apptuan.model.GoodsModel;

import java.util.ArrayList;
import java.util.List;

public class GoodsAdapter extends BaseAdapter {
	/**
	 * Defaults to empty, so a null constructor argument gives zero rows.
	 */
	private List<GoodsModel> datas = new ArrayList<GoodsModel>();
	private LayoutInflater mInflater;
	private ImageLoader mImageLoader;
	/**
	 * Kept so that binding can read the currency unit string from resources.
	 */
	private Context mContext;

	public GoodsAdapter(Context context, List<GoodsModel> _datas) {
		mInflater = LayoutInflater.from(context);
		if (_datas != null) {
			this.datas = _datas;
		}
		mImageLoader = new ImageLoader(context);
		mContext = context;
	}

	/**
	 * Replaces the backing list by reference and asks the attached list view to redraw.
	 */
	public void setDatas(List<GoodsModel> datas) {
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

		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.goodsadapter, parent,
					false);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView
					.findViewById(R.id.goodsadapter_img);
			holder.free = (ImageView) convertView
					.findViewById(R.id.goodsadapter_freeImg);

			holder.goodsadapter_title = (TextView) convertView
					.findViewById(R.id.goodsadapter_title);
			holder.goodsadapter_context = (TextView) convertView
					.findViewById(R.id.goodsadapter_context);
			holder.goodsadapter_jiage = (TextView) convertView
					.findViewById(R.id.goodsadapter_jiage);
			holder.goodsadapter_yuanjia = (TextView) convertView
					.findViewById(R.id.goodsadapter_yuanjia);

			holder.goodsadapter_new = (TextView) convertView
					.findViewById(R.id.goodsadapter_new);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The title view gets the supplier, and the context view gets the display name.
		holder.goodsadapter_title.setText(datas.get(position).getSupplier());
		holder.goodsadapter_context
				.setText(datas.get(position).getShow_name());
		// Both prices get a yuan sign in front and the R.string.yuan text after them; a price of
		// 25, for example, shows as ¥25 followed by that string.
		holder.goodsadapter_jiage.setText("¥" + datas.get(position).getShop_price()
				+ mContext.getResources().getString(R.string.yuan));
		holder.goodsadapter_yuanjia.setText("¥" + datas.get(position).getMarket_price()
				+ mContext.getResources().getString(R.string.yuan));
		// setFlags replaces the paint's whole flag set with strike-through alone.
		holder.goodsadapter_yuanjia.getPaint().setFlags(
				Paint.STRIKE_THRU_TEXT_FLAG);
		// Only the values 0 and 1 change visibility; any other value leaves the badge as it was
		// last set on a recycled row.
		if (datas.get(position).getIs_new() == 0) {
			holder.goodsadapter_new.setVisibility(View.INVISIBLE);
		} else if (datas.get(position).getIs_new() == 1) {
			holder.goodsadapter_new.setVisibility(View.VISIBLE);
		}
		// The no-book flag drives the free image in the same way, again acting only on 0 and 1.
		if (datas.get(position).getNo_book() == 0) {
			holder.free.setVisibility(View.INVISIBLE);
		} else if (datas.get(position).getNo_book() == 1) {
			holder.free.setVisibility(View.VISIBLE);
		}
		// Called on every bind so that a recycled row's image view gets the current item's URL.
		mImageLoader.DisplayImage(datas.get(position).getImg_url(), holder.icon, false);

		return convertView;
	}

	final class ViewHolder {
		ImageView icon,free;
		TextView goodsadapter_title, goodsadapter_context, goodsadapter_jiage,
				goodsadapter_yuanjia, goodsadapter_new;
	}
}
