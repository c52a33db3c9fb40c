/*
 * Offers a fixed set of party-size filter choices and highlights at most one of them. setSelect
 * toggles the choice and redraws. getView gives the selected row a drawable background and every
 * other row the plain background color.
 */
package com.syririo.apptuan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.t0818.app.R;

public class FoodCountAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private String[] data = new String[] { "不限", "单人餐", "双人餐", "3~4人餐",
			"5~10人餐", "10人以上", "其他" };
	/**
	 * 1000 means nothing is selected: it lies beyond every index of the seven-entry array, so no
	 * row matches in getView.
	 */
	private int select = 1000;
	private Context mContext;

	public FoodCountAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		this.mContext = context;
	}

	public int getSelect() {
		return select;
	}

	/**
	 * Picking the current selection again clears it. For example, setSelect(2) followed by
	 * setSelect(2) leaves 1000, and a later setSelect(3) picks index 3.
	 */
	public void setSelect(int select) {
		if (this.select == select) {
			this.select = 1000;
		} else {
			this.select = select;
		}

		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.length;
	}

	@Override
	public Object getItem(int position) {
		return data[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.foodcountadapter, parent,
					false);
			holder = new ViewHolder();
			holder.title = (TextView) convertView
					.findViewById(R.id.foodcountadapter_title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.title.setText(data[position]);
		// Both branches set a background, so a recycled row never keeps a stale highlight.
		if (select == position) {
			holder.title.setBackgroundResource(R.drawable.popup_bootom_select);
		} else {
			holder.title.setBackgroundColor(mContext.getResources().getColor(
					R.color.bg_color));
		}

		return convertView;
	}

	final class ViewHolder {
		TextView title;
	}
}
