/*
 * Builds a horizontal bar with the app's name and a close button, and ContentViewContainer.show
 * places its view above the screen and wires the button through setOnCloseClick to
 * onBackButtonPressed.
 */
package com.ixrorio.hsp.ui.view;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrorio.hsp.ui.ContentViewContainer;
import com.ixrorio.hsp.ui.HSPUiUri;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.util.AppUtil;

/**
 * The bar shown above a screen whose uri has _topbarShow=true: the app's name and a close button,
 * left out when _topbarCloseShow=false.
 */
public class TopBarViewToast extends ContentViewContainer {

	private final Button mCloseButton;

	public TopBarViewToast(HSPUiUri uri) {
		super(uri);
		LinearLayout bar = new LinearLayout(getActivity());
		TextView title = new TextView(getActivity());
		title.setText(AppUtil.getDefaultAppName(ResourceUtil.getContext()));
		// Width 0 with weight 1 lets the title take whatever space the button leaves.
		bar.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
		mCloseButton = new Button(getActivity());
		mCloseButton.setText(ResourceUtil.getString("hsp.terms.topbar.close"));
		// Only the exact string "false" hides the button, so a missing parameter keeps it shown.
		if ("false".equals(uri.getParameter("_topbarCloseShow"))) {
			mCloseButton.setVisibility(View.GONE);
		}
		bar.addView(mCloseButton);
		setView(bar);
	}

	public void setOnCloseClick(View.OnClickListener listener) {
		mCloseButton.setOnClickListener(listener);
	}
}
