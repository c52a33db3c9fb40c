/*
 * Shows favourite shops from a FavShopModel list; each row has a name, an image loaded through
 * this adapter's own ImageLoader, and a cancel text. The CollectActivity passed in serves as both
 * the inflater context and the click target, so the adapter only works inside that activity.
 * setDatas swaps the whole list and redraws.
 */
package com.syririo.apptuan.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syririo.apptuan.cache.ImageLoader;
import com.syririo.apptuan.model.FavShopModel;
import com.t0818.app.CollectActivity;
import com.t0818.app.R;

import java.util.ArrayList;
import java.util.List;

/** Favourite shops; the cancel text asks CollectActivity to delete that row's shop. */
public class FavShopAdapter extends BaseAdapter {
	private List<FavShopModel> datas = new ArrayList<FavShopModel>();
	private LayoutInflater mInflater;
	private ImageLoader mImageLoader;
	private CollectActivity activity;

	public FavShopAdapter(CollectActivity context, List<FavShopModel> _datas) {
		mInflater = LayoutInflater.from(context);
		// A null list leaves the empty ArrayList in place, so getCount returns 0 instead of
		// failing.
		if (_datas != null) {
			this.datas = _datas;
		}
		mImageLoader = new ImageLoader(context);
		activity = context;
	}

	public void setDatas(List<FavShopModel> datas) {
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.favshopadapter, parent,
					false);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView
					.findViewById(R.id.favshopadapter_img);
			holder.name = (TextView) convertView
					.findViewById(R.id.favshopadapter_name);
			holder.cancel = (TextView) convertView
					.findViewById(R.id.favshopadapter_cancel);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(datas.get(position).getSupplier_name());
		// The row is reset to the placeholder first because a recycled row still shows the
		// previous shop's image. ImageLoader leaves a view unchanged until its image arrives, and
		// also when the URL is empty.
		holder.icon.setImageResource(R.drawable.preloading_small);
		mImageLoader.DisplayImage(datas.get(position).getImg_url(),
				holder.icon, false);
		// A new listener is set on every bind so it captures this row's current position, not the
		// position the recycled view was first built for.
		holder.cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.delectShop(position);
			}
		});
		return convertView;
	}

	final class ViewHolder {
		ImageView icon;
		TextView name;
		TextView cancel;
	}
}
