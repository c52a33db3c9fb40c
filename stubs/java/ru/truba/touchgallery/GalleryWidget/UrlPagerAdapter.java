// Stand-in for AndroidTouchGallery: one ImageView per URL, the picture fetched on a background thread (blank if it fails).
package ru.truba.touchgallery.GalleryWidget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

public class UrlPagerAdapter extends BasePagerAdapter {
	public UrlPagerAdapter(Context context, List<String> resources) {
		super(context, resources);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		final ImageView view = new ImageView(context);
		final String url = resources.get(position);
		container.addView(view);
		new Thread() {
			public void run() {
				try {
					InputStream in = new URL(url).openStream();
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					view.post(new Runnable() {
						public void run() {
							view.setImageBitmap(bitmap);
						}
					});
				} catch (Exception e) {
					// the page stays blank
				}
			}
		}.start();
		return view;
	}
}
