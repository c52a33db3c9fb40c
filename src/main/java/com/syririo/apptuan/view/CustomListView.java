/*
 * Hides the header by giving it a top padding of minus its measured height, and pulling changes
 * that padding. The state field moves from DONE to PULL to RELEASE to REFRESHING, and back to DONE
 * only when the caller calls onRefreshComplete. updateFooter recomputes the footer from
 * onLoadListener, canLoadMore, loadingMore and loadFinished whenever one of them changes. Callers
 * must call onRefreshComplete or onLoadMoreComplete after each callback, or that state stays
 * locked.
 */
package com.syririo.apptuan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.t0818.app.R;

/**
 * ListView with a pull-to-refresh header (always row 0, hidden while idle) and a load-more
 * footer (shown once a load listener is set and paging is allowed; tap it, or with auto load
 * stop scrolling at the end).
 */
public class CustomListView extends ListView {
	/**
	 * Pull states; only REFRESHING blocks further drag handling and load-more.
	 */
	private static final int DONE = 0, PULL = 1, RELEASE = 2, REFRESHING = 3;

	private View header, footerLayout;
	private TextView headerText, footerText;
	private ProgressBar headerProgress, footerProgress;
	private int headerHeight;
	private int state = DONE;
	/**
	 * -1 means no drag is tracked; any value >= 0 is the y where the drag began with the list at
	 * its top.
	 */
	private float startY = -1;

	private OnRefreshListener onRefreshListener;
	private OnLoadMoreListener onLoadListener;
	private boolean canLoadMore = true;
	private boolean autoLoadMore = true;
	private boolean loadingMore;
	private boolean loadFinished;

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		header = inflater.inflate(R.layout.customlistview_header, this, false);
		headerText = (TextView) header.findViewById(R.id.customlistview_header_text);
		headerProgress = (ProgressBar) header
				.findViewById(R.id.customlistview_header_progress);
		// measure(0, 0) asks for the header's natural height before layout, which is needed to
		// hide it with negative padding.
		header.measure(0, 0);
		headerHeight = header.getMeasuredHeight();
		// As the header, this row is position 0, which onTouchEvent tests to know the list is
		// scrolled to the top.
		addHeaderView(header, null, false);
		setState(DONE);

		View footer = inflater.inflate(R.layout.customlistview_footer, this, false);
		footerLayout = footer.findViewById(R.id.customlistview_footer_layout);
		footerText = (TextView) footer.findViewById(R.id.customlistview_footer_text);
		footerProgress = (ProgressBar) footer
				.findViewById(R.id.customlistview_footer_progress);
		footer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMore();
			}
		});
		addFooterView(footer, null, false);
		updateFooter();

		setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// getCount includes the header and footer, so the last position is the footer row;
				// a load fires when scrolling stops with it in view.
				if (autoLoadMore && scrollState == SCROLL_STATE_IDLE
						&& getLastVisiblePosition() == getCount() - 1) {
					loadMore();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	public void setOnLoadListener(OnLoadMoreListener onLoadListener) {
		this.onLoadListener = onLoadListener;
		updateFooter();
	}

	public void setCanLoadMore(boolean canLoadMore) {
		this.canLoadMore = canLoadMore;
		updateFooter();
	}

	public void setAutoLoadMore(boolean autoLoadMore) {
		this.autoLoadMore = autoLoadMore;
	}

	/** true: no more pages, load-more stays off until called with false. */
	public void LoadingMoreFinish(boolean finish) {
		loadFinished = finish;
		updateFooter();
	}

	public void onRefreshComplete() {
		setState(DONE);
	}

	public void onLoadMoreComplete() {
		loadingMore = false;
		updateFooter();
	}

	private void loadMore() {
		// Allows one load at a time and none during a refresh; e.g. a tap while loadingMore is
		// true does nothing.
		if (onLoadListener != null && canLoadMore && !loadFinished
				&& !loadingMore && state != REFRESHING) {
			loadingMore = true;
			updateFooter();
			onLoadListener.onLoadMore();
		}
	}

	private void updateFooter() {
		// The footer row stays in the list and only its inner layout is hidden, so getCount still
		// counts it.
		footerLayout.setVisibility(onLoadListener != null && canLoadMore ? View.VISIBLE
				: View.GONE);
		footerProgress.setVisibility(loadingMore ? View.VISIBLE : View.GONE);
		footerText.setText(loadingMore ? "正在加载..." : loadFinished ? "没有更多数据了"
				: "点击加载更多");
	}

	private void setState(int newState) {
		state = newState;
		headerProgress.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
		headerText.setText(state == RELEASE ? "松开刷新"
				: state == REFRESHING ? "正在刷新..." : "下拉刷新");
		// PULL and RELEASE leave the padding to onTouchEvent, which sets it from the finger
		// position.
		if (state == DONE) {
			setHeaderTop(-headerHeight);
		} else if (state == REFRESHING) {
			setHeaderTop(0);
		}
	}

	private void setHeaderTop(int top) {
		header.setPadding(0, top, 0, 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (onRefreshListener != null && state != REFRESHING) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A drag counts only if it starts with the header row visible; otherwise tracking
				// starts later, on MOVE, once the list reaches the top.
				startY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
				break;
			case MotionEvent.ACTION_MOVE:
				if (startY < 0 && getFirstVisiblePosition() == 0) {
					startY = ev.getY();
				}
				if (startY >= 0) {
					// Half the finger's travel shows the header; past its full height release refreshes.
					int top = (int) (ev.getY() - startY) / 2 - headerHeight;
					if (top > -headerHeight) {
						setState(top > 0 ? RELEASE : PULL);
						setHeaderTop(top);
					} else if (state != DONE) {
						setState(DONE);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				startY = -1;
				if (state == RELEASE) {
					setState(REFRESHING);
					onRefreshListener.onRefresh();
				} else if (state == PULL) {
					setState(DONE);
				}
				break;
			}
		}
		// The event is always passed on, so normal scrolling keeps working during a drag.
		return super.onTouchEvent(ev);
	}

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnLoadMoreListener {
		void onLoadMore();
	}
}
