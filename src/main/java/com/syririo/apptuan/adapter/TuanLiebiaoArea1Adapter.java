/*
 * Renders a selectable list of ZoneModel entries, each row showing a name, a bracketed count and a
 * mark. getView inflates the row views, caches them in a ViewHolder kept in the row's tag, and
 * styles as chosen the row whose position equals select. setSelect moves that choice and calls
 * notifyDataSetChanged so every visible row is styled again.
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
import com.syririo.apptuan.model.ZoneModel;

import java.util.List;

public class TuanLiebiaoArea1Adapter extends BaseAdapter {
	private LayoutInflater inflate;
	private List<ZoneModel> datas;
	private Context context;
	/**
	 * Starts at the int default of 0, so the first row is highlighted before setSelect is ever
	 * called.
	 */
	private int select;
	/**
	 * When true, the count text is hidden with GONE, which frees its space in the row.
	 */
	private boolean invisible;

	public TuanLiebiaoArea1Adapter(Context context,
			List<ZoneModel> datas,boolean _invisible) {
		this.datas = datas;
		this.context = context;
		inflate = LayoutInflater.from(context);
		this.invisible=_invisible;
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
			convertView = inflate.inflate(R.layout.tuanliebiaoarea1adapter,
					null);
			viewHolder = new ViewHolder();
			viewHolder.title = (TextView) convertView
					.findViewById(R.id.tuanliebiaoarea1adapterTitle);
			viewHolder.Count = (TextView) convertView
					.findViewById(R.id.tuanliebiaoarea1adapterCount);
			viewHolder.Mark = (ImageView) convertView
					.findViewById(R.id.tuanliebiaoarea1adapterMark);
			viewHolder.Layout = (LinearLayout) convertView
					.findViewById(R.id.tuanliebiaoarea1adapterLayout);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();

		}
		viewHolder.title.setText(datas.get(position).getName());
		// A count of 12 reads "(12)".
		viewHolder.Count.setText("("+datas.get(position).getCount()+")");
		viewHolder.Count.setVisibility(invisible?View.GONE:View.VISIBLE);
		// Every bind sets both the background and the mark, so a recycled row drops the highlight
		// of the row it showed before. The mark uses INVISIBLE, so it keeps its space and the text
		// does not shift.
		if (select == position) {
			viewHolder.Layout
					.setBackgroundResource(R.drawable.tuanliebiao_tab1_s2);
			viewHolder.Mark.setVisibility(View.VISIBLE);
		} else {
			viewHolder.Layout
					.setBackgroundResource(R.drawable.tuanliebiao_tab1_n);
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
