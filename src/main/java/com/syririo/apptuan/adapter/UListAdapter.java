/*
 * Binds UList_Item entries to favourite-list rows showing shop name, favourite count, event title,
 * category with region, and a logo fetched through ImageLoader. The adapter itself listens for
 * clicks on every row's add button. Each bind stores the row position as that button's tag.
 * onClick passes the tag to the OnAddToBankListener given at construction, so the callback learns
 * which item was tapped.
 */
package com.syririo.apptuan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.interfaces.OnAddToBankListener;
import com.t0818.app.R;
import com.syririo.apptuan.cache.ImageLoader;
import com.syririo.apptuan.model.UList_Item;

import java.util.List;

/**
 * 收藏列表的adapter
 */
public class UListAdapter extends BaseAdapter implements View.OnClickListener {

	private LayoutInflater inflate;
	private Context context;
	/**
	 * Used as given, so it must be non-null; getCount and getView read it directly.
	 */
	private List<UList_Item> data;
	/**
	 * May be null, in which case button clicks do nothing.
	 */
	private OnAddToBankListener target;
	private ImageLoader loader;

	/**
	 * 适配器构造函数
	 * 
	 * @param ctx
	 *            运行环境
	 * @param src
	 *            适配器载入的数据
	 * @param t
	 *            指定添加到收藏按钮的回调对象必须实现了OnAddToBankListener
	 */
	public UListAdapter(Context ctx, List<UList_Item> src,
			OnAddToBankListener t) {
		context = ctx;
		inflate = LayoutInflater.from(context);
		data = src;
		loader = new ImageLoader(ctx);
		target = t;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// 声明这个itemView的占位对象
		PlaceHolder ph;
		// The click listener is attached once per inflated button; recycled rows keep it.
		if (convertView == null) {
			// 填补这个占位
			convertView = inflate.inflate(R.layout.u_list_item, parent, false);
			ph = new PlaceHolder();
			// 初始化占位对象中的控件指针
			ph.lblName = (TextView) convertView
					.findViewById(R.id.item_ulist_name);
			ph.lblPrice = (TextView) convertView
					.findViewById(R.id.item_ulist_price);
			ph.lblMan = (TextView) convertView
					.findViewById(R.id.item_ulist_man);
			ph.lblTip = (TextView) convertView.findViewById(R.id.item_ulist_tip);
			ph.imgLogo = (ImageView) convertView
					.findViewById(R.id.item_ulist_logo);
			ph.btnAdd = (TextView) convertView
					.findViewById(R.id.item_ulist_addtobank);
			ph.btnAdd.setOnClickListener(this);
			ph.btnAdd.setTag(new Integer(position));

			convertView.setTag(ph);
		} else {
			ph = (PlaceHolder) convertView.getTag();
		}
		// 取得数据
		UList_Item item = data.get(position);
		// 赋值
		ph.lblName.setText(item.getShop_name());
		// String.valueOf turns the count into text before it is shown.
		ph.lblMan.setText(new StringBuilder(String.valueOf(item.getFav_num()))
				.toString());
		ph.lblPrice.setText(item.getEvent_title());
		// Category and region are joined by two spaces; a null in either shows up as "null".
		ph.lblTip.setText(new StringBuilder(String.valueOf(item.getCate_name()))
				.append("  ").append(item.getRegion_name()).toString());

		// Reset on every bind so a recycled button carries the position it now shows; onClick
		// hands this Integer to the listener.
		ph.btnAdd.setTag(new Integer(position));
		// An isStart of 1 gives the "收藏商家" label and any other value gives "即将上线"; the click still
		// reaches the listener in both cases.
		if (item.getIsStart() == 1)
			ph.btnAdd.setText("收藏商家");
		else
			ph.btnAdd.setText("即将上线");

		// Reset to the no-picture image first so a reused row does not start from the previous
		// item's logo.
		ph.imgLogo.setImageResource(R.drawable.uge_nopic);
		loader.DisplayImage(item.getImg(), ph.imgLogo, false);

		return convertView;
	}

	/**
	 * 占位
	 */
	private final class PlaceHolder {
		TextView lblName;
		TextView lblPrice;
		TextView lblMan;
		TextView lblTip;
		ImageView imgLogo;
		TextView btnAdd;
	}

	/**
	 * Passes the button's Integer position tag on to the listener, or ignores the click when no
	 * listener was given.
	 */
	@Override
	public void onClick(View v) {
		// 点击过来后调用回到对象
		if (target != null)
			target.OnAddToBank(v.getTag());
	}
}
