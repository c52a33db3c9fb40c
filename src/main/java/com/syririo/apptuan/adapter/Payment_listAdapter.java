/*
 * Lists payment methods with a check mark on the selected row. The title comes from each
 * Payment_listModel, but the icon, description text and top or bottom item background come from
 * branches picked by substrings of the static ContextData.domain and by row position, so the model
 * list order must match what the matching branch assumes. The selected index lives in select;
 * setSelect changes it and redraws every row, and getSelect reads it back.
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
import com.syririo.apptuan.model.Payment_listModel;

import java.util.List;

public class Payment_listAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<Payment_listModel> datas;
	/**
	 * Selected row index. Starting at 100 matches no row of a short list, so with two rows both
	 * show the unchecked image until setSelect is called.
	 */
	private int select = 100;
	private Context mContext;
	public Payment_listAdapter(Context context, List<Payment_listModel> datas) {
		mInflater = LayoutInflater.from(context);
		this.datas = datas;
		mContext = context;
	}

	public int getSelect() {
		return select;
	}

	/**
	 * Redrawing is needed because the check image is set only in getView. The index is not
	 * range-checked, and a value outside 0 to getCount()-1 leaves every row unchecked.
	 */
	public void setSelect(int select) {
		this.select = select;
		notifyDataSetChanged();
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
		// Ids are positions, which is what select is compared against.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			// Inflated only when no recycled row is offered; the holder is then stored as the tag
			// and read back on reuse.
			convertView = mInflater.inflate(R.layout.payment_listadapter,
					parent, false);
			holder = new ViewHolder();
			holder.payment_listadapterImg = (ImageView) convertView
					.findViewById(R.id.payment_listadapterImg);
			holder.payment_listadapterTitle = (TextView) convertView
					.findViewById(R.id.payment_listadapterTitle);
			holder.payment_listadapterCount = (TextView) convertView
					.findViewById(R.id.payment_listadapterCount);
			holder.payment_listadapterCheck = (ImageView) convertView
					.findViewById(R.id.payment_listadapterCheck);
			holder.payment_listadapterLayout = (LinearLayout) convertView
					.findViewById(R.id.payment_listadapterLayout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The title is the only value taken from the model; the icon, description and background
		// below are chosen from the domain and the position.
		holder.payment_listadapterTitle.setText(datas.get(position).getName());
		// Payment options differ per deployment site
		if (ContextData.domain.contains("test.0750tuan")) {
			// Position 0 gets the top item background and position 1 the bottom one, so this
			// branch expects exactly these two rows in this order.
			if (position == 0) {
					holder.payment_listadapterLayout.setBackgroundResource(R.drawable.ic_more_item_top_default);
					// 支付宝
	    			holder.payment_listadapterImg.setImageResource(R.drawable.submitorder_pay_zhifubao);
	    			holder.payment_listadapterCount.setText("支付宝，储蓄卡以及信用卡用户支付");
			 } else if (position == 1) {
		    		// 微信
		    			holder.payment_listadapterLayout.setBackgroundResource(R.drawable.ic_more_item_bottom_default);
		    			holder.payment_listadapterImg.setImageResource(R.drawable.submitorder_pay_weixin);
		    			holder.payment_listadapterCount.setText("微信客户端支付");
		    	}
		}else  if (ContextData.domain.contains("0477")) {
			if (position == 0) {
				holder.payment_listadapterLayout.setBackgroundResource(R.drawable.ic_more_item_top_default);
				// 支付宝
    			holder.payment_listadapterImg.setImageResource(R.drawable.submitorder_pay_zhifubao);
    			holder.payment_listadapterCount.setText("支付宝，储蓄卡以及信用卡用户支付");
		} else if (position == 1) {
    			holder.payment_listadapterLayout.setBackgroundResource(R.drawable.ic_more_item_bottom_default);
    			holder.payment_listadapterImg.setImageResource(R.drawable.submitorder_pay_zhifubaoweb);
    			holder.payment_listadapterCount.setText("支持储蓄卡、信用卡支付");
    	}
		} else if (ContextData.domain.contains("0818tuangou")) {
			if (position == 0) {
				holder.payment_listadapterLayout.setBackgroundResource(R.drawable.ic_more_item_top_default);
				// 支付宝
    			holder.payment_listadapterImg.setImageResource(R.drawable.submitorder_pay_zhifubao);
    			holder.payment_listadapterCount.setText("支持支付宝,储蓄卡以及信用卡支付");
			} else if (position == 1) {
		    		// 微信
		    			holder.payment_listadapterLayout.setBackgroundResource(R.drawable.ic_more_item_bottom_default);

		    			holder.payment_listadapterImg.setImageResource(R.drawable.submitorder_pay_weixin);
		    			holder.payment_listadapterCount.setText("推荐已安装微信的用户使用 ");
		    	}
		} else if (ContextData.domain.contains("51")) {
			if (position == 0) {
				holder.payment_listadapterLayout.setBackgroundResource(R.drawable.ic_more_item_top_default);
				holder.payment_listadapterImg.setImageResource(R.drawable.submitorder_pay_zhifubao);
    			holder.payment_listadapterCount.setText("推荐安装支付宝客户端的用户使用");
			} else if (position == 1) {
				   // 微信
					holder.payment_listadapterLayout.setBackgroundResource(R.drawable.ic_more_item_bottom_default);
					holder.payment_listadapterImg.setImageResource(R.drawable.submitorder_pay_weixin);
					holder.payment_listadapterCount.setText("微信客户端支付");
			}
		} else if (ContextData.domain.contains("tongren")) {
			// Only position 0 is configured, and it takes the bottom item background instead of
			// the top one the other branches give the first row.
			if (position == 0) {
    			holder.payment_listadapterLayout.setBackgroundResource(R.drawable.ic_more_item_bottom_default);
				holder.payment_listadapterImg.setImageResource(R.drawable.submitorder_pay_zhifubaoweb);
    			holder.payment_listadapterCount.setText("支持储蓄卡、信用卡支付");
			} 
		} else if (ContextData.domain.contains("njtctg")) {
			// Single-row branch: position 0 gets the icon, text and top background, and other
			// positions get only the title and check mark.
			if (position == 0) {
				holder.payment_listadapterLayout.setBackgroundResource(R.drawable.ic_more_item_top_default);
				holder.payment_listadapterImg.setImageResource(R.drawable.submitorder_pay_zhifubao);
    			holder.payment_listadapterCount.setText("推荐安装支付宝客户端的用户使用");
			} 
		} else if (ContextData.domain.contains("qufu")) {
			// Row 0 uses the submitorder_pay_tenpay icon and row 1 the submitorder_pay_zhifubaoweb
			// icon, so the model list must list methods in that order.
			if (position == 0) {
    			holder.payment_listadapterLayout.setBackgroundResource(R.drawable.ic_more_item_top_default);
				// 腾讯财富通
    			holder.payment_listadapterImg.setImageResource(R.drawable.submitorder_pay_tenpay);
    			holder.payment_listadapterCount.setText("支持储蓄卡、信用卡支付");
			} else if (position == 1) {
				// 支付宝
    			holder.payment_listadapterLayout.setBackgroundResource(R.drawable.ic_more_item_bottom_default);
    			holder.payment_listadapterImg.setImageResource(R.drawable.submitorder_pay_zhifubaoweb);
    			holder.payment_listadapterCount.setText("推荐安装支付宝客户端的用户使用");
    	}
		} else if (ContextData.domain.contains("ntuan")) {
			if (position == 0) {
				holder.payment_listadapterLayout.setBackgroundResource(R.drawable.ic_more_item_top_default);
				// 腾讯财富通
    			holder.payment_listadapterImg.setImageResource(R.drawable.submitorder_pay_tenpay);
    			holder.payment_listadapterCount.setText("支持储蓄卡、信用卡支付");
			} else if (position == 1) {
				// 支付宝
    			holder.payment_listadapterLayout.setBackgroundResource(R.drawable.ic_more_item_bottom_default);
    			holder.payment_listadapterImg.setImageResource(R.drawable.submitorder_pay_zhifubaoweb);
    			holder.payment_listadapterCount.setText("推荐安装支付宝客户端的用户使用");
    		}
		} else if (ContextData.domain.contains("0996")) {
			if (position == 0) {
				holder.payment_listadapterLayout.setBackgroundResource(R.drawable.ic_more_item_top_default);
				// 支付宝
    			holder.payment_listadapterImg.setImageResource(R.drawable.submitorder_pay_zhifubao);
    			holder.payment_listadapterCount.setText("支付宝，储蓄卡以及信用卡用户支付");
			}
			// A separate if instead of else-if; position cannot be both 0 and 1, so the outcome is
			// the same.
			if (position == 1) {
				// 微信
				holder.payment_listadapterLayout.setBackgroundResource(R.drawable.ic_more_item_bottom_default);
				holder.payment_listadapterImg.setImageResource(R.drawable.submitorder_pay_weixin);
				holder.payment_listadapterCount.setText("微信支付");
			}
		}
		// Both cases set an image on every bind, so a recycled row never keeps another row's check
		// mark.
		if (select == position) {
			holder.payment_listadapterCheck
					.setImageResource(R.drawable.submitorder_check);
		} else {
			holder.payment_listadapterCheck
					.setImageResource(R.drawable.submitorder_uncheck);
		}
		return convertView;
	}

	final class ViewHolder {
		ImageView payment_listadapterImg;
		TextView payment_listadapterTitle;
		TextView payment_listadapterCount;
		ImageView payment_listadapterCheck;
		LinearLayout payment_listadapterLayout;
	}

}
