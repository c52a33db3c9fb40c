/*
 * Maps a score to one of eleven star drawables ordered in half-star steps.
 */
package com.syririo.apptuan.utill;

import com.t0818.app.R;

public class StarUtils {
	private static final int[] STARS = { R.drawable.tuandetail_start0,
			R.drawable.tuandetail_start05, R.drawable.tuandetail_start1,
			R.drawable.tuandetail_start15, R.drawable.tuandetail_start2,
			R.drawable.tuandetail_start25, R.drawable.tuandetail_start3,
			R.drawable.tuandetail_start35, R.drawable.tuandetail_start4,
			R.drawable.tuandetail_start45, R.drawable.tuandetail_start5 };

	/** Star strip for a 0-5 score, rounded to the nearest half star. */
	public static int setDiscussStar(double discussStar) {
		// Doubling turns half stars into indexes: 3.7 gives round(7.4) = 7, the 3.5-star image;
		// scores such as -1 or 6 clamp to index 0 or 10.
		int half = (int) Math.round(discussStar * 2);
		return STARS[Math.max(0, Math.min(10, half))];
	}
}
