/*
 * Shows a fixed "check your internet connection" dialog, keeps every dialog it shows so they can
 * all be closed together, and wraps a connectivity check. Each showErrorDialog call builds a new
 * full-width dialog, adds it to the vector and points the dialog field at it. dismissAll walks the
 * vector, but only after at least one dialog has been shown.
 */
package com.nz.appos.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.nz.appos.R;

import java.util.Vector;

public class ErrorDialog {
	/**
	 * Grows by one per showErrorDialog call and nothing here removes entries, so dismissAll also
	 * visits dialogs the user already closed; the isShowing check skips those.
	 */
	private Vector<Dialog> dialogs=new Vector<>();
	Context context;
	Dialog dialog;

	public ErrorDialog(Context context) {
		this.context = context;
	}

	public void showErrorDialog() {
		 dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogview = layoutInflater.inflate(R.layout.common_dialog,
				null);
		TextView title=(TextView) dialogview.findViewById(R.id.title);
		TextView body=(TextView) dialogview.findViewById(R.id.dialogBody);
		title.setText("Note.");
		body.setText("Please check your internet connection.");
		dialog.setContentView(dialogview);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		// Starts from the window's current attributes so that only width, height and gravity
		// change.
		lp.copyFrom(dialog.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.gravity = Gravity.CENTER;
		dialog.getWindow().setAttributes(lp);
		dialogs.add(dialog);
		dialog.show();
		 TextView complete = (TextView) dialogview
				.findViewById(R.id.dialogAction);
		// Captured separately so the button closes this dialog even after a later call repoints
		// the dialog field.
		final Dialog shown = dialog;
		complete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				shown.dismiss();
			}
		});
	}
	public void dismissAll(){
		// The field is non-null only after a first showErrorDialog, so before that this call does
		// nothing.
		if(dialog!=null){
			for(Dialog dialog:dialogs){
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		}
	}

	/**
	 * Returns exactly what ConnectionDetector.isConnectingToInternet reports for this context.
	 */
	public boolean checkInternetCon() {

		boolean status;
		ConnectionDetector cd = new ConnectionDetector(context);

		if (!cd.isConnectingToInternet()) {
			status = false;
		} else {
			status = true;
		}
		return status;
	}
}
