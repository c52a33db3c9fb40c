/*
 * Binds a list of group-buy deal models to rows of an Android list. Each row shows the deal's
 * name, its price, its original price struck through, its sold count, a flag image and a picture
 * fetched through ImageLoader. TuanLiebiaoMyNearestAdapter makes one instance for each inner list
 * of a shop row and hands it part of that shop's deal list. setDatas swaps in a new list and
 * refreshes. Inflated rows are reused through a ViewHolder kept as the view's tag.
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
import com.syririo.apptuan.model.SubTuanMyNearestModel;

import java.util.ArrayList;
import java.util.List;

public class TuanLiebiaoItemAdapter extends BaseAdapter{
	/**
	 * Starts as an empty list so getCount returns 0 when the constructor gets null; a non-null
	 * list passed in is used directly, not copied.
	 */
	private List<SubTuanMyNearestModel>datas=new ArrayList<SubTuanMyNearestModel>();
	
	private Context mContext;
	private LayoutInflater mInflater;
	
	private ImageLoader mImageLoader;
	
	public TuanLiebiaoItemAdapter(Context _context,List<SubTuanMyNearestModel>_datas){
		mInflater=LayoutInflater.from(_context);
		if(_datas!=null)
			datas=_datas;
		
		// Each adapter creates its own ImageLoader, which getImageLoader exposes to callers.
		mImageLoader=new ImageLoader(_context);
		mContext = _context;
	}
	public ImageLoader getImageLoader(){
		return mImageLoader;
	}
	public void setDatas(List<SubTuanMyNearestModel>_datas){
		// A null list is ignored: the previous data stays and no refresh is sent.
		if(_datas!=null){
			datas=_datas;
			notifyDataSetChanged();
		}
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
		// The row position doubles as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder;
		// Child views are looked up only when a new row is inflated; the holder is stored as the
		// tag so recycled rows skip findViewById.
		if(convertView==null){
			convertView=mInflater.inflate(R.layout.tuanliebiaoitemadapter, parent,false);
			
			viewholder=new ViewHolder();
			viewholder.icon=(ImageView) convertView.findViewById(R.id.tuanliebiaoitemadapter_img);
			viewholder.free=(ImageView) convertView.findViewById(R.id.tuanliebiaoitemadapter_freeImg);
			viewholder._context=(TextView) convertView.findViewById(R.id.tuanliebiaoitemadapter_context);
			viewholder._jiage=(TextView) convertView.findViewById(R.id.tuanliebiaoitemadapter_jiage);
			viewholder._yuanjia=(TextView) convertView.findViewById(R.id.tuanliebiaoitemadapter_yuanjia);
			viewholder._sell=(TextView) convertView.findViewById(R.id.tuanliebiaoitemadapter_sell);
			
			convertView.setTag(viewholder);
		}else{
			viewholder=(ViewHolder) convertView.getTag();
		}
		
		viewholder._context.setText(datas.get(position).getShow_name());
		viewholder._jiage.setText("¥"+datas.get(position).getShop_price());
		viewholder._yuanjia.setText("¥"+datas.get(position).getMarket_price());
		viewholder._yuanjia.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		viewholder._sell.setText("已售"+datas.get(position).getBuy_count());
		
		// Only 0 and 1 change the flag; any other value leaves the visibility the recycled row
		// already had.
		if(datas.get(position).getNo_book()==0){
			viewholder.free.setVisibility(View.INVISIBLE);
		}else if(datas.get(position).getNo_book()==1){
			viewholder.free.setVisibility(View.VISIBLE);
		}
		
		// Reset to the placeholder before requesting the new URL, so a reused row starts from the
		// placeholder rather than the previous deal's picture.
		viewholder.icon.setImageResource(R.drawable.preloading_small);
		mImageLoader.DisplayImage(datas.get(position).getImg_url(), viewholder.icon, false);
		
		return convertView;
	}
	/**
	 * Holds one row's child views, created once for each inflated row.
	 */
	final class ViewHolder{
		//团购图像 团购上注明免费的标语
		ImageView icon,free;
		TextView _context,_jiage,_yuanjia,_sell;
	}
}
