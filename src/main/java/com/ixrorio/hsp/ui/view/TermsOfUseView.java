/*
 * Shows a consent screen for terms of use, privacy items and ad push, and reports the user's
 * answer to a caller. showTermsOfUseView either answers true at once or launches this view with
 * four boolean parameters picked from the style. It then waits for a close-view event to read the
 * Boolean that closeCurrentView left in AppBundle under RETURN_PARAM. The constructor inflates the
 * layout, and setViewEvent reads the parameters into static flags, finds widgets by tag, sets
 * their visibility and attaches listeners that keep the all-agree box and the mirror flags in step
 * with the other boxes. Widgets and flags are static, so they belong to the class: a new instance
 * overwrites the references held for the previous one.
 */
package com.ixrorio.hsp.ui.view;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.HSPMessage;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.HSPServiceProperties;
import com.ixrorio.hsp.HSPTermsOfService;
import com.ixrorio.hsp.HSPTermsViewStyle;
import com.ixrorio.hsp.HSPUtil;
import com.ixrorio.hsp.core.HSPServiceDomain;
import com.ixrorio.hsp.ui.AppBundle;
import com.ixrorio.hsp.ui.ContentViewContainer;
import com.ixrorio.hsp.ui.HSPUiFactory;
import com.ixrorio.hsp.ui.HSPUiLauncher;
import com.ixrorio.hsp.ui.HSPUiUri;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.ui.UiThreadUtil;
import com.ixrorio.hsp.ui.ViewEventManager;
import com.ixrorio.hsp.util.AppUtil;
import com.ixrorio.hsp.util.Log;
import com.ixrorio.hsp.util.PreferenceUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Terms of use and ad push agreement screen.
 */
public class TermsOfUseView extends ContentViewContainer {
	static final String TAG = TermsOfUseView.class.getSimpleName();
	/**
	 * Keys of HSPUiUri parameters written by showTermsOfUseView and read back in setViewEvent;
	 * each value is the string form of a boolean.
	 */
	public static String TERMS_PARAM = "termsParam";
    public static String IXRORIO_PARAM = "ixrorioParam";
    public static String THIRDPARTY_PARAM = "thirdPartyParam";
    public static String AD_PUSH_PARAM = "adPushParam";
    /**
     * AppBundle key holding the Boolean result. closeCurrentView writes it, and the close-view
     * listener in showTermsOfUseView reads it and then removes it.
     */
    public static String RETURN_PARAM = "returnParam";
    public static String SCREEN_WIDTH_PARAM_PORT = "screenWidthParamPort";
    public static String SCREEN_HEIGHT_PARAM_PORT = "screenHeightParamPort";
    public static String SCROLL_HEIGHT_PARAM_PORT = "scrollHeightParamPort";
    public static String LAYOUT_WIDTH_PARAM_PORT = "layoutWidthParamPort";
    public static String SCREEN_WIDTH_PARAM_LAND = "screenWidthParamLand";
    public static String SCREEN_HEIGHT_PARAM_LAND = "screenHeightParamLand";
    public static String SCROLL_HEIGHT_PARAM_LAND = "scrollHeightParamLand";
    public static String LAYOUT_WIDTH_PARAM_LAND = "layoutWidthParamLand";

    /**
     * Which sections the screen shows; setViewEvent overwrites them from the URI. Being static,
     * the last screen's values stay here until the next instance reads its own.
     */
    private static boolean mShowTerms = true;
    private static boolean mShowIxrorioPrivacyProviding = true;
    private static boolean mShowPrivacyProviding = true;
    private static boolean mShowPushAd = true;
    /**
     * setViewEvent sets this true whenever third-party providing or ad push is shown, and false
     * when terms alone are shown.
     */
    private static boolean mShowAllAgree = true;

    private HSPUiUri  mUri;

    /**
     * Root of the inflated layout; every widget lookup in setViewEvent goes through it, so it must
     * be set before that call.
     */
    private static View   mMainView;

    /**
     * Filled in setViewEvent from tags in the layout; they are static so that the static helpers
     * getCheckBoxListForAllToggle, checkAllToggle and setAgreeButtonEnabled can reach them.
     */
    private static CheckBox checkBox_toggle_all;
    private static CheckBox checkBox_unfold_mandatoryItems;
    private static CheckBox checkBox_toggle_mandatoryItems;
    private static CheckBox checkBox_termsOfUse;
    private static CheckBox checkBox_privacyCollection;
    private static CheckBox checkBox_ixrorioPrivacyProviding;
    private static CheckBox checkBox_privacyProviding;
    private static CheckBox checkBox_push_ad;
    private static CheckBox checkBox_push_ad_night;

    private static View layout_mandatoryItems;
    private static View layout_unfold_mandatoryItems;

    private static Button button_agree;

    /**
     * Mirrors of checkbox states, kept by the listeners. setViewEvent pushes them back into the
     * boxes, and resetCheckBoxValues clears them on close.
     */
    private static boolean mToggleMandatoryItems = false;
    private static boolean mUnfoldMandatoryItems = false;
    private static boolean mPushAd = false;
    private static boolean mPushAdNight = false;
    private static boolean mPrivacyProviding = false;

