/*
 * Shows a rating screen as a two-row list: row 0 is a summary header built from a RateSummary, and
 * row 1 holds a nested ListView filled by Rate_listAdapter with the single reviews. The
 * constructor expects datas to hold the RateSummary at index 0 and the review list at index 1.
 * Each getView call inflates its row fresh, and binding row 1 creates the nested adapter that
 * setRate_listData later notifies.
 */
package com.syririo.apptuan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.t0818.app.R;
import com.syririo.apptuan.model.RateSummary;
import com.syririo.apptuan.model.Rate_listModel;
import com.syririo.apptuan.utill.StarUtils;

import java.util.List;

public class RateAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<Object> datas;
	private Context context;
	private List<Rate_listModel> rate_listData;
	private RateSummary rateSummary;

	/**
	 * Both casts throw ClassCastException if the entries are in the other order, and a list with
	 * fewer than two entries throws IndexOutOfBoundsException. The list cast is unchecked, so
	 * element types are checked only when reviews are read.
	 */
	public RateAdapter(Context context, List<Object> datas) {
		this.datas = datas;
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		this.rateSummary = (RateSummary) datas.get(0);
		this.rate_listData = (List<Rate_listModel>) datas.get(1);
	}

	/**
	 * Assigned only when row 1 is bound, so it stays null until that row has been drawn.
	 */
	private Rate_listAdapter rate_listAdapter;

	public List<Rate_listModel> getRate_listData() {
		return rate_listData;
	}

	/**
	 * Call only after row 1 has been bound, because rate_listAdapter is dereferenced. The outer
	 * notify rebinds row 1, which builds a new Rate_listAdapter around the list just stored.
	 */
	public void setRate_listData(List<Rate_listModel> rate_listData) {
		this.rate_listData = rate_listData;
		rate_listAdapter.notifyDataSetChanged();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// datas is the two-entry list from the constructor, so the outer list has one row per
		// entry: header and reviews.
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is not reused: each position inflates its own layout, because the header and
		// the review list use different layouts.
		if (position == 0) {
			convertView = mInflater.inflate(R.layout.rateadapter_header, parent,
					false);

			TextView rateadapter_headerfen = (TextView) convertView
					.findViewById(R.id.rateadapter_headerfen);

			TextView rateadapter_headercount = (TextView) convertView
					.findViewById(R.id.rateadapter_headercount);
			TextView rateadapter_headerCount1 = (TextView) convertView
					.findViewById(R.id.rateadapter_headerCount1);
			TextView rateadapter_headerCount2 = (TextView) convertView
					.findViewById(R.id.rateadapter_headerCount2);
			TextView rateadapter_headerCount3 = (TextView) convertView
					.findViewById(R.id.rateadapter_headerCount3);
			TextView rateadapter_headerCount4 = (TextView) convertView
					.findViewById(R.id.rateadapter_headerCount4);
			TextView rateadapter_headerCount5 = (TextView) convertView
					.findViewById(R.id.rateadapter_headerCount5);

			ProgressBar rateadapter_headerprogressBar1 = (ProgressBar) convertView
					.findViewById(R.id.rateadapter_headerprogressBar1);
			ProgressBar rateadapter_headerprogressBar2 = (ProgressBar) convertView
					.findViewById(R.id.rateadapter_headerprogressBar2);

			ProgressBar rateadapter_headerprogressBar3 = (ProgressBar) convertView
					.findViewById(R.id.rateadapter_headerprogressBar3);

			ProgressBar rateadapter_headerprogressBar4 = (ProgressBar) convertView
					.findViewById(R.id.rateadapter_headerprogressBar4);

			ProgressBar rateadapter_headerprogressBar5 = (ProgressBar) convertView
					.findViewById(R.id.rateadapter_headerprogressBar5);

			ImageView rateadapter_headertextView = (ImageView) convertView
					.findViewById(R.id.rateadapter_headertextView);

			rateadapter_headercount.setText(rateSummary.getRating_count() + "人评价");

			rateadapter_headerfen.setText(rateSummary.getRating() + "");

			// View ids run opposite to star values: Count1 shows the five-star count and Count5
			// the one-star count, and the progress bars below follow the same order.
			rateadapter_headerCount1.setText(rateSummary.getRating_5_count()
					+ "");
			rateadapter_headerCount2.setText(rateSummary.getRating_4_count()
					+ "");
			rateadapter_headerCount3.setText(rateSummary.getRating_3_count()
					+ "");
			rateadapter_headerCount4.setText(rateSummary.getRating_2_count()
					+ "");
			rateadapter_headerCount5.setText(rateSummary.getRating_1_count()
					+ "");

			// StarUtils.setDiscussStar turns the average rating into the drawable id used for the
			// header's star image.
			double rating = rateSummary.getRating();
			int resid = StarUtils.setDiscussStar(rating);
			rateadapter_headertextView.setImageResource(resid);

			// Integer percentage with the multiply first: 3 five-star ratings out of 8 gives
			// 3*100/8 = 37. Dividing first would give 0. With no ratings the bars stay empty.
			if (rateSummary.getRating_count() > 0) {
				rateadapter_headerprogressBar1.setProgress(rateSummary
						.getRating_5_count() * 100 / rateSummary.getRating_count());
				rateadapter_headerprogressBar2.setProgress(rateSummary
						.getRating_4_count() * 100 / rateSummary.getRating_count());
				rateadapter_headerprogressBar3.setProgress(rateSummary
						.getRating_3_count() * 100 / rateSummary.getRating_count());
				rateadapter_headerprogressBar4.setProgress(rateSummary
						.getRating_2_count() * 100 / rateSummary.getRating_count());
				rateadapter_headerprogressBar5.setProgress(rateSummary
						.getRating_1_count() * 100 / rateSummary.getRating_count());
			}
		} else if (position == 1) {

			convertView = mInflater.inflate(R.layout.rateadapter_list, parent,
					false);
			ListView mListView = (ListView) convertView
					.findViewById(R.id.rateadapter_listListView);
			// A new inner adapter is created on every bind of row 1 and kept in the field so
			// setRate_listData can reach it.
			rate_listAdapter = new Rate_listAdapter(context, rate_listData);
			mListView.setAdapter(rate_listAdapter);
			rate_listAdapter.notifyDataSetChanged();
		}
		return convertView;
	}
}
