/*
 * Lists TuanCateModel categories as selectable rows, each with an icon, a name, a plain count and
 * a mark, with row views cached in a ViewHolder kept in each row's tag. Which icon is shown
 * depends on the row's position, and whether it is hidden depends on ContextData.domain. setSelect
 * moves the highlight and redraws the rows.
 */
package com.syririo.apptuan.adapter;
import com.syririo.apptuan.manage.ContextData;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.t0818.app.R;
import com.syririo.apptuan.model.TuanCateModel;

import java.util.List;

public class TuanLiebiaoCate1Adapter extends BaseAdapter {
	private List<TuanCateModel> datas;
	private LayoutInflater inflate;
	private Context context;
	/**
	 * 100 matches no row in a list of 100 or fewer items, so no row starts highlighted.
	 */
	private int select = 100;
	private boolean invisible;

	public TuanLiebiaoCate1Adapter(Context context,
			List<TuanCateModel> datas,boolean _invisible) {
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
			convertView = inflate.inflate(R.layout.tuanliebiaocate1adapter,
					null);
			viewHolder = new ViewHolder();
			viewHolder.img = (ImageView) convertView
					.findViewById(R.id.tuanliebiaocate1adapterImg);
			viewHolder.title = (TextView) convertView
					.findViewById(R.id.tuanliebiaocate1adapterTitle);
			viewHolder.Count = (TextView) convertView
					.findViewById(R.id.tuanliebiaocate1adapterCount);
			viewHolder.layout = (LinearLayout) convertView
					.findViewById(R.id.tuanliebiaocate1adapterLayout);
			viewHolder.Mark = (ImageView) convertView
					.findViewById(R.id.tuanliebiaocate1adapterMark);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();

		}
		// The icon is hidden with GONE, collapsing its space, when ContextData.domain does not
		// contain this host.
		if(!ContextData.domain.contains("www.city.example"))
		viewHolder.img.setVisibility(View.GONE);
		// Positions 0 to 5 each map to a fixed drawable, whatever the category's data. Positions
		// from 6 up get no image from this method.
		if (position == 0)
			viewHolder.img.setImageResource(R.drawable.shop_img_all);
		else if (position == 1)
			viewHolder.img.setImageResource(R.drawable.shop_img_food);
		else if (position == 2)
			viewHolder.img.setImageResource(R.drawable.shop_img_yule);
		else if (position == 3)
			viewHolder.img.setImageResource(R.drawable.shop_img_service);
		else if (position == 4)
			viewHolder.img.setImageResource(R.drawable.shop_img_trall);
		else if (position == 5)
			viewHolder.img.setImageResource(R.drawable.shop_img_shangping);

		viewHolder.title.setText(datas.get(position).getName());
		// Appending "" turns the count into a string. Unlike the area adapters there are no
		// brackets, so a count of 7 reads "7".
		viewHolder.Count.setText(datas.get(position).getCount()+"");
		viewHolder.Count.setVisibility(invisible?View.GONE:View.VISIBLE);
		// The background and the mark are reset on every bind, which keeps a recycled row from
		// showing a stale selection.
		if (select == position) {
			viewHolder.layout
					.setBackgroundResource(R.drawable.tuanliebiao_tab1_s2);
			viewHolder.Mark.setVisibility(View.VISIBLE);
		} else {
			viewHolder.layout
					.setBackgroundResource(R.drawable.tuanliebiao_tab1_n);
			viewHolder.Mark.setVisibility(View.INVISIBLE);
		}

		return convertView;

	}

	private final class ViewHolder {
		ImageView img;
		TextView title;
		TextView Count;
		ImageView Mark;
		LinearLayout layout;
	}

}
