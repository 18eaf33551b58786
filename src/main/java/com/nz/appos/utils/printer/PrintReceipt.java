/*
 * Every request first runs the Star status query on the stored PORT and PORT_ADDRESS behind a
 * non-cancellable spinner. This happens even when preferences pick the Bluetooth or Epson printer,
 * in which case the status is ignored. Callers learn the outcome from a FILTER_PRINT_PERFORMED
 * broadcast carrying the request's mode, a msg text and an ERROR flag. That broadcast is sent
 * here, by the chained PrintFunction, or from the Bluetooth listener.
 */
package com.nz.appos.utils.printer;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.nz.appos.R;
import com.nz.appos.printer.EpsonPrinter;
import com.nz.appos.utils.ConstantValue;
import com.nz.appos.utils.Preferences;
import com.starmicronics.stario.StarPrinterStatus;

/**
 * Checks the printer status first, and only starts a PrintFunction with the same body, path and
 * mode when the printer is online. Otherwise it broadcasts a failure and shows a toast. A Bluetooth
 * or Epson printer chosen in PrinterActivity (PRINTER 1 or 2) gets the text instead.
 */
public class PrintReceipt extends
		AsyncTask<Void, Void, StarPrinterStatus> {
	Context mContext;
	Preferences mPreferences;
	ProgressDialog mProgressDialog;
	String textBody = "";
	String path = "";
	/**
	 * Only copied into each broadcast as "mode" and passed on to PrintFunction.
	 */
	int mode = 0;
	public PrintReceipt(Context context, String receipt, String path, int flag) {
		super();
		this.mode = flag;
		this.mContext = context;
		textBody = receipt;
		mPreferences = new Preferences().getInstance(mContext);
		this.path = path;
		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setMessage("Communicating...");
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setCancelable(false);
	}

	@Override
	protected void onPreExecute() {
		// Shown for every printer type, because the status query runs before the printer choice is
		// read.
		mProgressDialog.show();
	}

	@Override
	protected StarPrinterStatus doInBackground(Void... params) {
		StarPrinterStatus status = Communication.retrieveStatus(
				mPreferences.getString("PORT"), mPreferences.getString("PORT_ADDRESS"), 10000,
				mContext);
		return status;
	}

	@Override
	protected void onPostExecute(StarPrinterStatus status) {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		// PRINTER 1 and 2: the Bluetooth and the Epson printer chosen in PrinterActivity.
		if (mPreferences.getInt("PRINTER") == 1) {
			printBluetooth();
			return;
		} else if (mPreferences.getInt("PRINTER") == 2) {
			// EpsonPrinter tells a failure only by its own toast; the broadcast ends the caller's wait.
			new EpsonPrinter(mContext, textBody, path).performPrint();
			sendResult("Success!", false);
			return;
		}
		// Any other PRINTER value uses the Star printer at PORT and PORT_ADDRESS.
		String errMessage ="" ;
		Intent in = new Intent();
		in.setAction(ConstantValue.FILTER_PRINT_PERFORMED);
		in.putExtra("mode", mode);
		if (status != null) {
			if (!status.offline) {
				// No broadcast here: PrintFunction sends it once its own send has finished.
				PrintFunction printFunction = new PrintFunction(mContext,
						textBody,path,mode);
				printFunction.execute();
			}else{
				errMessage = "printer is offline";
				in.putExtra("msg", errMessage);
				in.putExtra("ERROR", true);
				mContext.sendBroadcast(in);
				Toast.makeText(mContext, "Printer is offline", Toast.LENGTH_LONG)
				.show();
			}
		}else{
			
			// A null status is handled like an offline printer, with the same broadcast and toast.
			errMessage = "printer is offline";
			in.putExtra("msg", errMessage);
			in.putExtra("ERROR", true);
			mContext.sendBroadcast(in);
			
			Toast.makeText(mContext, "Printer is offline", Toast.LENGTH_LONG)
			.show();
		}
	}

	/**
	 * Writes the text to the paired Bluetooth printer named EPSONDEVICE over its serial port.
	 */
	private void printBluetooth() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter != null) {
			// Only bonded devices are searched, and the first whose name equals the stored
			// EPSONDEVICE is used; devices with no name are skipped.
			for (BluetoothDevice device : adapter.getBondedDevices()) {
				if (device.getName() != null && device.getName().equals(mPreferences.getString("EPSONDEVICE"))) {
					// Runs without a spinner of its own. The listener turns anything but "Success"
					// into an error broadcast plus a toast of that word, such as "Not Connected".
					new BluetoothDeviceStatus(mContext, false, device, textBody, "PRINT",
							(result, tag) -> sendResult(result, !result.equals("Success"))).execute();
					return;
				}
			}
		}
		// Reached when there is no Bluetooth adapter or no matching bonded device; it is reported
		// with the same text as an offline Star printer.
		sendResult("printer is offline", true);
	}

	/**
	 * Shared result path for the Bluetooth and Epson branches; a toast appears only for errors and
	 * shows the message itself.
	 */
	private void sendResult(String message, boolean error) {
		Intent in = new Intent();
		in.setAction(ConstantValue.FILTER_PRINT_PERFORMED);
		in.putExtra("mode", mode);
		in.putExtra("msg", message);
		in.putExtra("ERROR", error);
		mContext.sendBroadcast(in);
		if (error) {
			Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Shows a prompt built from switch_mode_layout, and the intent only shapes it. Non-null shows
	 * the sub text and a "Yes" button. Null hides the divider and that button and relabels cancel
	 * as "Ok". Neither button uses the intent; both just dismiss.
	 */
	public void errDialog(String titleText, String desc, String subDesc,
			final Intent intent) {
		final Dialog dialog = new Dialog(mContext);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		LayoutInflater layoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		dialog.setContentView(R.layout.switch_mode_layout);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();

		lp.copyFrom(dialog.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.gravity = Gravity.CENTER;
		dialog.getWindow().setAttributes(lp);
		dialog.show();

		TextView tv_ok = (TextView) dialog
				.findViewById(R.id.switchtv);
		TextView tv_cancel = (TextView) dialog
				.findViewById(R.id.cancel);
		TextView title = (TextView) dialog
				.findViewById(R.id.title);
		
		TextView sub_title = (TextView) dialog
				.findViewById(R.id.dialogBody);
		
		TextView tv_sub_part = (TextView) dialog
				.findViewById(R.id.tv_sub_part);
		if (intent != null) {
			tv_sub_part.setVisibility(View.VISIBLE);
			tv_ok.setText("Yes");
		} else {
			View view = dialog.findViewById(R.id.view2);
			view.setVisibility(View.GONE);
			tv_cancel.setText("Ok");
			tv_ok.setVisibility(View.GONE);
		}
		title.setText(titleText);
		sub_title.setText(desc);
		// Runs after the intent branch, so an empty subDesc hides the sub text even when an intent
		// was given; subDesc must not be null.
		if (subDesc.equalsIgnoreCase("")) {
			tv_sub_part.setVisibility(View.GONE);
		} else {
			tv_sub_part.setVisibility(View.VISIBLE);
		}
		tv_sub_part.setText(subDesc);

		tv_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		tv_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

}
