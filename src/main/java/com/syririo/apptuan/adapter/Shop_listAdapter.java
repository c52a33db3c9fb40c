/*
 * Binds a list of Shop_listModel records into rows that show a name, an address, a distance label
 * and a phone icon. getView inflates the shop_listadapter layout only for rows that have no
 * recycled view, and stores the four child views in a ViewHolder set as the row's tag, so later
 * binds skip findViewById. Tapping the icon passes that row's phone string and the adapter's
 * context to TelManager.dial.
 */
package com.syririo.apptuan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.t0818.app.R;
import com.syririo.apptuan.manage.TelManager;
import com.syririo.apptuan.model.Shop_listModel;

import java.util.List;

public class Shop_listAdapter extends BaseAdapter {
	private List<Shop_listModel> datas;
	private LayoutInflater inflate;
	private Context context;
	private int positionTem;

	public Shop_listAdapter(Context context, List<Shop_listModel> datas) {
		this.datas = datas;
		this.context = context;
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

	/**
	 * A new row is inflated with no parent, while a recycled row reuses the holder kept in its
	 * tag.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;
		this.positionTem = position;
		if (convertView == null) {
			convertView = inflate.inflate(R.layout.shop_listadapter, null);
			viewHolder = new ViewHolder();
			viewHolder.name = (TextView) convertView
					.findViewById(R.id.shop_listadapterTitle);
			viewHolder.address = (TextView) convertView
					.findViewById(R.id.shop_listadapteraddress);
			viewHolder.distance = (TextView) convertView
					.findViewById(R.id.shop_listadapterdistance);
			viewHolder.tel = (ImageView) convertView
					.findViewById(R.id.shop_listadaptertel);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();

		}
		viewHolder.name.setText(datas.get(position).getName());
		viewHolder.address.setText(datas.get(position).getAddress());
		// Wraps the value as "<" plus value plus "km", so a distance of 1.5 reads "<1.5km".
		viewHolder.distance
				.setText("<" + datas.get(position).getDistance() + "km");
		// A new listener is set on every bind and captures the final position, so a recycled row
		// dials the number of the row it now shows; the number is read at tap time, not at bind
		// time.
		viewHolder.tel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String number = datas.get(position).getTel();
				TelManager.dial(number,context);
			}
		});
		return convertView;
	}

	private final class ViewHolder {
		TextView name;
		TextView address;
		TextView distance;
		ImageView tel;
	}
}
