// Stand-in for AndroidTouchGallery: pager adapter over a list of image URLs that reports the page shown.
package ru.truba.touchgallery.GalleryWidget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class BasePagerAdapter extends PagerAdapter {
	protected final Context context;
	protected final List<String> resources;
	private OnItemChangeListener listener;
	private int current = -1;

	public interface OnItemChangeListener {
		void onItemChange(int currentPosition);
	}

	public BasePagerAdapter(Context context, List<String> resources) {
		this.context = context;
		this.resources = resources;
	}

	public void setOnItemChangeListener(OnItemChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return resources.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
		// A page change only notifies the listener here, while AndroidTouchGallery's adapter also
		// resets the zoom of the page being left.
		if (position != current) {
			current = position;
			if (listener != null) {
				listener.onItemChange(position);
			}
		}
	}
}
