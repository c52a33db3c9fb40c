/*
 * Shows ZoneModel names as grid cells and marks one cell as selected. setSelect stores the
 * position and redraws; getView then picks each cell's background, so every visible cell is
 * restyled on each change.
 */
package com.syririo.apptuan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syririo.apptuan.model.ZoneModel;
import com.t0818.app.R;

import java.util.List;

/** City cells of the home city picker; the selected cell is highlighted. */
public class GridViewAdapter extends BaseAdapter {
	private List<ZoneModel> datas;
	private LayoutInflater inflate;
	/**
	 * -1 matches no position, so no cell is highlighted until setSelect is called.
	 */
	private int select = -1;

	public GridViewAdapter(Context context, List<ZoneModel> datas) {
		this.datas = datas;
		inflate = LayoutInflater.from(context);
	}

	public void setSelect(int select) {
		this.select = select;
		notifyDataSetChanged();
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
			convertView = inflate.inflate(R.layout.gridviewadapter, parent, false);
		}
		TextView name = (TextView) convertView
				.findViewById(R.id.gridviewadapter_name);
		name.setText(datas.get(position).getName());
		// Both branches set a background because a recycled cell keeps its previous one. With
		// select 2, cell 2 gets popup_bootom_select and every other cell gets tuanliebiao_tab1_n.
		name.setBackgroundResource(select == position ? R.drawable.popup_bootom_select
				: R.drawable.tuanliebiao_tab1_n);
		return convertView;
	}
}
