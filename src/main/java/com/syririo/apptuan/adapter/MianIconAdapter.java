/*
 * Binds MainIconModel entries to cells that show the name as text and load the icon URL as an
 * image through this adapter's own ImageLoader. Recycled cells reuse a ViewHolder stored as the
 * view tag. setDatas swaps the list and calls notifyDataSetChanged so the grid rebinds every
 * visible cell.
 */
package com.syririo.apptuan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syririo.apptuan.cache.ImageLoader;
import com.syririo.apptuan.model.MainIconModel;
import com.t0818.app.R;

import java.util.List;

/** Home-page category icons: image and name. */
public class MianIconAdapter extends BaseAdapter {
	private List<MainIconModel> datas;
	private LayoutInflater mInflater;
	private ImageLoader mImageLoader;

	public MianIconAdapter(Context context, List<MainIconModel> datas) {
		this.datas = datas;
		mInflater = LayoutInflater.from(context);
		mImageLoader = new ImageLoader(context);
	}

	public void setDatas(List<MainIconModel> datas) {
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.mianiconadapter, parent,
					false);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView
					.findViewById(R.id.mianiconadapter_img);
			holder.name = (TextView) convertView
					.findViewById(R.id.mianiconadapter_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Text is set on every bind, but the image is not cleared first. A recycled cell shows the
		// previous icon until getIcon's image arrives, and an empty icon URL leaves the old icon
		// in place.
		holder.name.setText(datas.get(position).getName());
		mImageLoader.DisplayImage(datas.get(position).getIcon(), holder.img,
				false);
		return convertView;
	}

	final class ViewHolder {
		ImageView img;
		TextView name;
	}
}
