package com.solnotro.daily.cropimage;

import android.net.Uri;
import android.os.Environment;

import java.io.File;

public class CropParams {
	public Uri uri;

	/**
	 * A new file under EveryDaily/crop on external storage; Common.needUpload looks for "Every".
	 */
	public void setUri() {
		File dir = new File(Environment.getExternalStorageDirectory(), "EveryDaily/crop");
		dir.mkdirs();
		uri = Uri.fromFile(new File(dir, System.currentTimeMillis() + ".jpg"));
	}
}