	public TermsOfUseView(HSPUiUri uri) {
		super(uri);
		Log.d(TAG, "TermsOfUseView : " + uri);
		mUri = uri;
		final String layoutName = "hsp_terms_of_use";

		// mMainView must be assigned before setViewEvent runs, since every findViewWithTag call
		// there goes through it.
		mMainView = ResourceUtil.getLayout(layoutName);
		setView(mMainView);
		setViewEvent();
	}



	private void closeCurrentView(boolean isSuccess) {
		Log.d(TAG, "close TermsOfUseView : " + isSuccess);
		// The result is stored before closeView so that it is already in AppBundle when the
		// close-view listener reads it; otherwise the caller would get false.
		AppBundle.setBundle(RETURN_PARAM, isSuccess);
		// Clearing the flags makes the next screen start with every box unchecked and the details
		// folded.
		resetCheckBoxValues();
		closeView();
	}

	@Override
	protected void onBackButtonPressed() {
		// Leaving with the back button always reports false to the caller.
		closeCurrentView(false);
	}

	/**
	 * 약관 동의 체크창을 보여 준다.
	 *
	 * @param activity
	 * @param callback
	 */
	public static void showTermsOfUseView(final Activity activity,final HSPTermsViewStyle termsViewStyle, final HSPUtil.HSPShowTermsViewCB callback) {
		Log.i(TAG, "showTermsOfUseView(" + termsViewStyle + ")");
		// Countries without the ad push rule skip the screen: the callback gets true right away on
		// the calling thread, and no view is launched or listener added.
		if (!HSPUtil.isCountryThatNeedsAdPushAgreement()) {
			Log.d(TAG, "showTermsView.callback.onCheckResult + true");
			Log.d(TAG, "HSP Status : " + HSPCore.getInstance().getState());
			if (callback == null) {
				Log.e(TAG, "showTermsView callback is null!");
			} else {
				callback.onCheckResult(true);
			}
			return;
		} else {
			// Both URIs are registered before getUiUri, which looks up "terms.of.use.view" by
			// name.
			HSPUiFactory.registerUiUri("topbar", TopBarViewToast.class.getName());
			HSPUiFactory.registerUiUri("terms.of.use.view", TermsOfUseView.class.getName(), "useHSPWebUiBase=true");
			// Kept final so the close listener can compare the closed URI to this exact instance
			// by reference.
			final HSPUiUri termsUrl = HSPUiFactory.getUiUri("terms.of.use.view");
			// 공통 디자인 지정
			termsUrl.setParameter("_gnbShow", "false");
			termsUrl.setParameter("_closecurrentview", "true");
			termsUrl.setParameter("_topbarShow", "false");
			termsUrl.setParameter("_history", "true");
			termsUrl.setParameter(HSPUiUri.HSPUiUriParameterKey.FORCE_CLOSEVIEW_EVENT, "true");
			// Each style maps to four flags. Terms are on for every style but PUSH_ONLY, which
			// shows only the ad push boxes. Example: TERMS_IXRORIO_PUSH gives terms true, ixrorio
			// true, third party false, ad push true.
			switch (termsViewStyle) {
				case TERMS_IXRORIO_THIRDPARTY_PUSH:
					termsUrl.setParameter(TERMS_PARAM, String.valueOf(true));
					termsUrl.setParameter(IXRORIO_PARAM, String.valueOf(true));
					termsUrl.setParameter(THIRDPARTY_PARAM, String.valueOf(true));
					termsUrl.setParameter(AD_PUSH_PARAM, String.valueOf(true));
					break;
				case TERMS_IXRORIO_PUSH:
					termsUrl.setParameter(TERMS_PARAM, String.valueOf(true));
					termsUrl.setParameter(IXRORIO_PARAM, String.valueOf(true));
					termsUrl.setParameter(THIRDPARTY_PARAM, String.valueOf(false));
					termsUrl.setParameter(AD_PUSH_PARAM, String.valueOf(true));
					break;
				case TERMS_THIRDPARTY_PUSH:
					termsUrl.setParameter(TERMS_PARAM, String.valueOf(true));
					termsUrl.setParameter(IXRORIO_PARAM, String.valueOf(false));
					termsUrl.setParameter(THIRDPARTY_PARAM, String.valueOf(true));
					termsUrl.setParameter(AD_PUSH_PARAM, String.valueOf(true));
					break;
				case TERMS_PUSH:
					termsUrl.setParameter(TERMS_PARAM, String.valueOf(true));
					termsUrl.setParameter(IXRORIO_PARAM, String.valueOf(false));
					termsUrl.setParameter(THIRDPARTY_PARAM, String.valueOf(false));
					termsUrl.setParameter(AD_PUSH_PARAM, String.valueOf(true));
					break;
				case TERMS_IXRORIO_THIRDPARTY:
					termsUrl.setParameter(TERMS_PARAM, String.valueOf(true));
					termsUrl.setParameter(IXRORIO_PARAM, String.valueOf(true));
					termsUrl.setParameter(THIRDPARTY_PARAM, String.valueOf(true));
					termsUrl.setParameter(AD_PUSH_PARAM, String.valueOf(false));
					break;
				case TERMS_IXRORIO:
					termsUrl.setParameter(TERMS_PARAM, String.valueOf(true));
					termsUrl.setParameter(IXRORIO_PARAM, String.valueOf(true));
					termsUrl.setParameter(THIRDPARTY_PARAM, String.valueOf(false));
					termsUrl.setParameter(AD_PUSH_PARAM, String.valueOf(false));
					break;
				case TERMS_THIRDPARTY:
					termsUrl.setParameter(TERMS_PARAM, String.valueOf(true));
					termsUrl.setParameter(IXRORIO_PARAM, String.valueOf(false));
					termsUrl.setParameter(THIRDPARTY_PARAM, String.valueOf(true));
					termsUrl.setParameter(AD_PUSH_PARAM, String.valueOf(false));
					break;
				case TERMS_ONLY:
					termsUrl.setParameter(TERMS_PARAM, String.valueOf(true));
					termsUrl.setParameter(IXRORIO_PARAM, String.valueOf(false));
					termsUrl.setParameter(THIRDPARTY_PARAM, String.valueOf(false));
					termsUrl.setParameter(AD_PUSH_PARAM, String.valueOf(false));
					break;
				case PUSH_ONLY:
					termsUrl.setParameter(TERMS_PARAM, String.valueOf(false));
					termsUrl.setParameter(IXRORIO_PARAM, String.valueOf(false));
					termsUrl.setParameter(THIRDPARTY_PARAM, String.valueOf(false));
					termsUrl.setParameter(AD_PUSH_PARAM, String.valueOf(true));
					break;
			}
			HSPUiLauncher.getInstance().launch(termsUrl);

			// The listener hears every view close. It acts only on a null URI or on this termsUrl
			// instance, so other views closing leave it registered.
			ViewEventManager.addCloseViewEventListener(new ViewEventManager.CloseViewEventListener() {
				@Override
				public void onCloseView(HSPUiUri uiUri) {
					if(uiUri == null || uiUri == termsUrl) {
						Log.d(TAG,"CloseViewEvent.onCloseView: " +  uiUri);
						Log.d(TAG, "HSP Status : " + HSPCore.getInstance().getState());

						if(termsViewStyle == HSPTermsViewStyle.PUSH_ONLY) {
							if (callback == null) {
								Log.e(TAG, "showTermsView callback is null!");
							} else {
								callback.onCheckResult(true);
							}
							// The push-only screen always reports true, and only once.
							ViewEventManager.removeCloseViewEventListener(this);
							// Clears any value closeCurrentView left, so a later screen's listener
							// cannot pick up this screen's answer.
							AppBundle.removeBundle(RETURN_PARAM);
							return;
						}

						// 콜백 리스너 삭제
						ViewEventManager.removeCloseViewEventListener(this);

						// Starts as false: a missing entry, a stored false, or a value that is not
						// a Boolean (the cast throws and is caught) all report false. Example:
						// back button stores false, so false; agree stores true, so true.
						boolean callbackResult = false;
						try {
							Object returnObj = AppBundle.getBundle(RETURN_PARAM);
							if(returnObj != null) {
								boolean returnVal = (Boolean) returnObj;
								// Removed once read so a stale answer is not seen by the next
								// screen.
								AppBundle.removeBundle(RETURN_PARAM);
								if(returnVal == true) {
									callbackResult = true;
								}
							}
						} catch (Exception e) {
						}
						final boolean finalCallbackResult = callbackResult;
						// On this path the callback is posted to the UI thread, while the
						// early-return and push-only paths call it on the current thread.
						UiThreadUtil.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Log.i(TAG, "showTermsView.onCloseView().callback.onCheckResult + " + finalCallbackResult);
								Log.i(TAG, "HSP Status : " + HSPCore.getInstance().getState());
								if (callback == null) {
									Log.e(TAG, "showTermsView callback is null!");
								} else {
									callback.onCheckResult(finalCallbackResult);
								}
							}
						});
					}

				}
			});
		}
	}


	/**
	 * The ixrorio and terms checkboxes have no stored flag, because their state is rebuilt from
	 * mToggleMandatoryItems.
	 */
	private static void resetCheckBoxValues() {
		// Only the flags are cleared; the widgets keep their state until the next setViewEvent
		// writes these values back into them.
		mToggleMandatoryItems = false;
		mUnfoldMandatoryItems = false;
		mPrivacyProviding = false;
		mPushAd = false;
		mPushAdNight = false;
	}


	/**
	 * Only the background color changes; the button stays clickable, and agreeListener itself
	 * checks the mandatory toggle before acting.
	 */
	private static void setAgreeButtonEnabled(boolean enable) {
		if(enable) {
			button_agree.setBackgroundColor(ResourceUtil.getColor("hsp.toast.terms.btn.agree.background.enabled"));
		} else {
			button_agree.setBackgroundColor(ResourceUtil.getColor("hsp.toast.terms.btn.agree.background"));
		}
	}

	/**
	 * Returns null when the all-agree box is hidden. Terms of use and privacy collection are not
	 * listed, because they always follow checkBox_toggle_mandatoryItems. The ixrorio box also
	 * follows that toggle, but it is listed on its own.
	 */
	private static List<CheckBox> getCheckBoxListForAllToggle() {
		List<CheckBox> list = null;
		if(!mShowAllAgree) {
			return list;
		} else {
			list = new ArrayList<CheckBox>();
			// Example: style TERMS_IXRORIO_PUSH gives the mandatory toggle, the ixrorio box, push
			// ad and push ad night, four boxes in all.
			if (mShowTerms == true) {
				list.add(checkBox_toggle_mandatoryItems);
				if(mShowPrivacyProviding) list.add(checkBox_privacyProviding);
				if(mShowIxrorioPrivacyProviding) list.add(checkBox_ixrorioPrivacyProviding);
			}
			if (mShowPushAd == true) {
				list.add(checkBox_push_ad);
				list.add(checkBox_push_ad_night);
			}
		    return list;
		}
	}

	/**
	 * Checks effected only when every box in conditions is checked; a null or empty list counts as
	 * all checked. The all-agree box has a click listener only, so setting it here does not
	 * cascade back into the other boxes.
	 */
	private static void checkAllToggle(List<CheckBox> conditions, CheckBox effected) {
		if(!mShowAllAgree) {
			return;
		} else {
			if (conditions != null && conditions.size() > 0) {
				for(CheckBox condition : conditions) {
					if(!condition.isChecked()) {
						effected.setChecked(false);
						return;
					}
				}
			}
			effected.setChecked(true);
			return;
		}
	}

	private void modifyViewPadding(View v, int left, int top, int right, int bottom) {
		// Adds to the current padding instead of replacing it, so each call grows it. Example:
		// left padding 10 plus a drawable width of 32 gives 42.
		v.setPadding(v.getPaddingLeft() + left, v.getPaddingTop() + top, v.getPaddingRight() + right, v.getPaddingBottom() + bottom);
	}

	private void setViewEvent() {
		Log.d(TAG, "setViewEvent");

		// Setup UI if items to show on are changed.
		try {
			// Boolean.valueOf reads a missing parameter or any text other than "true" (ignoring
			// case) as false.
			mShowTerms = Boolean.valueOf(mUri.getParameter(TERMS_PARAM));
			mShowIxrorioPrivacyProviding = Boolean.valueOf(mUri.getParameter(IXRORIO_PARAM));
			mShowPrivacyProviding = Boolean.valueOf(mUri.getParameter(THIRDPARTY_PARAM));
			mShowPushAd = Boolean.valueOf(mUri.getParameter(AD_PUSH_PARAM));
			if(mShowPrivacyProviding || mShowPushAd) { // 광고성 또는 3자제공이 있으면 무조건 모두동의~가 있음.
				mShowAllAgree = true;
			} else {
				// 약관표시는 1개 이상 인데,광고성과 3자제공이 모두 첨부되지 않았을 경우 모두동의~를 제거함.
				if(!mShowTerms) {
					// With terms, third party and ad push all off there is nothing to agree to, so
					// the view closes with false before any widget is looked up or listener
					// attached.
					Log.e(TAG, "All items are 'false'. Something is wrong.");
					closeCurrentView(false);
					return;
				}
				mShowAllAgree = false;
            }
		} catch(Exception e) {
			// Any failure reading the parameters also closes the screen with false, before any
			// listener is attached.
			Log.e(TAG, "Error : " + e.getMessage());
			closeCurrentView(false);
			return;
		}

		// Widgets are found by tag, so these strings must match the tags in the layout; a tag that
		// is not there gives null and the first call on it throws.
		checkBox_toggle_all = (CheckBox) mMainView.findViewWithTag("checkBox_toggle_all");
		checkBox_unfold_mandatoryItems = (CheckBox) mMainView.findViewWithTag("checkBox_unfold_mandatoryItems");
		checkBox_toggle_mandatoryItems = (CheckBox) mMainView.findViewWithTag("checkBox_toggle_mandatoryItems");
		checkBox_termsOfUse = (CheckBox) mMainView.findViewWithTag("checkBox_termsOfUse");
		checkBox_privacyCollection = (CheckBox) mMainView.findViewWithTag("checkBox_privacyCollection");
		checkBox_ixrorioPrivacyProviding = (CheckBox) mMainView.findViewWithTag("checkBox_ixrorioPrivacyProviding");
		checkBox_privacyProviding = (CheckBox) mMainView.findViewWithTag("checkBox_privacyProviding");
		checkBox_push_ad = (CheckBox) mMainView.findViewWithTag("checkBox_push_ad");
		checkBox_push_ad_night = (CheckBox) mMainView.findViewWithTag("checkBox_push_ad_night");

		button_agree = (Button) mMainView.findViewWithTag("button_agree");
		layout_mandatoryItems = mMainView.findViewWithTag("layout_mandatoryItems");
		layout_unfold_mandatoryItems = mMainView.findViewWithTag("layout_unfold_mandatoryItems");

		View layout_mandatoryItems_toggle_all = mMainView.findViewWithTag("layout_mandatoryItems_toggle_all");
		View layout_ixrorioPrivacyProviding = mMainView.findViewWithTag("layout_ixrorioPrivacyProviding");
		View layout_privacyProviding = mMainView.findViewWithTag("layout_privacyProviding");

		// Show or Hide depending on mShowTerms
		if(mShowTerms) {
		    layout_mandatoryItems_toggle_all.setVisibility(View.VISIBLE);
			if(mShowIxrorioPrivacyProviding)
                layout_ixrorioPrivacyProviding.setVisibility(View.VISIBLE);
			else
                layout_ixrorioPrivacyProviding.setVisibility(View.GONE);
			if(mShowPrivacyProviding)
                layout_privacyProviding.setVisibility(View.VISIBLE);
			else
                layout_privacyProviding.setVisibility(View.GONE);
			if(mShowAllAgree)
                checkBox_toggle_all.setVisibility(View.VISIBLE);
			else
                checkBox_toggle_all.setVisibility(View.GONE);

			// _push_ad 와 _push_ad_night의 마진을 일정하게 제어
			ViewGroup.MarginLayoutParams nmp = (ViewGroup.MarginLayoutParams) checkBox_push_ad_night.getLayoutParams();
			ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams) checkBox_push_ad.getLayoutParams();
			// Gives the push ad row the same top margin as the night row, keeping the two ad rows
			// evenly spaced below the terms rows.
			mp.setMargins(mp.leftMargin, nmp.topMargin, mp.rightMargin, mp.bottomMargin);
			checkBox_push_ad.setLayoutParams(mp);
		} else {
			// With terms hidden nothing must be ticked, so the agree button gets its enabled color
			// at once.
			setAgreeButtonEnabled(true);
			layout_mandatoryItems_toggle_all.setVisibility(View.GONE);
			layout_mandatoryItems.setVisibility(View.GONE);
			layout_privacyProviding.setVisibility(View.GONE);

			// remove the top margin of the ad push checkbox
			ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams) checkBox_push_ad.getLayoutParams();
			// With terms hidden the push ad box is the first row, so its top margin is set to
			// zero.
			mp.setMargins(mp.leftMargin, 0, mp.rightMargin, mp.bottomMargin);
			checkBox_push_ad.setLayoutParams(mp);
		}
		// Show or Hide depending on mShowPushAd
		View adPushView = mMainView.findViewWithTag("checkBox_push_ad");
		View adPushNightView = mMainView.findViewWithTag("checkBox_push_ad_night");
		if(mShowPushAd) {
			adPushView.setVisibility(View.VISIBLE);
			adPushNightView.setVisibility(View.VISIBLE);

            View layoutCheckbox = mMainView.findViewWithTag("layoutCheckboxRoot");
            // Only when ad push is shown is the root width changed to WRAP_CONTENT; otherwise it
            // keeps the width the layout gives it.
            layoutCheckbox.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
		} else {
			adPushView.setVisibility(View.GONE);
			adPushNightView.setVisibility(View.GONE);
		}

		// below API 17, shift checkbox text by the width of its button drawable
		if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
			View view_toggle_all = mMainView.findViewWithTag("checkBox_toggle_all");
			View view_unfold_mandatoryItems = mMainView.findViewWithTag("checkBox_unfold_mandatoryItems");
			View view_toggle_mandatoryItems = mMainView.findViewWithTag("checkBox_toggle_mandatoryItems");
			View view_termsOfUse = mMainView.findViewWithTag("checkBox_termsOfUse");
			View view_privacyCollection = mMainView.findViewWithTag("checkBox_privacyCollection");
			View view_ixrorioPrivacyProviding = mMainView.findViewWithTag("checkBox_ixrorioPrivacyProviding");
			View view_privacyProviding = mMainView.findViewWithTag("checkBox_privacyProviding");
			View view_push_ad = mMainView.findViewWithTag("checkBox_push_ad");
			View view_push_ad_night = mMainView.findViewWithTag("checkBox_push_ad_night");

			// get padding
			int width_checkbox_all = ResourceUtil.getDrawable("hsp_toast_terms_agree_chk_all_btn_img").getIntrinsicWidth();
			int width_checkbox = ResourceUtil.getDrawable("hsp_toast_terms_agree_chk_btn_img").getIntrinsicWidth();
			int width_checkbox_dimmed = ResourceUtil.getDrawable("hsp_toast_terms_agree_chk_dimmed_btn_img").getIntrinsicWidth();
			int width_checkbox_fold = ResourceUtil.getDrawable("hsp_toast_terms_dropdown_fold").getIntrinsicWidth();

			// modify padding
			modifyViewPadding(view_toggle_all, width_checkbox_all, 0, 0, 0);
			modifyViewPadding(view_unfold_mandatoryItems, width_checkbox_fold, 0, 0, 0);
			modifyViewPadding(view_toggle_mandatoryItems, width_checkbox, 0, 0, 0);
			modifyViewPadding(view_termsOfUse, width_checkbox_dimmed, 0, 0, 0);
			modifyViewPadding(view_privacyCollection, width_checkbox_dimmed, 0, 0, 0);
			modifyViewPadding(view_ixrorioPrivacyProviding, width_checkbox_dimmed, 0, 0, 0);
			modifyViewPadding(view_privacyProviding, width_checkbox_dimmed, 0, 0, 0);
			modifyViewPadding(view_push_ad, width_checkbox, 0, 0, 0);
			modifyViewPadding(view_push_ad_night, width_checkbox, 0, 0, 0);
		}

		// Mandatory Items Toggle Listener
		CompoundButton.OnCheckedChangeListener toggleMandatoryItemsListener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton checkBox, boolean isChecked) {
				Log.v(TAG, "toggleMandatoryItemsListener.onCheckedChanged(" + isChecked + ")");

				// One mandatory toggle drives terms of use, privacy collection and, when shown,
				// ixrorio providing. It also recolors the agree button.
				mToggleMandatoryItems = isChecked;
				// Color only; the agree click is gated by checking checkBox_toggle_mandatoryItems
				// in agreeListener.
				setAgreeButtonEnabled(isChecked);
				checkBox_termsOfUse.setChecked(isChecked);
				checkBox_privacyCollection.setChecked(isChecked);
				if(mShowIxrorioPrivacyProviding) checkBox_ixrorioPrivacyProviding.setChecked(isChecked);

				// Runs after the driven boxes change, so the all-agree box sees their new states.
				checkAllToggle(getCheckBoxListForAllToggle(), checkBox_toggle_all);
			}
		};
		checkBox_toggle_mandatoryItems.setOnCheckedChangeListener(toggleMandatoryItemsListener);

		// Details Listener
		CompoundButton.OnCheckedChangeListener unfoldMandatoryItemsListener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton checkBox, boolean isChecked) {
				Log.v(TAG, "unfoldMandatoryItemsListener.onCheckedChanged(" + isChecked + ")");
				// Only flips the visibility of the mandatory item rows; no consent value depends
				// on it.
				mUnfoldMandatoryItems = isChecked;
				if(isChecked) {
					layout_mandatoryItems.setVisibility(View.VISIBLE);
				} else {
					layout_mandatoryItems.setVisibility(View.GONE);
				}
			}
		};

		checkBox_unfold_mandatoryItems.setOnCheckedChangeListener(unfoldMandatoryItemsListener);

		// Private Providing Listener
		CompoundButton.OnCheckedChangeListener privacyProvidingListener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton checkBox, boolean isChecked) {
				Log.v(TAG, "privacyProvidingListener.onCheckedChanged(" + isChecked + ")");
				// The flag only feeds the restore at the end of setViewEvent; agreeListener reads
				// the box itself.
				mPrivacyProviding = isChecked;
				checkAllToggle(getCheckBoxListForAllToggle(), checkBox_toggle_all);
			}
		};
		checkBox_privacyProviding.setOnCheckedChangeListener(privacyProvidingListener);

		// Push and Ad Listener
		CompoundButton.OnCheckedChangeListener pushAdListener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton checkBox, boolean isChecked) {
				Log.v(TAG, "pushAdListener.onCheckedChanged(" + isChecked + ")");
				mPushAd = isChecked;
                // The night box depends on the ad box: it is clickable only while ad push is
                // checked.
                if(isChecked) {
                    checkBox_push_ad_night.setClickable(true);
                } else {
                    // Unchecked before being locked; this fires pushAdNightListener, which updates
                    // mPushAdNight and the all-agree box on its own.
                    checkBox_push_ad_night.setChecked(false);
                    checkBox_push_ad_night.setClickable(false);
                }
                checkAllToggle(getCheckBoxListForAllToggle(), checkBox_toggle_all);
			}
		};
		checkBox_push_ad.setOnCheckedChangeListener(pushAdListener);

		// Push and Ad Night Listener
		CompoundButton.OnCheckedChangeListener pushAdNightListener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton checkBox, boolean isChecked) {
				mPushAdNight = isChecked;
				checkAllToggle(getCheckBoxListForAllToggle(), checkBox_toggle_all);
			}
		};
		checkBox_push_ad_night.setOnCheckedChangeListener(pushAdNightListener);

		// unfold UI Checkbox Click EventListener
		View.OnClickListener unfoldListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Log.v(TAG, "unfoldListener.OnClickListener(" + !checkBox_unfold_mandatoryItems.isChecked() + ")");
				// Tapping anywhere on the row flips the fold checkbox, which in turn fires
				// unfoldMandatoryItemsListener.
				checkBox_unfold_mandatoryItems.setChecked(!checkBox_unfold_mandatoryItems.isChecked());
			}
		};
		layout_unfold_mandatoryItems.setOnClickListener(unfoldListener);

		// Agree Toggle ALL Click EventListener
		View.OnClickListener toggleAllListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A click listener, so it runs only on user taps. By then the box already shows
				// its new state, which is what isChecked reads below.
				if(!mShowAllAgree) {
					return;
				} else {
					if (checkBox_toggle_all.isChecked() == true) {
						if(mShowTerms == true) {
							// Checking the mandatory toggle fires toggleMandatoryItemsListener,
							// which also ticks terms, privacy collection and the ixrorio box.
							checkBox_toggle_mandatoryItems.setChecked(true);
							if (mShowIxrorioPrivacyProviding == true)
                                checkBox_ixrorioPrivacyProviding.setChecked(true);
                            if(mShowPrivacyProviding == true)
							    checkBox_privacyProviding.setChecked(true);
						}

                        // The push boxes are set even when hidden; agreeListener reads them only
                        // when mShowPushAd is true. push_ad goes first so the night box is
                        // clickable again before it is checked.
                        checkBox_push_ad.setChecked(true);
                        checkBox_push_ad_night.setChecked(true);

					} else {
						if(mShowTerms == true) {
							checkBox_toggle_mandatoryItems.setChecked(false);
                            if (mShowIxrorioPrivacyProviding == true)
                                checkBox_ixrorioPrivacyProviding.setChecked (false);
                            if(mShowPrivacyProviding == true)
							    checkBox_privacyProviding.setChecked(false);
						}

						// Unchecking push_ad already unchecks and locks the night box through
						// pushAdListener; the next line then changes nothing.
						checkBox_push_ad.setChecked(false);
					    checkBox_push_ad_night.setChecked(false);
					}
				}
			}
		};
		checkBox_toggle_all.setOnClickListener(toggleAllListener);

		// 동의 버튼 클릭 핸들러 연결
		View.OnClickListener agreeListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Goes ahead only when terms are hidden or the mandatory toggle is checked;
				// otherwise the tap does nothing.
				if((mShowTerms == true && checkBox_toggle_mandatoryItems.isChecked() == true) || mShowTerms == false) {
						List<HSPTermsOfService> terms = new ArrayList<HSPTermsOfService>();
						{
							HSPTermsOfService term;

							// Every entry is added only when terms are shown; the ixrorio and
							// third-party entries also need their rows shown.
                            if (mShowTerms == true) {
							term = new HSPTermsOfService();
							term.category = "agreedApplicationTerms";
							term.answer = checkBox_termsOfUse.isChecked();
							terms.add(term);

							term = new HSPTermsOfService();
							term.category = "agreedPrivacyCollection";
							term.answer = checkBox_privacyCollection.isChecked();
							terms.add(term);

                                if(mShowIxrorioPrivacyProviding == true) {
                                    term = new HSPTermsOfService();
                                    term.category = "agreedProvideIxrorioWithPrivacy";
                                    term.answer = checkBox_ixrorioPrivacyProviding.isChecked();
                                    terms.add(term);
                                }

                                if(mShowPrivacyProviding == true) {
                                    term = new HSPTermsOfService();
                                    term.category = "agreedProvidePaycoWithPrivacy";
                                    term.answer = checkBox_privacyProviding.isChecked();
                                    terms.add(term);
                                }
                            }
                        }

                        // Called even when the list is empty, as for PUSH_ONLY, where terms are
                        // hidden and no entry is added.
                        HSPUtil.setTermsOfService(terms, null);

						// 광고성수신에 대한 로직
						if(mShowPushAd == true) {
							// The ad push answers are always saved locally when ad push is shown.
							// The server call follows only when getMemberNo() is above 0;
							// otherwise a toast summarizes the choice.
							PreferenceUtil.savePreferenceWithPackg(HSPMessage.IS_CALL_PUSH_AGREE_ALERT, true);
							PreferenceUtil.savePreferenceWithPackg(HSPMessage.AD_PUSH_KEY, checkBox_push_ad.isChecked());
							PreferenceUtil.savePreferenceWithPackg(HSPMessage.AD_NIGHT_PUSH_KEY, checkBox_push_ad_night.isChecked());
							if(HSPCore.getInstance().getMemberNo() > 0) {
								HSPMessage.setAdPushAgreement(HSPCore.getInstance().getGameActivity(), checkBox_push_ad.isChecked(), checkBox_push_ad_night.isChecked(), true, new HSPMessage.HSPAlertAdPushAgreementCB() {
									@Override
									public void onCheckResult(Boolean agreedAd, Boolean agreedNight, HSPResult result) {
										if(result.isSuccess()) {
											Log.i(TAG, "setAdPushAgreement() succeeded : " + agreedAd + ", " + agreedNight);
										} else {
											Log.w(TAG, "setAdPushAgreement() failed :  : " + result);
										}
									}
								});
							} else {
								// mShowPushAd is already true here, so both arguments are simply
								// the two box states.
								HSPUtil.showToastMessage(HSPCore.getInstance().getGameActivity(), getLastAlertMsg(mShowPushAd == true ? checkBox_push_ad.isChecked() : false, mShowPushAd == true ? checkBox_push_ad_night.isChecked() : false), Toast.LENGTH_SHORT);
							}
						}

						// The screen closes with true at once, without waiting for
						// setAdPushAgreement to answer.
						closeCurrentView(true);
					}
			}
		};
		button_agree.setOnClickListener(agreeListener);

		// set checkbox's value (checked, unchecked)
		checkBox_toggle_mandatoryItems.setChecked(mToggleMandatoryItems);
		checkBox_unfold_mandatoryItems.setChecked(mUnfoldMandatoryItems);
		checkBox_privacyProviding.setChecked(mPrivacyProviding);
		checkBox_push_ad.setChecked(mPushAd);
		checkBox_push_ad_night.setChecked(mPushAdNight);

		// The all-agree box is set directly as well, since unchanged boxes above fire no listener
		// that would do it.
		checkAllToggle(getCheckBoxListForAllToggle(), checkBox_toggle_all);

		// execute btn. for terms of use in detail
		View gameUseWebBtn = mMainView.findViewWithTag("view_termsOfUse_detail");
		gameUseWebBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				HSPServiceProperties prop = HSPCore.getInstance().getServiceProperties();
				// Each detail button first loads service properties. On failure, or when
				// HSPServiceDomain.isToastGame() is false, the tap ends with only a debug log.
				prop.loadServiceProperties(new HSPServiceProperties.HSPLoadServicePropertiesCB() {

					@Override
					public void onServicePropertiesLoad(HSPResult result) {
						if (result.isSuccess() == false) {
							Log.d(TAG, "there is error with getting LNC Info");
							return;
						}

						if (HSPServiceDomain.isToastGame() == false) {
							Log.d(TAG, "it is for only ToastGame");
							return;
						}

						// Opens the terms page with history off and the current view set to close,
						// using the same parameter names as the main screen.
						HSPUiUri termsUrl = HSPUiFactory.getUiUri("supports.terms.ixrorio");
						termsUrl.setParameter("_gnbShow", "false");
						termsUrl.setParameter("_history", "false");
						termsUrl.setParameter("_closecurrentview", "true");
						HSPUiLauncher.getInstance().launch(termsUrl);
					}

				});
			}
		});

		// execute btn. for personal info. collection in detail
		View privacyCollectionWebBtn = mMainView.findViewWithTag("view_privacyCollection_detail");
		privacyCollectionWebBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				HSPServiceProperties prop = HSPCore.getInstance().getServiceProperties();
				prop.loadServiceProperties(new HSPServiceProperties.HSPLoadServicePropertiesCB() {

					@Override
					public void onServicePropertiesLoad(HSPResult result) {
						if (result.isSuccess() == false) {
							Log.d(TAG, "there is error with getting LNC Info");
							return;
						}

						if (HSPServiceDomain.isToastGame() == false) {
							Log.d(TAG, "it is for only ToastGame");
							return;
						}
						// Same flow as the terms detail button, only launching the privacy
						// collection page.
						HSPUiUri termsUrl = HSPUiFactory.getUiUri("supports.terms.personal.collection");
						termsUrl.setParameter("_gnbShow", "false");
						termsUrl.setParameter("_history", "false");
						termsUrl.setParameter("_closecurrentview", "true");
						HSPUiLauncher.getInstance().launch(termsUrl);
					}

				});
			}

		});

        // execute btn. for ixrorio personal info. providing in detail
        View ixrorioPrivacyProvidingWebBtn = mMainView.findViewWithTag("view_ixrorioPrivacyProviding_detail");
        ixrorioPrivacyProvidingWebBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HSPServiceProperties prop = HSPCore.getInstance().getServiceProperties();
                prop.loadServiceProperties(new HSPServiceProperties.HSPLoadServicePropertiesCB() {

                    @Override
                    public void onServicePropertiesLoad(HSPResult result) {
                        if (result.isSuccess() == false) {
                            Log.d(TAG, "there is error with getting LNC Info");
                            return;
                        }

                        if (HSPServiceDomain.isToastGame() == false) {
                            Log.d(TAG, "it is for only ToastGame");
                            return;
                        }

                        // Same flow, launching the ixrorio providing page.
                        HSPUiUri termsUrl = HSPUiFactory.getUiUri("supports.terms.ixrorio.personal.providing");
                        termsUrl.setParameter("_gnbShow", "false");
                        termsUrl.setParameter("_history", "false");
                        termsUrl.setParameter("_closecurrentview", "true");
                        HSPUiLauncher.getInstance().launch(termsUrl);
                    }

                });
            }

        });

		// execute btn. for personal info. providing in detail
		View privacyProvidingWebBtn = mMainView.findViewWithTag("view_privacyProviding_detail");
		privacyProvidingWebBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				HSPServiceProperties prop = HSPCore.getInstance().getServiceProperties();
				prop.loadServiceProperties(new HSPServiceProperties.HSPLoadServicePropertiesCB() {

					@Override
					public void onServicePropertiesLoad(HSPResult result) {
						if (result.isSuccess() == false) {
							Log.d(TAG, "there is error with getting LNC Info");
							return;
						}

						if (HSPServiceDomain.isToastGame() == false) {
							Log.d(TAG, "it is for only ToastGame");
							return;
						}

						// Same flow, launching the third-party providing page.
						HSPUiUri termsUrl = HSPUiFactory.getUiUri("supports.terms.personal.providing");
						termsUrl.setParameter("_gnbShow", "false");
						termsUrl.setParameter("_history", "false");
						termsUrl.setParameter("_closecurrentview", "true");
						HSPUiLauncher.getInstance().launch(termsUrl);
					}

				});
			}

		});
		
	}

	public static String getLastAlertMsg(boolean advertisement, boolean night) {
		Log.d(TAG, "getLastAlertMsg::" + advertisement + " :: night :: " + night);
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so one is added. Example: March is 2 and becomes 3.
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);

        // The fourth argument stays empty when both answers match and holds the accept-agree text
        // when they differ; the fifth depends on night alone. Example: true and false gives
        // accept-agree plus disagree; true and true gives nothing plus agree.
        String strOutputMsg = ResourceUtil.getString("hsp.push.last.alert.msg",
                AppUtil.getDefaultAppName(ResourceUtil.getContext()),
                year, month, day,
                ((advertisement == night) ? "" : ResourceUtil.getString("hsp.push.last.alert.msg.accept.agree")),
                (night == true) ? ResourceUtil.getString("hsp.push.last.alert.msg.agree") : ResourceUtil.getString("hsp.push.last.alert.msg.disagree")
        );

        return strOutputMsg;
    }
}
