/*
 * Binds a list of OrderModel items to order rows and wires each row's buttons to the next step for
 * that order. The status given at construction chooses, for the whole adapter, which of four
 * footer layouts is visible and which click actions it carries. Clicks start OrderPayActivity,
 * OrderInfoActivity or EvaluateDetailActivity with an id and an action string in the extras, or
 * hand the OrderModel over through the TuanApplication singleton. The cancel-order button calls
 * back into the hosting BaseMyOrderActivity. The context must therefore be an Activity.
 */
package com.syririo.apptuan.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.t0818.app.BaseMyOrderActivity;
import com.t0818.app.EvaluateDetailActivity;
import com.t0818.app.OrderInfoActivity;
import com.t0818.app.R;
import com.t0818.app.wxapi.OrderPayActivity;
import com.syririo.apptuan.app.TuanApplication;
import com.syririo.apptuan.cache.ImageLoader;
import com.syririo.apptuan.model.OrderModel;

import java.util.ArrayList;
import java.util.List;

public class OrderAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<OrderModel> datas = new ArrayList<OrderModel>();
	private ImageLoader mImageLoader;
	private Context mContext;
	/**
	 * Application singleton used to hand the chosen OrderModel to the review screen instead of
	 * putting it in the intent.
	 */
	private TuanApplication tuanApplication;
	/**
	 * Status for the whole list, from 1 to 5; 4 and 5 both use layout4. Any other value makes no
	 * footer changes and adds no listeners.
	 */
	private int satus;

	public OrderAdapter(Context context, List<OrderModel> _datas, int satus) {
		this.mInflater = LayoutInflater.from(context);
		if (_datas != null)
			datas = _datas;
		mImageLoader = new ImageLoader(context);
		mContext = context;
		this.satus = satus;
		tuanApplication = TuanApplication.getSingleton();
	}

	/**
	 * Click listeners read datas when clicked, so after a swap they look up their position in the
	 * new list.
	 */
	public void setDatas(List<OrderModel> datas) {
		this.datas = datas;
		notifyDataSetChanged();
	}

	public ImageLoader getImageLoader() {
		return mImageLoader;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Final copy of position so the anonymous click listeners below can capture it.
		final int tempPostion = position;

		// All row views are looked up once at inflation and cached in the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.orderadapter, parent,
					false);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView
					.findViewById(R.id.orderadapter_img);
			holder.free = (ImageView) convertView
					.findViewById(R.id.newdailyadapter_freeImg);
			holder.name = (TextView) convertView
					.findViewById(R.id.orderadapter_name);
			holder.layout1 = (LinearLayout) convertView
					.findViewById(R.id.orderadapter_Layout1);
			holder.layout1jiage = (TextView) convertView
					.findViewById(R.id.orderadapter_Layout1jiage);
			holder.layout1Text1 = (TextView) convertView
					.findViewById(R.id.orderadapter_Layout1Text1);
			holder.layout1Text2 = (TextView) convertView
					.findViewById(R.id.orderadapter_Layout1Text2);
			holder.layout2 = (LinearLayout) convertView
					.findViewById(R.id.orderadapter_Layout2);
			holder.Layout2jiage = (TextView) convertView
					.findViewById(R.id.orderadapter_Layout2jiage);
			holder.Layout2Text1 = (TextView) convertView
					.findViewById(R.id.orderadapter_Layout2Text1);
			holder.Layout2Text2 = (TextView) convertView
					.findViewById(R.id.orderadapter_Layout2Text2);
			holder.layout3 = (LinearLayout) convertView
					.findViewById(R.id.orderadapter_Layout3);
			holder.Layout3text = (TextView) convertView
					.findViewById(R.id.orderadapter_Layout3text);
			holder.layout4 = (LinearLayout) convertView
					.findViewById(R.id.orderadapter_Layout4);
			holder.layout4jiage = (TextView) convertView
					.findViewById(R.id.orderadapter_Layout4jiage);
			holder.Layout4text1 = (TextView) convertView
					.findViewById(R.id.orderadapter_Layout4text1);
			holder.Layout4text2 = (TextView) convertView
					.findViewById(R.id.orderadapter_Layout4text2);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.name.setText(datas.get(tempPostion).getGoods_name());

		// Each branch sets the visibility of all four footer layouts, so only the layout for this
		// status is shown.
		if (satus == 1) {
			holder.layout1.setVisibility(View.VISIBLE);
			holder.layout2.setVisibility(View.GONE);
			holder.layout3.setVisibility(View.GONE);
			holder.layout4.setVisibility(View.GONE);
			holder.layout1jiage.setText("¥"
					+ datas.get(tempPostion).getShop_price());
			// An is_clear of 0 hides the button that cancels the order; any other value shows it.
			if (datas.get(tempPostion).getIs_clear() == 0) {
				holder.layout1Text2.setVisibility(View.GONE);
			} else {
				holder.layout1Text2.setVisibility(View.VISIBLE);
			}
			// Listeners are set again on every bind, replacing those from the row's previous
			// position, so a recycled row acts on its current order.
			holder.layout1Text1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, OrderPayActivity.class);
					Bundle bundle = new Bundle();
					// The order id is turned into text with +"" and sent under the key "Order_id",
					// unlike the "id" key used by the other screens.
					bundle.putString("Order_id",
							datas.get(tempPostion).getId() + "");
					intent.putExtras(bundle);
					((Activity) mContext).startActivity(intent);
					((Activity) mContext).overridePendingTransition(
							R.anim.slide_left_in, R.anim.anim_stand);
				}
			});
			// Passes the list position, not the order id, so the host must resolve it against the
			// same list this adapter shows. A context that is not a BaseMyOrderActivity throws
			// ClassCastException here.
			holder.layout1Text2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					((BaseMyOrderActivity) mContext)
							.cancelOrder(tempPostion);
				}
			});
		} else if (satus == 2) {
			holder.layout1.setVisibility(View.GONE);
			holder.layout2.setVisibility(View.VISIBLE);
			holder.layout3.setVisibility(View.GONE);
			holder.layout4.setVisibility(View.GONE);
			holder.Layout2jiage.setText("¥"
					+ datas.get(tempPostion).getShop_price());
			// An is_refundable of 0 hides the refund-apply button.
			if (datas.get(tempPostion).getIs_refundable() == 0) {
				holder.Layout2Text1.setVisibility(View.GONE);
			} else {
				holder.Layout2Text1.setVisibility(View.VISIBLE);
			}
			// Opens the order info screen with the action "apply" and the order id as text.
			holder.Layout2Text1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, OrderInfoActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("action", "apply");
					bundle.putString("id",
							datas.get(tempPostion).getId() + "");
					intent.putExtras(bundle);
					mContext.startActivity(intent);
					((Activity) mContext).overridePendingTransition(
							R.anim.slide_left_in, R.anim.anim_stand);
				}
			});

			// Opens the same screen with the action "info".
			holder.Layout2Text2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, OrderInfoActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("action", "info");
					bundle.putString("id",
							datas.get(tempPostion).getId() + "");
					intent.putExtras(bundle);
					mContext.startActivity(intent);
					((Activity) mContext).overridePendingTransition(
							R.anim.slide_left_in, R.anim.anim_stand);
				}
			});
		} else if (satus == 3) {
			holder.layout1.setVisibility(View.GONE);
			holder.layout2.setVisibility(View.GONE);
			holder.layout3.setVisibility(View.VISIBLE);
			holder.layout4.setVisibility(View.GONE);

			// Started for a result with request code 100, so the host's onActivityResult receives
			// code 100 when this screen finishes.
			holder.Layout3text.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, OrderInfoActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("action", "cancel");
					bundle.putString("id",
							datas.get(tempPostion).getId() + "");
					intent.putExtras(bundle);
					((Activity) mContext).startActivityForResult(intent, 100);
					((Activity) mContext).overridePendingTransition(R.anim.slide_left_in, R.anim.anim_stand);
				}
			});
		// 评论
		} else if (satus == 4) {
			holder.layout1.setVisibility(View.GONE);
			holder.layout2.setVisibility(View.GONE);
			holder.layout3.setVisibility(View.GONE);
			holder.layout4.setVisibility(View.VISIBLE);
			holder.layout4jiage.setText("¥"
					+ datas.get(tempPostion).getShop_price());
			// The labels are set in code on every bind; status 5 reuses these views with a
			// different label and hides the second button.
			holder.Layout4text1.setText("评论");
			holder.Layout4text2.setText("退款");
			if (datas.get(tempPostion).getIs_refundable() == 0) {
				holder.Layout4text2.setVisibility(View.GONE);
			} else {
				holder.Layout4text2.setVisibility(View.VISIBLE);
			}
			holder.Layout4text1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The order must be stored in the singleton before the activity starts, since
					// only the action string goes into the extras.
					tuanApplication.setOrderModel(datas.get(tempPostion));
					Intent intent = new Intent(mContext, EvaluateDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("action", "add");
					intent.putExtras(bundle);
					((Activity) mContext).startActivityForResult(intent, 100);
					((Activity)mContext).overridePendingTransition(R.anim.slide_left_in, R.anim.anim_stand);
				}
			});
			// Opens the info screen with the action "cancel", as status 3 does, but with plain
			// startActivity, so no result comes back.
			holder.Layout4text2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, OrderInfoActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("action", "cancel");
					bundle.putString("id",
							datas.get(tempPostion).getId() + "");
					intent.putExtras(bundle);
					mContext.startActivity(intent);
					((Activity)mContext).overridePendingTransition(R.anim.slide_left_in, R.anim.anim_stand);
				}
			});
		// 已评论
		} else if (satus == 5) {
			holder.layout1.setVisibility(View.GONE);
			holder.layout2.setVisibility(View.GONE);
			holder.layout3.setVisibility(View.GONE);
			holder.layout4.setVisibility(View.VISIBLE);
			// Hidden for status 5 whatever the item's is_refundable value is.
			holder.Layout4text2.setVisibility(View.GONE);
			holder.layout4jiage.setText("¥"
					+ datas.get(tempPostion).getShop_price());
			holder.Layout4text1.setText("修改评论");
			holder.Layout4text1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					tuanApplication.setOrderModel(datas.get(tempPostion));
					Intent intent = new Intent(mContext,
							EvaluateDetailActivity.class);
					Bundle bundle = new Bundle();
					// The action "change" tells the review screen to edit; it is started without a
					// result, unlike the "add" case.
					bundle.putString("action", "change");
					intent.putExtras(bundle);
					((Activity) mContext).startActivity(intent);
					((Activity) mContext).overridePendingTransition(
							R.anim.slide_left_in, R.anim.anim_stand);
				}
			});
		}
		// Requested on every bind, whatever the status, so a reused ImageView shows the current
		// order's image.
		mImageLoader.DisplayImage(datas.get(tempPostion).getImg_url(),
				holder.icon, false);
		return convertView;
	}

	/**
	 * Holds the row views. The four LinearLayouts are the alternative footers that the status
	 * branches switch between.
	 */
	final class ViewHolder {
		ImageView icon;
		ImageView free;
		TextView name;
		// 待付款
		LinearLayout layout1;
		TextView layout1jiage;
		TextView layout1Text1;
		TextView layout1Text2;
		// 待消费
		LinearLayout layout2;
		TextView Layout2jiage;
		TextView Layout2Text1;
		TextView Layout2Text2;
		// 待退款
		LinearLayout layout3;
		TextView Layout3text;

		// 待评论
		LinearLayout layout4;
		TextView Layout4text1;
		TextView Layout4text2;
		TextView layout4jiage;
	}
}
