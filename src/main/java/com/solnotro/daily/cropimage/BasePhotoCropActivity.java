package com.solnotro.daily.cropimage;

import android.app.Activity;
import android.content.Intent;

import com.solnotro.daily.BaseActionBar;

/**
 * Routes the result of the gallery crop (request CropHelper.REQUEST_CROP) to the CropHandler
 * callbacks.
 */
public abstract class BasePhotoCropActivity extends BaseActionBar implements CropHandler {

	@Override
	public Activity getContext() {
		return this;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != CropHelper.REQUEST_CROP)
			return;
		if (resultCode == RESULT_OK)
			onPhotoCropped(getCropParams().uri);
		else if (resultCode == RESULT_CANCELED)
			onCropCancel();
		else
			onCropFailed("crop result " + resultCode);
	}
}
