/*
 * Checks that the barcode input picked on ScannerSetupActivity is stored under
 * ConstantValue.SCANNEROPTION as SCANNER or CAMERA, by radio buttons or by the switch, and that a
 * fresh start of the same intent shows the stored choice checked. Each test reads the same
 * Preferences the screen writes, so every click is checked straight after it, with no waiting.
 */
package com.nz.appos.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.RadioButton;
import android.widget.Switch;

import com.nz.appos.AppRunner;
import com.nz.appos.R;
import com.nz.appos.utils.ConstantValue;
import com.nz.appos.utils.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The barcode input chosen here is the one the selling and product screens read. */
@RunWith(RobolectricTestRunner.class)
public class ScannerSetupTest {

    @Test
    public void chosenInputIsSavedAndShownAgain() throws Exception {
        // No choice is made before the first assertion, so SCANNER is what a fresh screen holds.
        Preferences prefs = new Preferences().getInstance(AppRunner.context());
        Intent intent = new Intent(AppRunner.context(), ScannerSetupActivity.class);
        Activity setup = AppRunner.start(intent);
        assertEquals("SCANNER", prefs.getString(ConstantValue.SCANNEROPTION));

        AppRunner.click(setup, R.id.rbCamera);
        assertEquals("CAMERA", prefs.getString(ConstantValue.SCANNEROPTION));
        // A second instance started from the same intent reads the saved value back, while the
        // first instance stays in use for the next click.
        assertTrue(((RadioButton) AppRunner.start(intent).findViewById(R.id.rbCamera)).isChecked());

        AppRunner.click(setup, R.id.rbScanner);
        assertEquals("SCANNER", prefs.getString(ConstantValue.SCANNEROPTION));
    }

    /** The switch on shows Camera and saves it; off saves the scanner. */
    @Test
    public void switchSavesTheInputItShows() throws Exception {
        Preferences prefs = new Preferences().getInstance(AppRunner.context());
        Intent intent = new Intent(AppRunner.context(), ScannerSetupActivity.class);
        Activity setup = AppRunner.start(intent);
        AppRunner.click(setup, R.id.switchScanner);
        assertEquals("CAMERA", prefs.getString(ConstantValue.SCANNEROPTION));
        assertTrue(((Switch) AppRunner.start(intent).findViewById(R.id.switchScanner)).isChecked());

        // A second click on the same switch turns it off again, and the saved input goes back to
        // SCANNER.
        AppRunner.click(setup, R.id.switchScanner);
        assertEquals("SCANNER", prefs.getString(ConstantValue.SCANNEROPTION));
    }
}
