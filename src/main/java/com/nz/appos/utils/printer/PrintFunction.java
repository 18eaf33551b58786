/*
 * Prints a text receipt on a Star printer. doInBackground renders the whole body into a
 * 576-pixel-wide bitmap and wraps it in a Star command document that ends with a partial cut. It
 * then sends the document through Communication with the stored emulation, port and address.
 * onPostExecute maps the Communication.Result to a message, toasts on failure and broadcasts
 * FILTER_PRINT_PERFORMED with the caller's mode, the message and an ERROR flag. The class also
 * holds PDF-to-bitmap helpers and a simple error dialog; the print path never reads filePath.
 */
package com.nz.appos.utils.printer;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.Layout.Alignment;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.nz.appos.R;
import com.nz.appos.utils.ConstantValue;
import com.nz.appos.utils.Preferences;
import com.nz.appos.utils.printer.Communication.Result;
import com.starmicronics.starioextension.ICommandBuilder;
import com.starmicronics.starioextension.ICommandBuilder.AlignmentPosition;
import com.starmicronics.starioextension.ICommandBuilder.CodePageType;
import com.starmicronics.starioextension.ICommandBuilder.CutPaperAction;
import com.starmicronics.starioextension.ICommandBuilder.InternationalType;
import com.starmicronics.starioextension.StarIoExt;
import com.starmicronics.starioextension.StarIoExt.Emulation;
import com.sun.pdfview.PDFFile;
import com.sun.pdfview.PDFPage;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import net.sf.andpdf.nio.ByteBuffer;

import org.apache.commons.io.IOUtils;
import org.vudroid.core.DecodeServiceBase;
import org.vudroid.pdfdroid.codec.PdfContext;
import org.vudroid.pdfdroid.codec.PdfPage;

public class PrintFunction extends AsyncTask<String, Void, Result> {
	Context mContext;
	Preferences mPreferences;
	ProgressDialog mProgressDialog;
	String textBody = "";
	String filePath = "";
	/**
	 * Not used for printing; it is only copied into the result broadcast as "mode".
	 */
	int mode = 0;

