/*
 * Binds a list of NewDailyModel items to rows showing name, price, a struck-through market price,
 * an optional date header and an image. Whether the free badge and the date header appear depends
 * on each item's no_book and date_str values. Both are reapplied on every bind because rows are
 * recycled. setDatas swaps the whole list and redraws.
 */
package com.syririo.apptuan.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.t0818.app.R;
import com.syririo.apptuan.cache.ImageLoader;
import com.syririo.apptuan.model.NewDailyModel;

import java.util.ArrayList;
import java.util.List;

public class NewDailyAdapter extends BaseAdapter{

	private LayoutInflater mInflater;
	/**
	 * Empty by default, so a null list passed in gives zero rows rather than a failure in
	 * getCount.
	 */
	private List<NewDailyModel> datas=new ArrayList<NewDailyModel>();
	private ImageLoader mImageLoader;
	private Context mContext;
	
	public NewDailyAdapter(Context context,List<NewDailyModel> _datas){
    	this.mInflater =LayoutInflater.from(context);
    	if(_datas!=null)datas=_datas;
    	mImageLoader = new ImageLoader(context);
    	mContext=context;
    }
	
	/**
	 * Replaces the list reference and asks the view to rebind every visible row.
	 */
	public void setDatas(List<NewDailyModel> datas) {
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
		final int tempPostion=position;
		
        // The row's views are looked up once at inflation and kept in the tag for reuse.
        if (convertView == null) { 
        	convertView = mInflater.inflate(R.layout.newdailyadapter, parent,  
                    false);  
            holder = new ViewHolder();  
            holder.icon = (ImageView) convertView.findViewById(R.id.newdailyadapter_img);
            holder.free = (ImageView) convertView.findViewById(R.id.newdailyadapter_freeImg);
            holder.time = (TextView) convertView.findViewById(R.id.newdailyadapter_Text);  
            holder.name=(TextView)convertView.findViewById(R.id.newdailyadapter_name);
            holder._jiage=(TextView)convertView.findViewById(R.id.newdailyadapter_jiage);
            holder._yuanjia=(TextView)convertView.findViewById(R.id.newdailyadapter_yuanjia);
            holder.qukankan=(TextView)convertView.findViewById(R.id.newdailyadapter_kankan);
            holder.layout=(LinearLayout)convertView.findViewById(R.id.newdailyadapter_Layout);
            convertView.setTag(holder);
        }else {
        	holder = (ViewHolder) convertView.getTag();  
        }
        holder.name.setText(datas.get(tempPostion).getShow_name());
        holder._jiage.setText("¥"+datas.get(tempPostion).getShop_price());
        // The market price is followed by the text of the yuan string resource, then drawn struck
        // through by the next line.
        holder._yuanjia.setText(datas.get(tempPostion).getMarket_price()+mContext.getResources().getString(R.string.yuan));
        holder._yuanjia.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); 
        // A no_book of 0 hides the free badge and 1 shows it. INVISIBLE keeps the badge's space,
        // so the row layout does not shift.
        if(datas.get(tempPostion).getNo_book()==0){
        	holder.free.setVisibility(View.INVISIBLE);
        }else if(datas.get(tempPostion).getNo_book()==1){
        	holder.free.setVisibility(View.VISIBLE);
        }
        // A null or empty date string hides the whole date header with GONE, which removes its
        // space. Otherwise the header is shown again with that string, which a recycled row needs.
        if(datas.get(tempPostion).getDate_str()==null||datas.get(tempPostion).getDate_str().equals("")){
        	holder.layout.setVisibility(View.GONE);
        }else{
        	holder.layout.setVisibility(View.VISIBLE);
        	holder.time.setText(datas.get(tempPostion).getDate_str());
        }
        
		// Requested on every bind so a reused ImageView shows the current item's image.
		mImageLoader.DisplayImage(datas.get(tempPostion).getImg_url()
				, holder.icon, false);
		return convertView;
	}

	 final class ViewHolder {  
	        ImageView icon;
	        ImageView free;
	        LinearLayout layout;
	        TextView time;
	        TextView name;
	        TextView _jiage;
	        TextView _yuanjia;
	        TextView qukankan;
	    }
}
