/*
 * Binds each Rate_listModel review to a row with user name, time, text and a star image. Rows are
 * reused through a ViewHolder kept in the row's tag, and the star image comes from the same
 * StarUtils mapping the rating header uses.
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
import com.syririo.apptuan.model.Rate_listModel;
import com.syririo.apptuan.utill.StarUtils;

import java.util.List;

public class Rate_listAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflate;
	private List<Rate_listModel> datas;
	public Rate_listAdapter(Context context, List<Rate_listModel> datas) {
		this.datas = datas;
		this.context = context;
		inflate = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {

		return this.datas.size();
	}
	@Override
	public Object getItem(int position) {
		return this.datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
		public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			// Inflated with a null parent, so layout params declared on the layout's root are not
			// applied and the list view attaches the row itself.
			convertView = inflate.inflate(R.layout.rate_listadapter, null);
			viewHolder = new ViewHolder();
			viewHolder.name = (TextView) convertView.findViewById(R.id.rate_listadapterName);
			viewHolder.time = (TextView) convertView.findViewById(R.id.rate_listadaptertime);
			viewHolder.content = (TextView) convertView.findViewById(R.id.rate_listadaptercontent);
			viewHolder.score = (ImageView) convertView.findViewById(R.id.rate_listadapterscore);
			convertView.setTag(viewHolder);
		} else {
			// A reused row already carries its holder, so only the text and image are rebound
			// below.
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.name.setText(datas.get(position).getUser_name());
		viewHolder.time.setText(datas.get(position).getRate_time());
		// Null or empty content is replaced by a fixed placeholder; the null test comes first, so
		// equals is never called on null.
		if (datas.get(position).getContent()==null||datas.get(position).getContent().equals("")) {
			viewHolder.content.setText("这家伙真懒，没有发表评论 。");
			}else{
				viewHolder.content.setText(datas.get(position).getContent());
			}
		// The per-review score goes through StarUtils.setDiscussStar, which returns the drawable
		// id for the row's star image.
		double score = datas.get(position).getScore();
		int resid = StarUtils.setDiscussStar(score);
		viewHolder.score.setImageResource(resid);
		return convertView;
	}

	private final class ViewHolder {
		TextView name;
		TextView time;
		TextView content;
		ImageView score;
	}

}
