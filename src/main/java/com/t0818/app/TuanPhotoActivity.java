/*
 * Shows the photo set held by the app singleton in a swipeable gallery. On each page change it
 * fills a caption area with that photo's title, its position and its description. The URL list
 * given to the pager is built in the same order as photoData, so one pager position indexes both
 * lists.
 */
package com.t0818.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.syririo.apptuan.adapter.TuanDetailPhotoModel;
import com.syririo.apptuan.app.TuanApplication;

import java.util.ArrayList;
import java.util.List;

import ru.truba.touchgallery.GalleryWidget.BasePagerAdapter;
import ru.truba.touchgallery.GalleryWidget.GalleryViewPager;
import ru.truba.touchgallery.GalleryWidget.UrlPagerAdapter;

public class TuanPhotoActivity extends Activity {
    private TuanApplication tuanApplication;
    private ImageView back;
    private List<TuanDetailPhotoModel> photoData;
    private GalleryViewPager mViewPager;
    private TextView tuanphototitle,tuanphotoindex,tuanphotocontext;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_tuanphoto);
		tuanApplication = TuanApplication.getSingleton();
		// photoData is read once from TuanApplication and used unchanged for both the URL list and
		// the captions.
		photoData =tuanApplication.getPhotoData();
		back = (ImageView)findViewById(R.id.tuanphotoBack);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				TuanPhotoActivity.this.finish();
				TuanPhotoActivity.this.overridePendingTransition(R.anim.anim_stand, R.anim.slide_right_out);
			}
		});
		tuanphototitle = (TextView)findViewById(R.id.tuanphototitle);
		tuanphotoindex = (TextView)findViewById(R.id.tuanphotoindex);
		tuanphotocontext = (TextView)findViewById(R.id.tuanphotocontext);
		final List<String> items = new ArrayList<String>();
		for (TuanDetailPhotoModel tuanDetailPhotoModel : photoData) {
			items.add(tuanDetailPhotoModel.getUrl());
			
		}
		final UrlPagerAdapter pagerAdapter = new UrlPagerAdapter(TuanPhotoActivity.this, items);
		pagerAdapter.setOnItemChangeListener(new BasePagerAdapter.OnItemChangeListener(){
			@Override
			public void onItemChange(int currentPosition) {
				TuanDetailPhotoModel photo = photoData.get(currentPosition);
				tuanphototitle.setText(photo.getTitle());
				// The position is zero-based, so the first of four photos reads 1/4.
				tuanphotoindex.setText((currentPosition+1)+"/"+photoData.size());
				tuanphotocontext.setText(photo.getDesc());
			}
		});
		mViewPager = (GalleryViewPager) this.findViewById(R.id.tuanphotoGalleryViewPager);

        // Three pages are kept alive on each side of the current one, so nearby images stay loaded
        // while swiping.
        mViewPager.setOffscreenPageLimit(3);
        
		mViewPager.setAdapter(pagerAdapter);
        mViewPager.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Toast.makeText(TuanPhotoActivity.this, "setOnClickListener ", Toast.LENGTH_SHORT).show();
			}
		});
        
	}
}