	public PrintFunction(Context context, String receipt, String filePath,
			int flag) {
		super();
		this.mode = flag;
		this.mContext = context;
		mProgressDialog = new ProgressDialog(mContext);
		this.filePath = filePath;
		this.textBody = receipt;
		mPreferences = new Preferences().getInstance(mContext);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	public void append3inchTextReceiptData(ICommandBuilder builder) {
		// Text mode sets a UTF-8 code page, the USA character set, no extra character spacing and
		// centred lines. It then appends the body's bytes in the platform default charset, which
		// is UTF-8 on Android. doInBackground uses the bitmap path instead.
		builder.appendCodePage(CodePageType.UTF8);
		builder.appendInternational(InternationalType.USA);
		builder.appendCharacterSpace(0);
		builder.appendAlignment(AlignmentPosition.Center);
		builder.append(textBody.getBytes());
	}

	public byte[] createTextReceiptData(Emulation emulation) {
		ICommandBuilder builder = StarIoExt.createCommandBuilder(emulation);
		builder.beginDocument();
		// An empty body skips the image, so the printer only feeds and cuts; textBody must not be
		// null here.
		if (!textBody.equalsIgnoreCase("")) {
			Bitmap bitmap = createBitmap();
			builder.appendBitmap(bitmap, false);
		}
		builder.appendCutPaper(CutPaperAction.PartialCutWithFeed);
		builder.endDocument();
		return builder.getCommands();
	}

	public static Bitmap createBitmapFromText(String printText, int textSize,
			int printWidth, Typeface typeface) {
		Paint paint = new Paint();
		paint.setTextSize(textSize);
		paint.setTypeface(typeface);
		Rect bounds = new Rect();
		paint.getTextBounds(printText, 0, printText.length(), bounds);
		TextPaint textPaint = new TextPaint(paint);
		// The layout wraps at printWidth and grows downward, so the bitmap is exactly printWidth
		// wide and as tall as the wrapped lines need. A spacing multiplier of 1.0 with 0 extra
		// keeps the font's natural line spacing.
		StaticLayout staticLayout = new StaticLayout(printText, textPaint,
				printWidth, Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
		Bitmap bitmap = Bitmap.createBitmap(staticLayout.getWidth(),
				staticLayout.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// New bitmaps are transparent; painting white first makes the areas without text white.
		canvas.drawColor(Color.WHITE);
		canvas.translate(0, 0);
		staticLayout.draw(canvas);
		return bitmap;
	}

	public Bitmap createBitmap() {
		// Fixed 24 px text in a 576 px line: a body of two short lines gives a 576-wide bitmap two
		// text lines high, and a longer line wraps onto more.
		int textSize = 24, printWidth = 576;
		Typeface typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
		return createBitmapFromText(textBody, textSize, printWidth, typeface);
	}

	@Override
	protected Result doInBackground(String... params) {
		// The emulation is read from preferences so the command bytes match the configured printer
		// model.
		Emulation emulation = mPreferences.getEmulation();

		byte[] bytes = createTextReceiptData(emulation);

		Result result = Communication.sendCommands(bytes,
				mPreferences.getString("PORT"),
				mPreferences.getString("PORT_ADDRESS"), 10000, mContext);
		return result;

	}

	@Override
	protected void onPostExecute(Result result) {
		// This dialog is created without a message and this class never shows it; the dismiss only
		// matters if other code showed it.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		String errMessage = "";
		Intent in = new Intent();
		in.setAction(ConstantValue.FILTER_PRINT_PERFORMED);
		in.putExtra("mode", mode);
		// Any Result value not listed here falls to "Unknown error"; a null result would throw at
		// the switch.
		switch (result) {
		case Success:
			errMessage = "Success!";
			in.putExtra("msg", errMessage);
			break;
		case ErrorOpenPort:
			errMessage = "Fail to openPort";
			in.putExtra("msg", errMessage);
			break;
		case ErrorBeginCheckedBlock:
			errMessage = "Printer is offline (beginCheckedBlock)";
			in.putExtra("msg", errMessage);
			break;
		case ErrorEndCheckedBlock:
			errMessage = "Printer is offline (endCheckedBlock)";
			in.putExtra("msg", errMessage);
			break;
		case ErrorReadPort:
			errMessage = "Read port error (readPort)";
			in.putExtra("msg", errMessage);
			break;
		case ErrorWritePort:
			errMessage = "Write port error (writePort)";
			in.putExtra("msg", errMessage);
			break;
		default:
			errMessage = "Unknown error";
			in.putExtra("msg", errMessage);
		}
		// Only the Success text contains "Success", so ERROR is false for that case alone; every
		// failure also raises a long toast.
		if (errMessage.contains("Success")) {
			in.putExtra("ERROR", false);
		}else{
			in.putExtra("ERROR", true);
			Toast.makeText(mContext, "" + errMessage, Toast.LENGTH_LONG)
			.show();
		}
		// Receivers read "mode", "msg" and "ERROR" from this broadcast.
		mContext.sendBroadcast(in);
	}
	public void errDialog(String titleText,String desc) {
		// Shows a centred, content-sized dialog with the given title and text; the action view
		// only dismisses it.
		final Dialog dialog = new Dialog(mContext);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A transparent window background lets the layout's own background show.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		LayoutInflater layoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		dialog.setContentView(R.layout.error_dialog_layout);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();

		lp.copyFrom(dialog.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.gravity = Gravity.CENTER;
		dialog.getWindow().setAttributes(lp);
		dialog.show();

		// The views are looked up after setContentView, since dialog.findViewById searches that
		// layout.
		TextView tv_ok = (TextView) dialog
				.findViewById(R.id.dialogAction);
		TextView title = (TextView) dialog
				.findViewById(R.id.title);
		
		TextView dialogBody = (TextView) dialog
				.findViewById(R.id.dialogBody);
		
		
		title.setText(titleText);
		dialogBody.setText(desc);
		tv_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	/**
	 * Renders every page of the PDF at filePath into a list of bitmaps, each 1.5 times the page
	 * width at the page's own height; a 400×600 page becomes 600×600. Any failure is only logged,
	 * so the list holds the pages rendered before it, possibly none.
	 */
	public ArrayList<Bitmap> convertPdfToImage() {
		DecodeServiceBase decodeService = new DecodeServiceBase(new PdfContext());
		ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
		decodeService.setContentResolver(mContext.getContentResolver());
		try {
			File mFile = new File(filePath);
			Uri uri = Uri.fromFile(mFile);
			decodeService.open(uri);
			int pageCount = decodeService.getPageCount();
			for (int i = 0; i < pageCount; i++) {
				PdfPage page = (PdfPage) decodeService.getPage(i);
				RectF rectF = new RectF(0, 0, 1, 1);

				// render the whole page, 1.5x wider than its original width
				int rW = (int) (page.getWidth() * 1.5);
				int rH = page.getHeight() * 1;

				Bitmap bitmap = page.renderBitmap(rW, rH, rectF);

				bitmaps.add(bitmap);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The decode service is released whether or not rendering finished.
			decodeService.recycle();
		}

		return bitmaps;
	}

	/**
	 * Reads the whole stream into memory and renders only page 0 at the page's own size, dropping
	 * fractions, so 612.5 × 792.0 becomes 612 × 792. The stream is closed in every case. An
	 * IOException yields null; other exceptions still propagate after the close.
	 */
	public static Bitmap renderToBitmap(Context context, InputStream inStream) {
		Bitmap bi = null;

		try {
			byte[] bytearray = IOUtils.toByteArray(inStream);

			// create a byte buffer
			ByteBuffer buf = ByteBuffer.wrap(bytearray);

			// create PDF instance
			PDFFile mPdfFile = new PDFFile(buf);
			PDFPage mPdfPage = mPdfFile.getPage(0);

			// get the width and height for the PDF page
			float width = mPdfPage.getWidth();
			float height = mPdfPage.getHeight();

			// create a bitmap
			bi = mPdfPage.getImage((int) width, (int) height, null, true, true);

		} catch (IOException e1) {
			e1.printStackTrace();
		} finally {
			try {
				inStream.close();
			} catch (IOException ignore) {
			}
		}
		return bi;
	}
}
