/*
 * Lists bank cards, showing number, type and bank name in each row, and reports taps on a row's
 * delete button to an OnUserCardListener. The adapter itself is the click listener for every row's
 * button. Each button is tagged with its row's PlaceHolder, and the holder's index is refreshed on
 * every bind. A click therefore resolves to the card that row currently displays.
 */
package com.syririo.apptuan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.interfaces.OnUserCardListener;
import com.t0818.app.R;
import com.syririo.apptuan.model.CardModel;

import java.util.List;

public class BankListAdapter extends BaseAdapter implements View.OnClickListener,
		View.OnLongClickListener {
	private Context ctx;
	private List<CardModel> data;

	public BankListAdapter(Context ctx, List<CardModel> data,
			OnUserCardListener target) {
		this.ctx = ctx;
		this.data = data;
		this.target = target;
	}

	/**
	 * Receives the CardModel of a clicked row through OnEditCard.
	 */
	private OnUserCardListener target;
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int postion, View convertView, ViewGroup parent) {
		final PlaceHolder holder;

		if (convertView == null) {
			convertView = LayoutInflater.from(ctx).inflate(
					R.layout.listitem_bank, parent, false);

			holder = new PlaceHolder();
			holder.lblBankNo1 = (TextView) convertView
					.findViewById(R.id.lblBankNo1);
			holder.lblBankType1 = (TextView) convertView
					.findViewById(R.id.lblBankType1);
			holder.lblBankName = (TextView) convertView
					.findViewById(R.id.lblBankName);
			holder.btnDel = (TextView) convertView.findViewById(R.id.btnDel);
			// Registered once, when the row is inflated; recycled rows keep it, and the tagged
			// holder lets onClick find the row.
			holder.btnDel.setOnClickListener(this);
			holder.btnDel.setTag(holder);

			convertView.setTag(holder);
		} else {
			holder = (PlaceHolder) convertView.getTag();
		}

		// Must be updated on every bind, because recycled rows keep their holder and onClick reads
		// this index.
		holder.index = postion;

		final CardModel item = data.get(postion);
		holder.lblBankNo1.setVisibility(View.VISIBLE);
		holder.lblBankType1.setVisibility(View.VISIBLE);

		holder.lblBankNo1.setText(item.getCardNo());
		holder.lblBankType1.setText(item.getCardType());
		holder.lblBankName.setText(item.getBankName());
		return convertView;
	}

	@Override
	public void onClick(View v) {
		PlaceHolder holder = (PlaceHolder) v.getTag();

		CardModel item = data.get(holder.index);
		target.OnEditCard(item);
	}

	@Override
	public boolean onLongClick(View v) {
		// Finds the card the same way onClick does and returns false, so the long press is not
		// marked as consumed.
		PlaceHolder holder = (PlaceHolder) v.getTag();

		CardModel item = data.get(holder.index);
		target.OnEditCard(item);
		return false;
	}

	private final class PlaceHolder {
		Integer index;
		TextView lblBankNo1;
		TextView lblBankType1;
		TextView lblBankName;
		TextView btnDel;
	}

}
