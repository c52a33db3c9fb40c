/*
 * Renders the SubZoneModel entries as a selectable list, each row showing a name, a bracketed
 * count and a mark, with row views cached in a ViewHolder held in each row's tag. setArea2Data
 * swaps the list and setSelect moves the highlighted row. Both call notifyDataSetChanged, so
 * getView binds every visible row again against the current list and selection.
 */
package com.syririo.apptuan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.t0818.app.R;
import com.syririo.apptuan.model.SubZoneModel;

import java.util.ArrayList;
import java.util.List;

public class TuanLiebiaoArea2Adapter extends BaseAdapter {
	private List<SubZoneModel> datas = new ArrayList<SubZoneModel>();
	private LayoutInflater inflate;
	private Context context;
	/**
	 * -1 matches no position, so no row is highlighted until setSelect is called.
	 */
	private int select = -1;
	/**
	 * When true, each row's count is hidden with GONE.
	 */
	private boolean invisible;

	public TuanLiebiaoArea2Adapter(Context context, List<SubZoneModel> datas,
			boolean _invisible) {
		this.datas = datas;
		this.context = context;
		inflate = LayoutInflater.from(context);
		this.invisible = _invisible;
	}

	/**
	 * A null or empty list is ignored, and the previous rows stay on screen.
	 */
	public void setArea2Data(List<SubZoneModel> dts) {
		if (dts != null && !dts.isEmpty()) {
			this.datas = dts;
			notifyDataSetChanged();
		}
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

		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflate.inflate(R.layout.tuanliebiaoarea2adapter,
					null);
			viewHolder = new ViewHolder();
			viewHolder.title = (TextView) convertView
					.findViewById(R.id.tuanliebiaoarea2adapterTitle);
			viewHolder.Count = (TextView) convertView
					.findViewById(R.id.tuanliebiaoarea2adapterCount);
			viewHolder.Mark = (ImageView) convertView
					.findViewById(R.id.tuanliebiaoarea2adapterMark);
			viewHolder.Layout = (LinearLayout) convertView
					.findViewById(R.id.tuanliebiaoarea2adapterLayout);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();

		}
		viewHolder.title.setText(datas.get(position).getName());
		// A count of 3 reads "(3)".
		viewHolder.Count.setText("(" + datas.get(position).getCount() + ")");
		viewHolder.Count.setVisibility(invisible ? View.GONE : View.VISIBLE);
		// Both branches set the background and the mark each time, so recycled rows drop a stale
		// highlight. Unselected rows here use the tab2_n background, where the zone and category
		// adapters use tab1_n.
		if (select == position) {
			viewHolder.Layout
					.setBackgroundResource(R.drawable.tuanliebiao_tab1_s2);
			viewHolder.Mark.setVisibility(View.VISIBLE);
		} else {
			viewHolder.Layout
					.setBackgroundResource(R.drawable.tuanliebiao_tab2_n);
			viewHolder.Mark.setVisibility(View.INVISIBLE);
		}

		return convertView;

	}

	private final class ViewHolder {
		TextView title;
		TextView Count;
		ImageView Mark;
		LinearLayout Layout;
	}

}
