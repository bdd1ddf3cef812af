/*
 * Wraps AlertDialog.Builder for a context kept from construction.
 */
package com.utils;

import android.app.AlertDialog;
import android.content.Context;

import com.solnotro.daily.R;

public class MyDialog {
	private Context ctx;

	public MyDialog(Context ctx) {
		this.ctx = ctx;
	}

	/** Title, message and a cancel button; callers add the positive button. */
	public AlertDialog.Builder buildDialog(String title, String message) {
		// The cancel button has no listener, so pressing it only dismisses the dialog. The builder
		// is returned unshown.
		return new AlertDialog.Builder(ctx).setTitle(title).setMessage(message)
				.setNegativeButton(ctx.getString(R.string.cancel), null);
	}
}
