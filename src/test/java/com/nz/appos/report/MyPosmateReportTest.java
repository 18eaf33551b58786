/*
 * Opens the till through AppRunner, picks the report entry in the main activity's menu, and takes
 * the activity started next. It then checks that the report's content view renders as exactly one
 * line of text. The runner is stopped in a finally block, so a failed assertion still releases it.
 */
package com.nz.appos.report;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.nz.appos.AppRunner;
import com.nz.appos.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The main screen's menu opens the MyPOSmate report, which shows its layout (its code asks for nothing). */
@RunWith(RobolectricTestRunner.class)
public class MyPosmateReportTest {

    @Test
    public void reportOpensFromTheMenu() throws Exception {
        AppRunner app = new AppRunner();
        try {
            Activity main = app.openTill();
            shadowOf(main).clickMenuItem(R.id.menu_myposmate_report);
            Activity report = AppRunner.next(main);
            assertEquals("MyPOSmate report\n", AppRunner.screenText(report.findViewById(android.R.id.content)));
        } finally {
            app.stop();
        }
    }
}
