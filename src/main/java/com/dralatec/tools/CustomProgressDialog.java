/*
 * A dialog that can only be built through createDialog, which sets up a title-less, transparent
 * window holding a bare ProgressBar. Callers show it before a request and cancel it when the reply
 * arrives.
 */
package com.dralatec.tools;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/** A bare spinner shown while a request runs. */
public class CustomProgressDialog extends Dialog {

	private CustomProgressDialog(Context context) {
		super(context);
	}

	public static CustomProgressDialog createDialog(Context context) {
		CustomProgressDialog dialog = new CustomProgressDialog(context);
		// Window features must be requested before setContentView, or the platform throws.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(new ProgressBar(context));
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// A tap outside does not dismiss the spinner, but the dialog stays cancelable, so the back
		// key still closes it.
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
}
