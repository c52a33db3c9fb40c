/*
 * Shows each String of the list in a single TextView cell. It inflates only when no recycled view
 * is offered and looks the TextView up again on every bind. The list is kept by reference, so new
 * keywords added to it show only after notifyDataSetChanged.
 */
package com.syririo.apptuan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.t0818.app.R;

import java.util.List;

/** Keyword cells (search history / hot words); getItem is the keyword String. */
public class TuanSearchAdapter extends BaseAdapter {
	private List<String> datas;
	private LayoutInflater inflate;

	public TuanSearchAdapter(Context context, List<String> datas) {
		this.datas = datas;
		inflate = LayoutInflater.from(context);
	}

	public int getCount() {
		return datas.size();
	}

	public Object getItem(int position) {
		return datas.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflate.inflate(R.layout.tuansearchadapter, parent,
					false);
		}
		((TextView) convertView.findViewById(R.id.tuansearchadapter_text))
				.setText(datas.get(position));
		return convertView;
	}
}
