/*
 * Drives PrinterActivity to find, choose and check a printer of the kind chosen by spinner
 * position, then prints a receipt through PrintReceipt or PrintFunction and inspects what the
 * printer received. Star and Epson output is read from the files named by their PAPER_FILE
 * constants. Bluetooth output is read from the sink of the socket the activity opened. Print
 * results arrive as FILTER_PRINT_PERFORMED broadcasts. print clears older broadcasts first, so a
 * result left over from an earlier print cannot end its wait. Tests set the static
 * StandInStarPrinter.coverOpen flag to make the Star printer report offline, and setUp closes it
 * again.
 */
package com.nz.appos.printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.epson.epos2.printer.Printer;
import com.nz.appos.AppRunner;
import com.nz.appos.R;
import com.nz.appos.utils.ConstantValue;
import com.nz.appos.utils.Preferences;
import com.nz.appos.utils.printer.PrintFunction;
import com.nz.appos.utils.printer.PrintReceipt;
import com.starmicronics.stario.StandInStarPrinter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.UUID;

/** Choose a printer in PrinterActivity, and print a receipt on it through PrintReceipt. */
@RunWith(RobolectricTestRunner.class)
public class PrinterTest {

    /**
     * Three lines ending in a newline. The Epson test expects them back with a blank line and a
     * cut marker added; the Bluetooth test expects them unchanged.
     */
    private static final String RECEIPT = "Main Street\nCoffee    1 x 3.50\nTotal         3.50\n";

    private AppRunner app;
    private Preferences prefs;

    @Before
    public void setUp() throws Exception {
        app = new AppRunner();
        prefs = new Preferences().getInstance(AppRunner.context());
        // coverOpen is static and would otherwise carry over from a test that opened it.
        StandInStarPrinter.coverOpen = false;
    }

    @After
    public void tearDown() {
        app.stop();
    }

    private Activity printerScreen() throws Exception {
        // The till is opened first, and the printers screen is started from its welcome activity.
        Activity welcome = app.openTill();
        return AppRunner.start(new Intent(welcome, PrinterActivity.class));
    }

