/*
 * Shows each SubTuanCateModel name in a one-TextView cell. No holder is kept, so each bind looks
 * the TextView up again. The list is held by reference and positions double as item ids.
 */
package com.syririo.apptuan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syririo.apptuan.model.SubTuanCateModel;
import com.t0818.app.R;

import java.util.List;

/** Sub-category cells of the category screen. */
public class TuanCateAdapter extends BaseAdapter {
	private List<SubTuanCateModel> datas;
	private LayoutInflater inflate;

	public TuanCateAdapter(Context context, List<SubTuanCateModel> datas) {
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
			// Inflated with attachToRoot false because the AdapterView adds the returned view
			// itself.
			convertView = inflate.inflate(R.layout.tuancateadapter, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tuancateadapter_name))
				.setText(datas.get(position).getName());
		return convertView;
	}
}
