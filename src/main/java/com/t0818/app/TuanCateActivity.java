/*
 * Shows the group-buy categories as titled sections, each with a grid of subcategories, and opens
 * the listing screen for a tapped subcategory. onCreate starts a looping loading animation and a
 * worker that fills cateDatas from the network and then posts MSG_TUAN_CATE. The handler hides the
 * animation and builds the sections on the UI thread. If no categories arrive, the animation keeps
 * running and nothing is built.
 */
package com.t0818.app;
import com.syririo.apptuan.manage.ContextData;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syririo.apptuan.adapter.TuanCateAdapter;
import com.syririo.apptuan.manage.NetworkManage;
import com.syririo.apptuan.model.SubTuanCateModel;
import com.syririo.apptuan.model.TuanCateModel;

import java.util.ArrayList;
import java.util.List;

public class TuanCateActivity extends Activity {
	private ImageView back;
    private NetworkManage networkManage;
    private List<TuanCateModel> cateDatas;
    /**
     * bodyLayout receives one inflated section per category; loading is the overlay that holds the
     * animated image.
     */
    private LinearLayout bodyLayout,loading;
    private ImageView loading_imageView;
    private AnimationDrawable animationDrawable;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_tuancate);
		initview();
		initListener();
		// The list is created before the worker starts, because the worker fills this same
		// instance that the handler later reads.
		cateDatas = new ArrayList<TuanCateModel>();
		networkManage = NetworkManage.getInstance();
		Thread caterun = new Thread(new Runnable() {
     	   
     	   @Override
     	   public void run() {
     		  // getTuanCate is called statically and appends into cateDatas; the message is sent
     		  // whether or not anything was added.
     		  NetworkManage.getTuanCate(cateDatas,ContextData.LINK_TUAN_CATE);
     		  handler.sendEmptyMessage(ContextData.MSG_TUAN_CATE);
     	   }
        });
     caterun.start();
	}

	private void initview() {
		back = (ImageView) this.findViewById(R.id.activity_tuancateback);
		bodyLayout = (LinearLayout) this.findViewById(R.id.activity_tuancateLayout);
		loading = (LinearLayout) this.findViewById(R.id.activity_tuancateloadinglayout);
		this.loading_imageView = (ImageView) loading.findViewById(R.id.loading_imageView);
		this.loading.setVisibility(View.VISIBLE);
		// The animation is set as the background and started here, so it runs from the first frame
		// until the handler hides the overlay.
		loading_imageView.setBackgroundResource(R.anim.loading);
		animationDrawable = (AnimationDrawable) loading_imageView.getBackground();   
    	animationDrawable.start();
	}
	private void initListener() {
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				TuanCateActivity.this.finish();
				TuanCateActivity.this.overridePendingTransition(R.anim.anim_stand, R.anim.slide_right_out);
			}
		});
	}
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ContextData.MSG_TUAN_CATE:
				

				// Sections are built only when at least one category arrived, so a failed or empty
				// fetch leaves the overlay visible with no retry.
				if (null != cateDatas&&cateDatas.size()>0) {
					if (loading.getVisibility()==View.VISIBLE) {
		        		loading.setVisibility(View.GONE);
					}
					buildbody();
				}

				break;

			default:
				break;
			}

		}

	};
	private void buildbody()
	{
		LayoutInflater mInflater = LayoutInflater.from(this);
		
		for (int i = 0; i < cateDatas.size(); i++) {
			
			TuanCateModel tuanCateModel =cateDatas.get(i);
			
			List<SubTuanCateModel> sub = tuanCateModel.getSub();
            // A category without a sub list gets no section at all.
            if (sub!=null) {
	
			 View view = mInflater.inflate(R.layout.tuancate_item, null);
			 TextView title = (TextView)view.findViewById(R.id.tuancate_itemTitle);
			 ImageView img = (ImageView)view.findViewById(R.id.tuancate_itemImg);
			 GridView gridView = (GridView)view.findViewById(R.id.tuancate_itemgridView);
             title.setText(tuanCateModel.getName());
             // Icons are chosen by position: indexes 1 to 5 get fixed images, while index 0 and
             // anything past 5 keep whatever the layout gives.
             if (i==1) {
				img.setImageResource(R.drawable.shop_img_food);
			}else if (i==2) {
				img.setImageResource(R.drawable.shop_img_trall);
			}else if (i==3) {
				img.setImageResource(R.drawable.shop_img_service);
			}else if (i==4) {
				img.setImageResource(R.drawable.shop_img_yule);
			}else if (i==5) {
				img.setImageResource(R.drawable.shop_img_shangping);
			}
             
             TuanCateAdapter tuanCateAdapter = new TuanCateAdapter(TuanCateActivity.this, sub);
      		gridView.setAdapter(tuanCateAdapter);
      		// A transparent selector removes the grid's default press highlight.
      		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
      		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      			@Override
      			public void onItemClick(AdapterView<?> parent, View arg1,
      					int position, long arg3) {
      				// The tapped subcategory's path and name go to the listing screen, and this
      				// screen then finishes, so going back skips it.
      				SubTuanCateModel model =(SubTuanCateModel) parent.getItemAtPosition(position);
      				Intent intent = new Intent(TuanCateActivity.this,TuanLiebiaoActivity.class);
      				Bundle bundle=new Bundle();
                    bundle.putString("Tuan_path", model.getPath());
                    bundle.putString("Tuan_name", model.getName());
                    intent.putExtras(bundle);
      				startActivity(intent);
      				finish();
      			}
      		});
      		bodyLayout.addView(view);	
              }
		}
	}
}
