/*
 * Binds a list of CouponModel items to coupon rows. Each row shows name, count, supplier, price, a
 * struck-through market price, a time line and a remotely loaded image. The list can be swapped
 * with setDatas. The type given at construction decides, for the whole adapter, which time field
 * and label the rows show.
 */
package com.syririo.apptuan.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.t0818.app.R;
import com.syririo.apptuan.cache.ImageLoader;
import com.syririo.apptuan.model.CouponModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Coupon list adapter. type picks which label goes in front of the end time.
 */
public class MyCouponAdapter extends BaseAdapter{

	private LayoutInflater mInflater;
	/**
	 * Starts empty so that a null list passed to the constructor still gives a count of zero
	 * instead of failing.
	 */
	private List<CouponModel> datas=new ArrayList<CouponModel>();
	private ImageLoader mImageLoader;
	private Context mContext;
	/**
	 * 1 shows the end time and 2 shows the use time; the value does not change after construction.
	 */
	private int type=1;

	public MyCouponAdapter(Context context,List<CouponModel> _datas,int type){
    	this.mInflater =LayoutInflater.from(context);
    	if(_datas!=null)datas=_datas;
    	mImageLoader = new ImageLoader(context);
    	mContext=context;
    	this.type=type;
    }
	
	/**
	 * Replaces the backing list reference itself and asks the view to redraw.
	 */
	public void setDatas(List<CouponModel> datas) {
		this.datas = datas;
		notifyDataSetChanged();
	}

	/**
	 * Exposes the adapter's own loader instance, the same one getView uses for every row.
	 */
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
		
        // Views are looked up once when a row is inflated and kept in the tag, so reused rows skip
        // the findViewById calls.
        if (convertView == null) { 
        	convertView = mInflater.inflate(R.layout.mycouponadapter, parent,  
                    false);  
            holder = new ViewHolder();  
            holder.icon = (ImageView) convertView.findViewById(R.id.mycouponadapter_img);
            holder.mycouponadapter_name = (TextView) convertView.findViewById(R.id.mycouponadapter_name); 
            holder.mycouponadapter_zhang = (TextView) convertView.findViewById(R.id.mycouponadapter_zhang);  
            holder.mycouponadapter_shangjia=(TextView)convertView.findViewById(R.id.mycouponadapter_shangjia);
            holder.mycouponadapter_jiage=(TextView)convertView.findViewById(R.id.mycouponadapter_jiage);
            holder.mycouponadapter_yuanjia=(TextView)convertView.findViewById(R.id.mycouponadapter_yuanjia);
            holder.mycouponadapter_time=(TextView)convertView.findViewById(R.id.mycouponadapter_time);
            convertView.setTag(holder);
        }else {
        	holder = (ViewHolder) convertView.getTag();  
        }
		CouponModel mCouponModel=datas.get(position);
		holder.mycouponadapter_name.setText(mCouponModel.getGoods_name());
		// The count is wrapped in parentheses with a suffix; for example, a count of 3 gives
		// "(3张)".
		holder.mycouponadapter_zhang.setText("("+mCouponModel.getGb_count()+"张)");
		holder.mycouponadapter_shangjia.setText(mCouponModel.getSupplier_name());
		holder.mycouponadapter_jiage.setText("¥"+mCouponModel.getShop_price());
		holder.mycouponadapter_yuanjia.setText(mCouponModel.getMarket_price()+"元");
		// Sets the paint flags on every bind so the market price is drawn with a line through it.
		holder.mycouponadapter_yuanjia.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); 
		if(type==1){
			holder.mycouponadapter_time.setText("有效时间"+mCouponModel.getEnd_time());
		}else if(type==2){
			holder.mycouponadapter_time.setText("使用时间"+mCouponModel.getUse_time());
		}
		
		// Called on every bind so a recycled row's ImageView is pointed at the current item's
		// image URL.
		mImageLoader.DisplayImage(mCouponModel.getImg_url(), holder.icon, false);
		return convertView;
	}
	
	 final class ViewHolder {  
	        ImageView icon;
	        TextView mycouponadapter_name;
	        TextView mycouponadapter_zhang;
	        TextView mycouponadapter_shangjia;
	        TextView mycouponadapter_jiage;
	        TextView mycouponadapter_yuanjia;
	        TextView mycouponadapter_time;
	    }
}
