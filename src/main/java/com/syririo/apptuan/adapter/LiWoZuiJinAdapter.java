/*
 * Supplies five fixed text rows, exactly one of which, chosen by index, is drawn as selected.
 * getView builds or reuses a row through ViewHolder, sets its label, then applies either the
 * selected or the normal background and mark visibility. setSelect changes the index and redraws.
 */
package com.syririo.apptuan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.t0818.app.R;

public class LiWoZuiJinAdapter extends BaseAdapter{

	private LayoutInflater mInflater;
	private Context mContext;
	/**
	 * Index of the highlighted row. It starts at 0, so the first entry is highlighted until
	 * setSelect is called, and a value outside 0 to 4 highlights nothing.
	 */
	private int select;
	private String[] data={"离我最近","评价最高","价格最低","销量最高","最新发布"};
	
	public LiWoZuiJinAdapter(Context context){
    	this.mInflater =LayoutInflater.from(context);
    	mContext=context;
    }
	
    /**
     * notifyDataSetChanged makes the list rebind every visible row, so the old row loses its
     * highlight and the new one gains it; for example, setSelect(2) marks the third entry.
     */
    public void setSelect(int _select) {
    	select = _select;
    	notifyDataSetChanged();
    }
	
	@Override
	public int getCount() {
		return data.length;
	}

	@Override
	public Object getItem(int position) {
		return data[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;  
	
        if (convertView == null) { 
        	convertView = mInflater.inflate(R.layout.liwozuijinadapter, parent,  
                    false);  
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.liwozuijinadapter_title); 
            holder.Layout=(LinearLayout)convertView.findViewById(R.id.liwozuijinadapter_Layout);
            holder.mark=(ImageView)convertView.findViewById(R.id.liwozuijinadapter_Mark);
            convertView.setTag(holder);
        }else {
        	holder = (ViewHolder) convertView.getTag();  
        }
        holder.title.setText(data[position]);
        // Both branches set the background and the mark, because a recycled row may still carry
        // the other state.
        if(select==position){
        	holder.Layout.setBackgroundResource(R.drawable.tuanliebiao_tab1_s2);
        	holder.mark.setVisibility(View.VISIBLE);
        }else{
        	holder.Layout.setBackgroundResource(R.drawable.tuanliebiao_tab1_n);
        	holder.mark.setVisibility(View.INVISIBLE);
        }
		return convertView;
	}
	 final class ViewHolder {  
	    	LinearLayout Layout;
	        TextView title;
	        ImageView mark;
    }

}