    /** Searches with the spinner at the given kind and taps the first printer found. */
    public static void chooseFirst(Activity screen, int kind) throws Exception {
        ((Spinner) screen.findViewById(R.id.spinPrinter)).setSelection(kind);
        // The tests use position 0 for the Star printer, 1 for the paired Bluetooth printer and 2
        // for the Epson printer.
        AppRunner.click(screen, R.id.btSearch);
        RecyclerView list = screen.findViewById(R.id.recPrinter);
        // Each check measures and lays the list out at 1000 by 1000, so results that arrived since
        // the last check exist as child views before they are counted.
        AppRunner.waitUntil(() -> {
            list.measure(0, 0);
            list.layout(0, 0, 1000, 1000);
            return list.getChildCount() > 0;
        });
        // Tapping the row's container chooses the printer; idling the main looper then runs the
        // main-thread tasks queued so far.
        list.getChildAt(0).findViewById(R.id.linearPr).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the stand-in printer writing to the given file has printed. */
    private static String paper(String file) {
        File f = new File(AppRunner.context().getFilesDir(), file);
        try {
            // A missing file means nothing was printed and reads as an empty string, which the
            // Epson and offline tests compare against.
            return f.exists() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : "";
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The last print-result broadcast, null when none was sent. */
    private static Intent lastPrintResult() {
        Intent last = null;
        // Keeps the last matching broadcast, so after several prints the latest result is
        // returned.
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (ConstantValue.FILTER_PRINT_PERFORMED.equals(intent.getAction())) {
                last = intent;
            }
        }
        return last;
    }

    private static Intent print(Activity screen, String receipt) throws Exception {
        // Clearing first means the wait below can only be met by a result sent after this call.
        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
        new PrintReceipt(screen, receipt, "", ConstantValue.PRINT_CUSTOMER).execute();
        AppRunner.waitUntil(() -> lastPrintResult() != null);
        // The result broadcast carries the mode the receipt was printed in, checked here to be the
        // customer copy.
        assertEquals(ConstantValue.PRINT_CUSTOMER, lastPrintResult().getIntExtra("mode", 0));
        return lastPrintResult();
    }

    @Test
    public void starPrinterIsFoundCheckedAndPrintsTheReceipt() throws Exception {
        Activity screen = printerScreen();
        chooseFirst(screen, 0);
        // Choosing the Star printer checks its status and reports it online by toast; the choice
        // is stored as printer_option 12.
        AppRunner.waitUntil(() -> "TCP:127.0.0.1 is online".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(StandInStarPrinter.MODEL_NAME, ((TextView) screen.findViewById(R.id.tv_printer_name)).getText().toString());
        assertEquals(12, prefs.getInt("printer_option"));

        Intent result = print(screen, RECEIPT);
        assertFalse(result.getBooleanExtra("ERROR", true));
        assertEquals("Success!", result.getStringExtra("msg"));
        // The TSP100 model takes StarGraphic commands: the receipt's text as an image as wide as
        // three-inch paper, then a cut.
        Bitmap built = PrintFunction.createBitmapFromText(RECEIPT, 24, 576, Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
        // The same text rebuilt at size 24 and 576 pixels wide predicts the raster height. The
        // printed output must start with the header and a raster line of PAPER_SIZE_THREE_INCH by
        // that height, and end with the cut. The image bytes in between are not compared.
        String printed = paper(StandInStarPrinter.PAPER_FILE);
        assertTrue(printed, printed.startsWith("== StarGraphic ==\n[raster " + ConstantValue.PAPER_SIZE_THREE_INCH
                + "x" + built.getHeight() + "]\n"));
        assertTrue(printed.endsWith("----- cut -----\n"));
    }

    @Test
    public void epsonPrinterIsDiscoveredConnectedAndPrintsTheReceipt() throws Exception {
        Activity screen = printerScreen();
        chooseFirst(screen, 2);
        // Epson discovery ends in a series dialog. Position 12 of its spinner gives the TM_T88
        // series constant, which is then stored as SERIES.
        AlertDialog series = ShadowAlertDialog.getLatestAlertDialog();
        ((Spinner) series.findViewById(R.id.spinSeries)).setSelection(12);
        series.findViewById(R.id.btDone).performClick();
        assertEquals("TM-T88V is online", ShadowToast.getTextOfLatestToast());
        assertEquals(Printer.TM_T88, prefs.getInt("SERIES"));

        Intent result = print(screen, RECEIPT);
        assertFalse(result.getBooleanExtra("ERROR", true));
        // The Epson printer gets the text plus a blank line and a cut marker, and nothing reaches
        // the Star printer's file.
        assertEquals(RECEIPT + "\n----- cut -----\n", paper(Printer.PAPER_FILE));
        assertEquals("", paper(StandInStarPrinter.PAPER_FILE));
    }

    @Test
    @Config(shadows = PrinterTest.ShadowSppDevice.class)
    public void pairedBluetoothPrinterIsPickedTestPrintsAndPrintsTheReceipt() throws Exception {
        Activity screen = printerScreen();
        // The returned sink first holds the test print sent on choosing the printer, which begins
        // with the sample header.
        InputStream paper = chooseBluetoothPrinter(screen);
        assertEquals("TM-P20_000369", ((TextView) screen.findViewById(R.id.tv_printer_name)).getText().toString());
        assertTrue(read(paper).startsWith("Sample Pharmacy"));

        Intent result = print(screen, RECEIPT);
        assertFalse(result.getBooleanExtra("ERROR", true));
        // Only the bytes sent since the test print are read, and they are the receipt text with
        // nothing added.
        assertEquals(RECEIPT, read(paper));
    }

    /** A Star printer whose cover is opened: a receipt is refused as offline, and setup forgets it. */
    @Test
    public void offlineStarPrinterRefusesTheReceiptAndIsNotKept() throws Exception {
        Activity screen = printerScreen();
        chooseFirst(screen, 0);
        AppRunner.waitUntil(() -> "TCP:127.0.0.1 is online".equals(ShadowToast.getTextOfLatestToast()));
        // Opening the cover after the online check makes the next status read report the printer
        // offline.
        StandInStarPrinter.coverOpen = true;

        Intent result = print(screen, RECEIPT);
        assertTrue(result.getBooleanExtra("ERROR", false));
        assertEquals("printer is offline", result.getStringExtra("msg"));
        // The refused receipt leaves the Star paper file absent, so it reads as empty.
        assertEquals("", paper(StandInStarPrinter.PAPER_FILE));

        ((RecyclerView) screen.findViewById(R.id.recPrinter)).getChildAt(0).findViewById(R.id.linearPr).performClick();
        // Tapping the printer again re-checks it. Now offline, its saved PORT is cleared and the
        // no-printer label is shown.
        AppRunner.waitUntil(() -> "TCP:127.0.0.1 is offline".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", prefs.getString("PORT"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tvNoPrinter).getVisibility());
    }

    /** The job itself fails when the printer goes offline after its status was read. */
    @Test
    public void failedPrintJobIsBroadcastAsAnError() throws Exception {
        // The port is saved directly instead of choosing the printer, so PrinterActivity runs no
        // status check before PrintFunction prints.
        prefs.putString("PORT", StandInStarPrinter.PORT_NAME);
        StandInStarPrinter.coverOpen = true;
        new PrintFunction(AppRunner.context(), RECEIPT, "", ConstantValue.PRINT_MERCHANT).execute();
        AppRunner.waitUntil(() -> lastPrintResult() != null);
        assertTrue(lastPrintResult().getBooleanExtra("ERROR", false));
        assertEquals("Printer is offline (beginCheckedBlock)", lastPrintResult().getStringExtra("msg"));
        // The same failure message is broadcast and shown as a toast.
        assertEquals("Printer is offline (beginCheckedBlock)", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Pairs the Bluetooth printer (under ShadowSppDevice), Bluetooth on, and chooses it on the Printers screen;
     * returns its paper, what it is sent from then on.
     */
    public static InputStream chooseBluetoothPrinter(Activity screen) throws Exception {
        // Grants the connect permission, bonds one named device and turns the adapter on, so the
        // search at position 1 lists that device.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:01:90:0A:0B:0C");
        shadowOf(device).setName("TM-P20_000369");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new HashSet<>(Arrays.asList(device)));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        chooseFirst(screen, 1);
        PrinterActivity printer = (PrinterActivity) screen;
        printer.stopWorker = true;
        // mmSocket is the socket the activity opened to the printer; its output sink collects
        // whatever the app writes to it.
        return shadowOf(printer.mmSocket).getOutputStreamSink();
    }

    /** What has come on the paper since it was last read. */
    public static String read(InputStream in) {
        try {
            // Sizes the buffer to what is available right now, so each call returns only the bytes
            // written since the previous read, or an empty string when nothing new arrived.
            byte[] bytes = new byte[in.available()];
            in.read(bytes);
            return new String(bytes, StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The paired printer answers on its insecure serial socket as on the secure one. */
    @Implements(BluetoothDevice.class)
    public static class ShadowSppDevice extends ShadowBluetoothDevice {
        @Implementation
        protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) throws IOException {
            // Sends the insecure socket call to the shadowed secure one, so an insecure connection
            // gets a socket whose sink the test can read.
            return createRfcommSocketToServiceRecord(uuid);
        }
    }
}
