/*
 * Prints a receipt on an Epson printer through the ePOS2 SDK. The receipt holds a centred text
 * body, then one image per page of an optional PDF, then a feed and cut. performPrint builds the
 * Printer from stored series and language settings and registers a receive listener. It then
 * queues the commands with createData and connects and sends them with connectPrinter. That order
 * matters, because sendData sends only what is already buffered. Once the printer reports the job,
 * the listener ends the transaction and disconnects.
 */
package com.nz.appos.printer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.Uri;
import android.widget.Toast;

import com.epson.epos2.Epos2Exception;
import com.epson.epos2.printer.Printer;
import com.epson.epos2.printer.PrinterStatusInfo;
import com.epson.epos2.printer.ReceiveListener;
import com.nz.appos.utils.Preferences;

import java.io.File;
import java.util.ArrayList;

import org.vudroid.core.DecodeServiceBase;
import org.vudroid.pdfdroid.codec.PdfContext;
import org.vudroid.pdfdroid.codec.PdfPage;

public class EpsonPrinter{
    Preferences preferences;
    Context context;
    /**
     * Created anew on each performPrint call, and used by createData and connectPrinter, so
     * neither of those works before performPrint has run.
     */
    Printer printer;
    String body;
    String filePath;



    public EpsonPrinter(Context context, String body, String filePath) {
        this.context = context;
        this.body = body;
        this.filePath = filePath;
    }

    /**
     * Any exception during setup is printed and stops the job there; nothing is returned to the
     * caller.
     */
    public void performPrint(){
        try {
            preferences = new Preferences().getInstance(context);
            // "SERIES" and "LANG" are stored ints passed straight to the SDK as the printer series
            // and language model.
            printer = new Printer(preferences.getInt("SERIES"),
                    preferences.getInt("LANG"), context);
            printer.setReceiveEventListener(new ReceiveListener() {
                @Override
                public void onPtrReceive(final Printer printer, int code, PrinterStatusInfo status, String printJobId) {
                    // The job is done: its transaction is ended and the printer let go, off the
                    // callback's thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                printer.endTransaction();
                                printer.disconnect();
                            } catch (Epos2Exception e) {}
                        }
                    }).start();
                }
            });

            // The commands are buffered before connecting; connectPrinter's sendData then sends
            // all of them at once.
            createData();
            connectPrinter();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Connects to the address stored as "TARGET", begins a transaction, checks status, and sends.
     * A failed step does not return early: each later step is still attempted, and connect
     * failures are silent.
     */
    private void connectPrinter() {
        boolean isBeginTransaction = false;

        try {
            printer.connect(preferences.getString("TARGET"), Printer.PARAM_DEFAULT);
        } catch (Exception e) {}

        try {
            printer.beginTransaction();
            isBeginTransaction = true;
        } catch (Exception e) {}

        if (!isBeginTransaction) {
            try {
                printer.disconnect();
            } catch (Epos2Exception e) {}
        }

        PrinterStatusInfo status = printer.getStatus();

        // isPrintable is false for a null status or a reported offline or unconnected printer;
        // that shows a toast and disconnects.
        if (!isPrintable(status)) {
            Toast.makeText(context, "Disconnected", Toast.LENGTH_SHORT).show();
            try {
                printer.disconnect();
            } catch (Exception e) {}
        }

        try {
            // On success the job result arrives later through the onPtrReceive listener set in
            // performPrint.
            printer.sendData(Printer.PARAM_DEFAULT);
        } catch (Exception e) {
            Toast.makeText(context, "Disconnected", Toast.LENGTH_SHORT).show();
            try {
                printer.disconnect();
            } catch (Exception ex) {}
        }
    }

    /**
     * Returns false for a null status, or when either the connection flag or the online flag
     * equals Printer.FALSE, and true in every other case.
     */
    private boolean isPrintable(PrinterStatusInfo status) {
        if (status == null) {
            return false;
        }

        if (status.getConnection() == Printer.FALSE) {
            return false;
        }
        else if (status.getOnline() == Printer.FALSE) {
            return false;
        }
        return true;
    }

    private void createData() {
        try {
            printer.addTextAlign(Printer.ALIGN_CENTER);
            printer.addText(body);
            printer.addFeedLine(1);
            // An empty path skips the PDF pages. A null path throws a NullPointerException, which
            // this catch does not take, so performPrint's catch ends the job before connecting.
            if (!filePath.equalsIgnoreCase("")){
                ArrayList<Bitmap> bitmaps = convertPdfToImage();
                for (int i = 0; i < bitmaps.size(); i++){
                    // Each bitmap is added whole, from its origin (0,0) to its full width and
                    // height.
                    printer.addImage(bitmaps.get(i), 0, 0, bitmaps.get(i).getWidth(),bitmaps.get(i).getHeight(), 1,
                            0, 0, -2.0, 2);
                }
            }
            // The feed-and-cut comes after the body and all page images, so the paper is cut once
            // at the end.
            printer.addCut(Printer.CUT_FEED);
        } catch (Epos2Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Opens the file with vudroid's decode service and renders each page to a bitmap. If an
     * exception occurs, the pages rendered so far are returned, which may be none. The service is
     * recycled in every case.
     */
    public ArrayList<Bitmap> convertPdfToImage(){
        DecodeServiceBase decodeService = new DecodeServiceBase(new PdfContext());
        ArrayList<Bitmap> bitmaps = new ArrayList<>();

        decodeService.setContentResolver(context.getContentResolver());
        try {
            File pdf = new File(filePath);
            decodeService.open(Uri.fromFile(pdf));
            int pageCount = decodeService.getPageCount();
            for (int i = 0; i < pageCount; i++) {
                PdfPage page = (PdfPage) decodeService.getPage(i);
                // The bounds run from 0 to 1 on both axes and the bitmap size equals the page
                // size, so each whole page is rendered at scale 1.
                RectF rectF = new RectF(0, 0, 1, 1);
                int pageRenderWidth = 1 * page.getWidth();
                int pageRenderHeight = 1 * page.getHeight();
                bitmaps.add(page.renderBitmap(pageRenderWidth, pageRenderHeight, rectF));

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            decodeService.recycle();
        }
        return bitmaps;
    }


}
