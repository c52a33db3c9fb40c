/*
 * Binds PaySuccessGoodsModel items to list rows with the usual holder pattern. A row is inflated
 * from R.layout.paysuccessgoodsadapter only when no recycled view is offered, and its child views
 * are cached in a ViewHolder kept as the row's tag. Each bind then sets the name, two prices
 * followed by 元, a sold count, a strike-through on the second price and the badge visibility from
 * getNo_book, and passes the image URL to the adapter's own ImageLoader.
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
import com.syririo.apptuan.model.PaySuccessGoodsModel;

import java.util.List;

public class PaySuccessGoodsAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	/**
	 * Kept by reference; row count and every bind read this list, so edits show only after
	 * notifyDataSetChanged.
	 */
	private List<PaySuccessGoodsModel> datas;
	private ImageLoader mImageLoader;
	private Context mContext;

	public PaySuccessGoodsAdapter(Context context,
			List<PaySuccessGoodsModel> datas) {
		mInflater = LayoutInflater.from(context);
		this.datas = datas;
		mImageLoader = new ImageLoader(context);
		mContext = context;

	}

	/**
	 * Gives the owner access to the same ImageLoader instance that loads every row's image.
	 */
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
		// Ids equal positions and so are not tied to items.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Without a recycled view a new row is inflated and its holder attached as tag; otherwise
		// the tag set here is read back.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.paysuccessgoodsadapter,
					parent, false);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView
					.findViewById(R.id.paysuccessgoodsadaptermg);
			holder.free = (ImageView) convertView
					.findViewById(R.id.paysuccessgoodsadapterfreeImg);
			holder._context = (TextView) convertView
					.findViewById(R.id.paysuccessgoodsadapterContex);
			holder._jiage = (TextView) convertView
					.findViewById(R.id.paysuccessgoodsadapterJiage);
			holder._yuanjia = (TextView) convertView
					.findViewById(R.id.paysuccessgoodsadapterYuanjia);
			holder.sell = (TextView) convertView
					.findViewById(R.id.paysuccessgoodsadapterSell);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder._context.setText(datas.get(position).getName());

		// Prices here end with 元, while Other_goodsAdapter puts ¥ in front.
		holder._jiage.setText(datas.get(position).getShop_price() + "元");
		holder._yuanjia.setText(datas.get(position).getMarket_price() + "元");
		holder.sell.setText("已售" + datas.get(position).getBuy_count());
		// Strike-through is added to the paint's own flags. Setting it on every bind keeps reused
		// rows consistent.
		holder._yuanjia.getPaint().setFlags(holder._yuanjia.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		// A value of 0 hides the badge but keeps its space, 1 shows it, and any other value leaves
		// a recycled row's previous visibility.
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
		TextView sell;
		TextView _yuanjia;
	}

}
