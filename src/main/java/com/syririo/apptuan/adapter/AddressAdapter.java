/*
 * Binds a list of AddressModel entries to rows that show recipient, region, street address, zip
 * and phone, each with edit and delete actions. Rows are inflated once and then recycled through a
 * ViewHolder kept in the view tag. Edit opens AddChangeAddressActivity with the entry's id, while
 * delete hands the row position back to the owning AddressListActivity.
 */
package com.syririo.apptuan.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.t0818.app.AddChangeAddressActivity;
import com.t0818.app.AddressListActivity;
import com.t0818.app.R;
import com.syririo.apptuan.model.AddressModel;

import java.net.URLDecoder;
import java.util.List;

public class AddressAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	/**
	 * Held by reference rather than copied, so changes the activity makes to this list appear
	 * after notifyDataSetChanged; getCount reads its size, so it must not be null.
	 */
	private List<AddressModel> datas;
	/**
	 * Needs the concrete activity type because the delete listener calls its delete(int) method,
	 * and edit uses it to start the next screen.
	 */
	private AddressListActivity activity;
	URLDecoder urlDecoder;

	public AddressAdapter(AddressListActivity _activity,
			List<AddressModel> _datas) {

		mInflater = LayoutInflater.from(_activity);
		this.datas = _datas;
		activity = _activity;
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
		// The position doubles as the id, so ids do not stay stable when the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.addressadapter, parent,
					false);
			holder = new ViewHolder();
			holder.name = (TextView) convertView
					.findViewById(R.id.addressadapterName);
			holder.shenshi = (TextView) convertView
					.findViewById(R.id.addressadapterShenshi);
			holder.address = (TextView) convertView
					.findViewById(R.id.addressadapteraddres);
			holder.zi = (TextView) convertView
					.findViewById(R.id.addressadapteryoubian);
			holder.phone = (TextView) convertView
					.findViewById(R.id.addressadapterPhone);
			holder.change = (TextView) convertView
					.findViewById(R.id.addressadapterchanger);
			holder.delete = (TextView) convertView
					.findViewById(R.id.addressadapterdelect);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText("名字:" + datas.get(position).getConsignee());
		// The second and third region names are joined with no separator between them.
		holder.shenshi.setText("省市" + datas.get(position).getRegion_lv2_name()
				+ datas.get(position).getRegion_lv3_name());
		holder.address.setText("地址:" + datas.get(position).getAddress());
		holder.zi.setText("邮编:" + datas.get(position).getZip());
		holder.phone.setText("电话:" + datas.get(position).getMobile_phone());

		// Listeners are set on every bind so that a recycled row's buttons act on the position the
		// row now shows, not the one it was created for.
		holder.change.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity,
						AddChangeAddressActivity.class);
				Bundle bundle = new Bundle();
				// The id becomes a string by appending an empty string, and the type extra tells
				// the next screen to edit an existing entry.
				bundle.putString("Address_id",
						datas.get(position).getId() + "");
				bundle.putString("Address_type", "Address_type_change");
				intent.putExtras(bundle);
				activity.startActivity(intent);
				activity.overridePendingTransition(R.anim.slide_left_in,
						R.anim.anim_stand);
			}
		});
		holder.delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the position is passed; the activity handles removal and any refresh.
				activity.delete(position);
			}
		});

		return convertView;
	}

	final class ViewHolder {
		TextView name, shenshi, address, phone, zi, change, delete;
	}
}
