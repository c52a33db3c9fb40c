/*
 * Shows a grid of shop photos whose URLs arrive as the "photo" string-array extra. Each cell is
 * downloaded on a background task each time it is bound. PhotoAdapter inflates or reuses a cell,
 * tags its ImageView with the URL, and starts an AsyncImage that fetches and rescales the bitmap
 * off the UI thread. onPostExecute sets the image only if the view's tag still equals the task's
 * URL, because a reused cell may have been rebound meanwhile. The back icon and the hardware back
 * key both finish the activity with a slide-out animation.
 */
package com.syririo.apptuan.shop;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import com.t0818.app.R;
import com.syririo.apptuan.cache.ImageLoader;
import com.syririo.apptuan.utill.CommonUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ShopPhotoAct extends Activity implements OnClickListener{
	private ImageView iv_back;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.shop_photo);
		String array[] = getIntent().getStringArrayExtra("photo");
		iv_back=(ImageView) findViewById(R.id.shop_photo_iv_back);
		GridView mGridView = (GridView) findViewById(R.id.shop_photo_gridView);
		iv_back.setOnClickListener(this);
		// The adapter keeps the array as given, and its length is the grid's item count.
		PhotoAdapter mAdapter = new PhotoAdapter(this,array);
		mGridView.setAdapter(mAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shop_photo_iv_back:
			finish();
			overridePendingTransition(R.anim.anim_stand, R.anim.slide_right_out);
			break;

		default:break;
		}
	}
	
	private class PhotoAdapter extends SimpleAdapter{
		private ImageLoader mImageLoader;
		private String[] array;

		@SuppressWarnings("deprecation")
		public PhotoAdapter(Context context,String[]arr) {
			// Passes no data, layout or bindings to SimpleAdapter, so the item count and cell
			// views come only from the overrides below.
			super(context, null, 0, null, null);
			mImageLoader = new ImageLoader(context);
			array = arr;
		}

		@Override
		public int getCount() {
			return array.length;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			ViewHolder mHolder;
			if (convertView == null) {
				view = LayoutInflater.from(ShopPhotoAct.this).inflate(R.layout.shop_photo_item,parent, false);
				mHolder = new ViewHolder();
				mHolder.iv = (ImageView) view.findViewById(R.id.shop_photo_item_iv);
				view.setTag(mHolder);
			}
			else {
				view = convertView;
				mHolder = (ViewHolder) view.getTag();
			}
			String imageUrl = array[position];
			// Each bind starts its own download task, so scrolling a cell back into view fetches
			// its image again. The cell keeps the URL of its latest bind, so a task for an
			// earlier position does not write into it.
			mHolder.iv.setTag(imageUrl);
			AsyncImage asyncImage = new AsyncImage();
			asyncImage.addImageLoadCallback(mHolder.iv);
			asyncImage.execute(imageUrl);
			return view;
		}
		class ViewHolder{
			ImageView iv;
		}
	}
	/**
	 * Fetches one image URL and scales it to half the screen width. addImageLoadCallback must be
	 * called before execute, because onPostExecute reads the stored ImageView.
	 */
	public class AsyncImage extends AsyncTask<String, Void, Bitmap>{
		private ImageView iv = null;
		private String imageUrl = null;

		public void addImageLoadCallback(ImageView iv) {
			this.iv = iv;
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			// Kept in a field so onPostExecute can compare it with the view's current tag.
			imageUrl = params[0];
			Bitmap bitmap = null;
			try {
				URL url = new URL(imageUrl);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				// Connects with a 5000 ms timeout. Any exception, such as a malformed URL, a
				// timeout or a read failure, returns null, so the cell keeps whatever image it
				// already showed.
				conn.setConnectTimeout(5000);
				conn.setDoInput(true);
				conn.connect();
				InputStream is = conn.getInputStream();
				bitmap = BitmapFactory.decodeStream(is);
				is.close();
				conn.disconnect();
			} catch (Exception e) {
				return null;
			}
			
			if(bitmap != null)
			{
				int bmpWidth = bitmap.getWidth();
				int bmpHeight= bitmap.getHeight();
				
				// Scales to half the screen width while keeping the aspect ratio. For example,
				// with a screen width of 1080 and an 800x600 image: scale is 0.75, newImageHeight
				// is 540*0.75 = 405, scaleWidth is 540/800 = 0.675 and scaleHeight is 405/600 =
				// 0.675, so both axes shrink equally.
				float scale= (float)bmpHeight/(float)bmpWidth;
				float newImageHeight = (CommonUtil.getScreenWidth(ShopPhotoAct.this)/2)*scale;
				
				//计算缩放率
				float scaleWidth = (float)(CommonUtil.getScreenWidth(ShopPhotoAct.this)/2)/bmpWidth;
				float scaleHeight= newImageHeight/bmpHeight;
				
				//建Matrix对象
				Matrix matrix = new Matrix();
				
				//缩放
				matrix.postScale(scaleWidth, scaleHeight);
				
				//返回缩放后的图片
				bitmap = Bitmap.createBitmap(bitmap,0,0,bmpWidth, bmpHeight,matrix,true);
			}
			return bitmap;
		}
		
		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
				// Drops the result if the download failed or the cell has since been bound to
				// another URL.
				if (result != null && imageUrl.equals(iv.getTag())) {
					iv.setImageBitmap(result);
				}
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Sends the back key through onClick so it uses the same slide-out transition as the back
		// icon.
		switch(keyCode){
		case KeyEvent.KEYCODE_BACK:
			onClick(iv_back);
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
}
