/*
 * Fills each row from one Avalid_ecvModel in the list given at construction. The adapter keeps
 * that list by reference, so later changes to it appear after notifyDataSetChanged. getView
 * inflates a row only when no recycled view is offered. It stores the row's three TextViews in a
 * ViewHolder tag, so reused rows skip findViewById.
 */
package com.syririo.apptuan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syririo.apptuan.model.Avalid_ecvModel;
import com.t0818.app.R;

import java.util.List;

/** Usable cash coupons: name, amount and number. */
public class Avalid_ecvAdapter extends BaseAdapter {
	private List<Avalid_ecvModel> datas;
	private LayoutInflater mInflater;

	public Avalid_ecvAdapter(Context context, List<Avalid_ecvModel> datas) {
		this.datas = datas;
		mInflater = LayoutInflater.from(context);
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
		// Ids are just positions, so they change when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.avalid_ecvadapter, parent,
					false);
			holder = new ViewHolder();
			holder.name = (TextView) convertView
					.findViewById(R.id.avalid_ecvadapter_name);
			holder.money = (TextView) convertView
					.findViewById(R.id.avalid_ecvadapter_money);
			holder.sn = (TextView) convertView
					.findViewById(R.id.avalid_ecvadapter_sn);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Avalid_ecvModel model = datas.get(position);
		holder.name.setText(model.getName());
		// The amount is a String and is shown exactly as stored after the ¥ sign, e.g. "50"
		// becomes "¥50"; no number formatting is applied.
		holder.money.setText("¥" + model.getMoney());
		holder.sn.setText("券号：" + model.getSn());
		return convertView;
	}

	final class ViewHolder {
		TextView name;
		TextView money;
		TextView sn;
	}
}
