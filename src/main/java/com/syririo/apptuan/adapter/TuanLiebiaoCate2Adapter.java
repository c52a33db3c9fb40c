/*
 * Lists SubTuanCateModel entries as rows of name plus count, with one row marked as selected.
 * setSelect stores the position and calls notifyDataSetChanged, and getView compares each row's
 * position against it. Rows are recycled through a ViewHolder tag that holds the title, count,
 * mark image and layout.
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

import com.syririo.apptuan.model.SubTuanCateModel;
import com.t0818.app.R;

import java.util.List;

/**
 * Sub-category column of the list filter, styled like the sub-zone column.
 */
public class TuanLiebiaoCate2Adapter extends BaseAdapter {
	private List<SubTuanCateModel> datas;
	private LayoutInflater inflate;
	/**
	 * -1 (and any position past the end) selects no row.
	 */
	private int select = -1;

	public TuanLiebiaoCate2Adapter(Context context, List<SubTuanCateModel> datas) {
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
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflate.inflate(R.layout.tuanliebiaocate2adapter,
					parent, false);
			viewHolder = new ViewHolder();
			viewHolder.title = (TextView) convertView
					.findViewById(R.id.tuanliebiaocate2adapterTitle);
			viewHolder.Count = (TextView) convertView
					.findViewById(R.id.tuanliebiaocate2adapterCount);
			viewHolder.Mark = (ImageView) convertView
					.findViewById(R.id.tuanliebiaocate2adapterMark);
			viewHolder.Layout = (LinearLayout) convertView
					.findViewById(R.id.tuanliebiaocate2adapterLayout);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.title.setText(datas.get(position).getName());
		// This wraps the model's own count, not the adapter's getCount, in parentheses, e.g. 12
		// becomes "(12)".
		viewHolder.Count.setText("(" + datas.get(position).getCount() + ")");
		// Both branches set the background and the mark's visibility, since a recycled row may
		// still carry the selected style. INVISIBLE rather than GONE keeps the mark's space, so
		// titles stay aligned between selected and unselected rows.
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
