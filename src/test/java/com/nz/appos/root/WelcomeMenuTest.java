/*
 * Clicks each entry of the till's main menu in turn and checks that the activity it starts is the
 * expected class. Each row of the entries table pairs a menu item id with a class, and the intent
 * each click starts is read and compared by class name before the next click.
 */
package com.nz.appos.root;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.nz.appos.AppRunner;
import com.nz.appos.R;
import com.nz.appos.gst.GstSetupActivity;
import com.nz.appos.inventory.categories.BaseCategoryActivity;
import com.nz.appos.inventory.products.BaseProductActivity;
import com.nz.appos.payment_setup.PaymentSetupFragment;
import com.nz.appos.printer.PrinterActivity;
import com.nz.appos.refund.RefundActivity;
import com.nz.appos.refund.RefundLogActivity;
import com.nz.appos.report.MyPosmateReportActivity;
import com.nz.appos.setup.EmployeeListActivity;
import com.nz.appos.setup.ScannerSetupActivity;
import com.nz.appos.setup.StoreListActivity;
import com.nz.appos.units.UnitsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The main screen's menu opens each screen that nothing else starts. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeMenuTest {

    /**
     * Created inside the test rather than in a setup method; tearDown stops it.
     */
    private AppRunner app;

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void menuOpensEachScreen() throws Exception {
        app = new AppRunner();
        Activity main = app.openTill();
        // Each row holds a menu item id, then the class whose name the started intent must carry.
        Object[][] entries = {{R.id.menu_categories, BaseCategoryActivity.class}, {R.id.menu_products, BaseProductActivity.class},
                {R.id.menu_gst, GstSetupActivity.class}, {R.id.menu_units, UnitsActivity.class},
                {R.id.menu_payment_setup, PaymentSetupFragment.class}, {R.id.menu_printers, PrinterActivity.class},
                {R.id.menu_scanner, ScannerSetupActivity.class}, {R.id.menu_stores, StoreListActivity.class},
                {R.id.menu_employees, EmployeeListActivity.class}, {R.id.menu_refund, RefundActivity.class},
                {R.id.menu_refund_log, RefundLogActivity.class}, {R.id.menu_myposmate_report, MyPosmateReportActivity.class},
                {R.id.menu_history, HistoryActivity.class}, {R.id.menu_sales_report, TransactionReport.class}};
        for (Object[] entry : entries) {
            shadowOf(main).clickMenuItem((Integer) entry[0]);
            // getNextStartedActivity takes the intent off the shadow's queue, so each pass checks
            // the intent its own click started; a click that starts nothing gives null and fails
            // at getComponent.
            assertEquals(((Class<?>) entry[1]).getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
