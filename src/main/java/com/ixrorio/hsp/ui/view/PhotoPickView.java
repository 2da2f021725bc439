package com.ixrorio.hsp.ui.view;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.ixrorio.hsp.ui.AppBundle;
import com.ixrorio.hsp.ui.ContentViewContainer;
import com.ixrorio.hsp.ui.HSPUiUri;
import com.ixrorio.hsp.util.Log;

import java.io.InputStream;

/**
 * Photo pick screen ("profile.myprofile.photopick"): lets the user pick an image with the device's
 * gallery, leaves it as a Bitmap in AppBundle under "_crop_image" and closes. Nothing is left
 * there when the user cancels or the image can not be read.
 */
public class PhotoPickView extends ContentViewContainer {

	static final String TAG = PhotoPickView.class.getSimpleName();

	private static final String CROP_IMAGE = "_crop_image";
	private static final int REQUEST_PICK_IMAGE = 0x4850;

	public PhotoPickView(HSPUiUri uri) {
		super(uri);
		Log.d(TAG, "PhotoPickView : " + uri);
		Activity activity = getActivity();
		setView(new FrameLayout(activity));

		// The gallery's answer comes back to this headless fragment of the game activity.
		PickFragment fragment = new PickFragment();
		fragment.mView = this;
		activity.getFragmentManager().beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
	}

	private void onImagePicked(Activity activity, Intent data) {
		if (data != null && data.getData() != null) {
			try {
				InputStream in = activity.getContentResolver().openInputStream(data.getData());
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				in.close();
				AppBundle.setBundle(CROP_IMAGE, bitmap);
			} catch (Exception e) {
				Log.e(TAG, "cannot read the picked image " + data.getData(), e);
			}
		}
		closeView();
	}

	public static class PickFragment extends Fragment {
		PhotoPickView mView;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			try {
				startActivityForResult(intent, REQUEST_PICK_IMAGE);
			} catch (Exception e) {
				Log.e(TAG, "no gallery app", e);
				finish(null);
			}
		}

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			if (requestCode == REQUEST_PICK_IMAGE) {
				finish(resultCode == Activity.RESULT_OK ? data : null);
			}
		}

		private void finish(Intent data) {
			Activity activity = getActivity();
			activity.getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
			if (mView != null) {
				mView.onImagePicked(activity, data);
			}
		}
	}
}
