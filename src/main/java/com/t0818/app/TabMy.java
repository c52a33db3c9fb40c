/*
 * Shows the account tab: it inflates a layout, finds its rows, icons and labels, and routes every
 * row's tap to one click handler that opens a matching activity with a slide-in animation. Each
 * time the tab resumes, it asks the SettingManager singleton for the current user model and
 * switches the whole view between a logged-out look and a logged-in look. The model fetched there
 * is kept in a field so the logged-in branch can fill in the name, balance and score. The view
 * references found in onCreateView are shared by onResume, onClick and viewState, so those rely on
 * the view having been created first.
 */
package com.t0818.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syririo.apptuan.manage.SettingManager;
import com.syririo.apptuan.model.UserModel;

/**
 * The fragment is its own click listener, so every registered view lands in onClick and is told
 * apart only by its view id.
 */
public class TabMy extends Fragment implements View.OnClickListener{
	/**
	 * Root of the inflated layout; every other view field is looked up inside it.
	 */
	private View mView;
	private LinearLayout tabmyUnLoginLayout;
	private LinearLayout tabmyLoginLayout;
	private Button tabmyUnLoginLayoutButton;
	private TextView tabmyLoginLayoutName;
	private TextView tabmyLoginLayoutYue;
	private TextView tabmyLoginLayoutJifen;
	private LinearLayout tabmyCouponLayout;
	private LinearLayout tabmy_cashcouponLayout;
	private LinearLayout tabmy_historyLayout;
	private ImageView tabmyCouponLayoutImg;
	private ImageView tabmyCouponLayoutDot;
	private ImageView tabmy_cashcouponLayoutImg;
	private ImageView tabmy_cashcouponLayoutDot;
	private LinearLayout tabmy_dailynewLayout;
	private LinearLayout tabmy_paidimgLayout;
	private LinearLayout tabmy_creditLayout;
	private LinearLayout tabmy_paymentLayout;
	private LinearLayout tabmy_refundLayout;
	private LinearLayout tabmy_evaluateLayout;
	private LinearLayout tabmy_collectLayout;
	private ImageView tabmy_paidimgLayoutImg;
	private ImageView tabmy_evaluateLayoutImg;
	private ImageView tabmy_collectLayoutImg;
	private ImageView tabmy_paymentLayoutImg;
	private ImageView tabmy_refundLayoutImg;
	private ImageView tabmy_paidimgLayoutArrow;
	private ImageView tabmy_refundLayoutArrow;
	private ImageView tabmy_evaluateLayoutArrow;
	private ImageView tabmy_collectLayoutArrow;
	private ImageView tabmy_paymentLayoutArrow;
	private ImageView tabmy_creditArrow;
	private TextView tabmyCouponLayoutText;
	private TextView tabmy_cashcouponLayoutText;
	private TextView tabmy_paidimgLayoutText;
	private TextView tabmy_refundLayoutText;
	private TextView tabmy_evaluateLayoutText;
	private TextView tabmy_collectLayoutText;
	private TextView tabmy_paymentLayoutText;
	private ImageView tabmy_creditLayoutImg;
	/**
	 * Re-fetched on each resume rather than once, since the singleton holds the login state that
	 * other screens can change.
	 */
	private SettingManager settingManager;
	/**
	 * Assigned only when SettingManager reports a user; the logged-out branch of viewState never
	 * reads it.
	 */
	private UserModel userModel;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment machinery adds the returned view to the
		// container itself; attaching here too would add it twice.
		mView = inflater.inflate(R.layout.tabmy, container, false);
		tabmyUnLoginLayout = (LinearLayout) mView
				.findViewById(R.id.tabmyUnLoginLayout);
		tabmyLoginLayout = (LinearLayout) mView
				.findViewById(R.id.tabmyLoginLayout);
		tabmyUnLoginLayoutButton = (Button) mView
				.findViewById(R.id.tabmyUnLoginLayoutButton);
		tabmyLoginLayoutName = (TextView) mView
				.findViewById(R.id.tabmyLoginLayoutName);
		tabmyLoginLayoutYue = (TextView) mView
				.findViewById(R.id.tabmyLoginLayoutYue);
		tabmyLoginLayoutJifen = (TextView) mView
				.findViewById(R.id.tabmyLoginLayoutJifen);
		tabmyCouponLayout = (LinearLayout) mView
				.findViewById(R.id.tabmyCouponLayout);
		tabmy_cashcouponLayout = (LinearLayout) mView
				.findViewById(R.id.tabmy_cashcouponLayout);
		tabmy_historyLayout = (LinearLayout) mView
				.findViewById(R.id.tabmy_historyLayout);
		tabmyCouponLayoutImg = (ImageView) mView
				.findViewById(R.id.tabmyCouponLayoutImg);
		tabmyCouponLayoutDot = (ImageView) mView
				.findViewById(R.id.tabmyCouponLayoutDot);
		tabmy_cashcouponLayoutImg = (ImageView) mView
				.findViewById(R.id.tabmy_cashcouponLayoutImg);
		tabmy_cashcouponLayoutDot = (ImageView) mView
				.findViewById(R.id.tabmy_cashcouponLayoutDot);
		tabmy_dailynewLayout = (LinearLayout) mView
				.findViewById(R.id.tabmy_dailynewLayout);
		tabmy_paymentLayout = (LinearLayout) mView
				.findViewById(R.id.tabmy_paymentLayout);
		tabmy_refundLayout = (LinearLayout) mView
				.findViewById(R.id.tabmy_refundLayout);
		tabmy_evaluateLayout = (LinearLayout) mView
				.findViewById(R.id.tabmy_evaluateLayout);
		tabmy_collectLayout = (LinearLayout) mView
				.findViewById(R.id.tabmy_collectLayout);
		tabmy_paidimgLayout = (LinearLayout) mView
				.findViewById(R.id.tabmy_paidimgLayout);
		// The layout ids for the card row differ from the field names (tabmy_creditcard,
		// tabmyCredit, tabmyCreditArrow), so match on the ids when editing the layout.
		tabmy_creditLayout = (LinearLayout) mView.findViewById(R.id.tabmy_creditcard);
		tabmy_creditLayoutImg = (ImageView) mView.findViewById(R.id.tabmyCredit);
		tabmy_paidimgLayoutImg = (ImageView) mView
				.findViewById(R.id.tabmy_paidimgLayoutImg);
		tabmy_paidimgLayoutArrow = (ImageView) mView
				.findViewById(R.id.tabmy_paidimgLayoutArrow);
		tabmy_evaluateLayoutImg = (ImageView) mView
				.findViewById(R.id.tabmy_evaluateLayoutImg);
		tabmy_collectLayoutImg = (ImageView) mView
				.findViewById(R.id.tabmy_collectLayoutImg);
		tabmy_paymentLayoutImg = (ImageView) mView
				.findViewById(R.id.tabmy_paymentLayoutImg);
		tabmy_refundLayoutImg = (ImageView) mView
				.findViewById(R.id.tabmy_refundLayoutImg);
		tabmy_refundLayoutArrow = (ImageView) mView
				.findViewById(R.id.tabmy_refundLayoutArrow);
		tabmy_evaluateLayoutArrow = (ImageView) mView
				.findViewById(R.id.tabmy_evaluateLayoutArrow);
		tabmy_collectLayoutArrow = (ImageView) mView
				.findViewById(R.id.tabmy_collectLayoutArrow);
		tabmy_paymentLayoutArrow = (ImageView) mView
				.findViewById(R.id.tabmy_paymentLayoutArrow);
		tabmy_creditArrow = (ImageView) mView.findViewById(R.id.tabmyCreditArrow);
		tabmy_paidimgLayoutText = (TextView) mView.findViewById(R.id.tabmy_paidimgLayoutText);
		tabmy_refundLayoutText = (TextView) mView.findViewById(R.id.tabmy_refundLayoutText);
		tabmy_evaluateLayoutText = (TextView) mView.findViewById(R.id.tabmy_evaluateLayoutText);
		tabmy_collectLayoutText = (TextView) mView.findViewById(R.id.tabmy_collectLayoutText);
		tabmy_paymentLayoutText = (TextView) mView.findViewById(R.id.tabmy_paymentLayoutText);
		tabmyCouponLayoutText = (TextView) mView.findViewById(R.id.tabmyCouponLayoutText);
		tabmy_cashcouponLayoutText = (TextView) mView.findViewById(R.id.tabmy_cashcouponLayoutText);
		// setOnClickListener also marks each view clickable, so the setClickable(false) calls in
		// viewState only hold because onResume runs after onCreateView; moving viewState earlier
		// would let logged-out taps through.
		tabmyUnLoginLayoutButton.setOnClickListener(this);
		tabmyCouponLayout.setOnClickListener(this);
		tabmy_cashcouponLayout.setOnClickListener(this);
		tabmy_historyLayout.setOnClickListener(this);
		tabmy_dailynewLayout.setOnClickListener(this);
		tabmy_paidimgLayout.setOnClickListener(this);
		// The logged-in header is itself a tap target that opens the account screen; while logged
		// out it is GONE and cannot be tapped.
		tabmyLoginLayout.setOnClickListener(this);
		tabmy_paymentLayout.setOnClickListener(this);
		tabmy_refundLayout.setOnClickListener(this);
		tabmy_evaluateLayout.setOnClickListener(this);
		tabmy_collectLayout.setOnClickListener(this);
		tabmy_creditLayout.setOnClickListener(this);
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Checking on every resume lets a login or logout made in another activity show up on
		// return. For example, tapping the login button opens LoginActivity; when that closes and
		// the user model is now set, this tab resumes and switches to the logged-in look.
		settingManager = SettingManager.getSingleton();
		// A null user model is the only test for being logged out; the model is fetched a second
		// time below only when it is non-null.
		if (settingManager.getUserModel() == null) {
			viewState(false);
		} else {
			userModel = settingManager.getUserModel();
			viewState(true);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Each case builds an explicit intent for one screen, starts it, then calls
		// overridePendingTransition, which must follow startActivity directly so the slide-in
		// applies to that transition.
		switch (v.getId()) {
		// Reachable only while logged out, because the button sits in the container that viewState
		// hides once a user model exists.
		case R.id.tabmyUnLoginLayoutButton:
			Intent intent = new Intent(getActivity(), LoginActivity.class);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.slide_left_in,
					R.anim.anim_stand);
			break;
		// Opens the account screen from the logged-in header.
		case R.id.tabmyLoginLayout:
			Intent intent2 = new Intent(getActivity(), MyAccountActivity.class);
			startActivity(intent2);
			getActivity().overridePendingTransition(R.anim.slide_left_in,
					R.anim.anim_stand);

			break;
		case R.id.tabmyCouponLayout:
			Intent intent3 = new Intent(getActivity(), MyCouponActivity.class);
			startActivity(intent3);
			getActivity().overridePendingTransition(R.anim.slide_left_in,
					R.anim.anim_stand);

			break;
		// The cash-coupon row; like the coupon row it is made unclickable while logged out, so
		// this case runs only for a logged-in user.
		case R.id.tabmy_cashcouponLayout:
			Intent intent4 = new Intent(getActivity(), DaiJinQuanActivity.class);
			startActivity(intent4);
			getActivity().overridePendingTransition(R.anim.slide_left_in,
					R.anim.anim_stand);

			break;
		// History and daily-new rows are never made unclickable, so these two cases run in both
		// login states.
		case R.id.tabmy_historyLayout:
			Intent intent5 = new Intent(getActivity(), MyHistoryActivity.class);
			startActivity(intent5);
			getActivity().overridePendingTransition(R.anim.slide_left_in,
					R.anim.anim_stand);

			break;
		case R.id.tabmy_dailynewLayout:
			Intent intent6 = new Intent(getActivity(), NewDailyActivity.class);
			startActivity(intent6);
			getActivity().overridePendingTransition(R.anim.slide_left_in,
					R.anim.anim_stand);
			break;
		// The card row is registered under the id tabmy_creditcard, so that id, not the field
		// name, selects this case.
		case R.id.tabmy_creditcard:
			Intent intent7 = new Intent(getActivity(), BankListActivity.class);
			startActivity(intent7);
			getActivity().overridePendingTransition(R.anim.slide_left_in,
					R.anim.anim_stand);
			break;
			
		case R.id.tabmy_paymentLayout:
			Intent intent8 = new Intent(getActivity(), PaymentActivity.class);
			startActivity(intent8);
			getActivity().overridePendingTransition(R.anim.slide_left_in,
					R.anim.anim_stand);
			break;
		case R.id.tabmy_paidimgLayout:
			Intent intent9 = new Intent(getActivity(), PaidimgActivity.class);
			startActivity(intent9);
			getActivity().overridePendingTransition(R.anim.slide_left_in,
					R.anim.anim_stand);
			break;

		case R.id.tabmy_refundLayout:
			Intent intent10 = new Intent(getActivity(), RefundActivity.class);
			startActivity(intent10);
			getActivity().overridePendingTransition(R.anim.slide_left_in,
					R.anim.anim_stand);
			break;

		case R.id.tabmy_evaluateLayout:
			Intent intent11 = new Intent(getActivity(), EvaluateActivity.class);
			startActivity(intent11);
			getActivity().overridePendingTransition(R.anim.slide_left_in,
					R.anim.anim_stand);
			break;

		case R.id.tabmy_collectLayout:
			Intent intent12 = new Intent(getActivity(), CollectActivity.class);
			startActivity(intent12);
			getActivity().overridePendingTransition(R.anim.slide_left_in,
					R.anim.anim_stand);
			break;
		// Only the views registered in onCreateView call this handler, so any other id is ignored.
		default:
			break;
		}
	}

	/**
	 * Both branches set the same views' clickability, images, dot visibility and text colours. The
	 * views keep their state across resumes, so each branch must overwrite everything the other
	 * one set. loggedIn is true when SettingManager holds a user model. The history and daily-new rows
	 * are never touched here, so they stay usable in both states.
	 */
	private void viewState(boolean loggedIn) {
		// Logged-out look: the login prompt is shown, the account header hidden, and the
		// account-only rows are made unclickable with grey icons, grey arrows and grey text.
		if (loggedIn == false) {
			tabmyUnLoginLayout.setVisibility(LinearLayout.VISIBLE);
			tabmyLoginLayout.setVisibility(LinearLayout.GONE);
			// setClickable(false) keeps the listener attached but stops taps from reaching
			// onClick, so the row stays registered and is re-enabled simply by the other branch.
			tabmy_cashcouponLayout.setClickable(false);
			tabmyCouponLayout.setClickable(false);
			tabmyCouponLayoutImg
					.setImageResource(R.drawable.my_coupon_unlogin_un);
			// The notification dots are hidden here and shown again in the logged-in branch;
			// skipping either call would leave the dot from the previous state.
			tabmyCouponLayoutDot.setVisibility(View.GONE);
			tabmy_cashcouponLayoutImg
					.setImageResource(R.drawable.my_cashcoupon_un);
			tabmy_cashcouponLayoutDot.setVisibility(View.GONE);
			tabmy_paymentLayout.setClickable(false);
			tabmy_refundLayout.setClickable(false);
			tabmy_evaluateLayout.setClickable(false);
			tabmy_collectLayout.setClickable(false);
			tabmy_paidimgLayout.setClickable(false);
			tabmy_creditLayout.setClickable(false);
			tabmy_paidimgLayoutImg.setImageResource(R.drawable.my_paidimg_un);
			tabmy_paidimgLayoutArrow.setImageResource(R.drawable.my_arrow_un);
			tabmy_refundLayoutArrow.setImageResource(R.drawable.my_arrow_un);
			tabmy_collectLayoutArrow.setImageResource(R.drawable.my_arrow_un);
			tabmy_paymentLayoutArrow.setImageResource(R.drawable.my_arrow_un);
			tabmy_evaluateLayoutArrow.setImageResource(R.drawable.my_arrow_un);
			tabmy_evaluateLayoutImg.setImageResource(R.drawable.my_evaluate_un);
			tabmy_collectLayoutImg.setImageResource(R.drawable.my_collect_un);
			// The card row uses card0 for logged out and card1 for logged in, unlike the other
			// rows' plain and _un drawable pairs.
			tabmy_creditLayoutImg.setImageResource(R.drawable.card0);
			tabmy_creditArrow.setImageResource(R.drawable.my_arrow_un);
			tabmy_paymentLayoutImg
					.setImageResource(R.drawable.my_paymentimg_un);
			tabmy_refundLayoutImg.setImageResource(R.drawable.my_refund_un);
			// list_context is the text colour for disabled rows; the logged-in branch swaps every
			// one of these labels back to list_title.
			tabmy_paidimgLayoutText.setTextColor(getResources().getColor(R.color.list_context));
			tabmy_refundLayoutText.setTextColor(getResources().getColor(R.color.list_context));
			tabmy_evaluateLayoutText.setTextColor(getResources().getColor(R.color.list_context));
			tabmy_collectLayoutText.setTextColor(getResources().getColor(R.color.list_context));
			tabmy_paymentLayoutText.setTextColor(getResources().getColor(R.color.list_context));
			tabmyCouponLayoutText.setTextColor(getResources().getColor(R.color.list_context));
			tabmy_cashcouponLayoutText.setTextColor(getResources().getColor(R.color.list_context));
		} else {
			// Logged-in look: the header with the user's figures replaces the login prompt, and
			// every row the other branch disabled is enabled again with its full-colour icon,
			// arrow and text.
			tabmyUnLoginLayout.setVisibility(LinearLayout.GONE);
			tabmyLoginLayout.setVisibility(LinearLayout.VISIBLE);
			// Guards the text fields: if no model has been assigned, the header keeps whatever
			// text it already holds instead of being filled.
			if (userModel != null) {
				tabmyLoginLayoutName.setText(userModel.getUser_name());
				// The balance is shown with a leading yuan sign; a money value of 20 appears as
				// ¥20.
				tabmyLoginLayoutYue.setText("¥" + userModel.getMoney());
				// Appending an empty string turns the score into text before it reaches setText.
				tabmyLoginLayoutJifen.setText(userModel.getScore() + "");
			}
			// Clickability has to be restored explicitly, because an earlier logged-out resume may
			// have turned it off and the views keep that state.
			tabmy_cashcouponLayout.setClickable(true);
			tabmyCouponLayout.setClickable(true);
			tabmyCouponLayoutImg.setImageResource(R.drawable.my_coupon);
			// Dots are shown unconditionally when logged in; nothing here ties them to any coupon
			// count.
			tabmyCouponLayoutDot.setVisibility(View.VISIBLE);
			tabmy_cashcouponLayoutImg.setImageResource(R.drawable.my_cashcoupon);
			tabmy_cashcouponLayoutDot.setVisibility(View.VISIBLE);
			tabmy_paymentLayout.setClickable(true);
			tabmy_refundLayout.setClickable(true);
			tabmy_evaluateLayout.setClickable(true);
			tabmy_collectLayout.setClickable(true);
			tabmy_paidimgLayout.setClickable(true);
			tabmy_creditLayout.setClickable(true);
			tabmy_paidimgLayoutImg.setImageResource(R.drawable.my_paidimg);
			tabmy_paidimgLayoutArrow.setImageResource(R.drawable.my_arrow);
			tabmy_refundLayoutArrow.setImageResource(R.drawable.my_arrow);
			tabmy_collectLayoutArrow.setImageResource(R.drawable.my_arrow);
			tabmy_paymentLayoutArrow.setImageResource(R.drawable.my_arrow);
			tabmy_evaluateLayoutArrow.setImageResource(R.drawable.my_arrow);
			tabmy_creditArrow.setImageResource(R.drawable.my_arrow);
			tabmy_evaluateLayoutImg.setImageResource(R.drawable.my_evaluate);
			tabmy_collectLayoutImg.setImageResource(R.drawable.my_collect);
			tabmy_paymentLayoutImg.setImageResource(R.drawable.my_paymentimg);
			tabmy_refundLayoutImg.setImageResource(R.drawable.my_refund);
			tabmy_creditLayoutImg.setImageResource(R.drawable.card1);
			// list_title restores the normal label colour; it pairs with the list_context colour
			// set by the logged-out branch.
			tabmy_paidimgLayoutText.setTextColor(getResources().getColor(R.color.list_title));
			tabmy_refundLayoutText.setTextColor(getResources().getColor(R.color.list_title));
			tabmy_evaluateLayoutText.setTextColor(getResources().getColor(R.color.list_title));
			tabmy_collectLayoutText.setTextColor(getResources().getColor(R.color.list_title));
			tabmy_paymentLayoutText.setTextColor(getResources().getColor(R.color.list_title));
			tabmyCouponLayoutText.setTextColor(getResources().getColor(R.color.list_title));
			tabmy_cashcouponLayoutText.setTextColor(getResources().getColor(R.color.list_title));
		}
	}
}
