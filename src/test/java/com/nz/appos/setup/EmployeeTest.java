/*
 * Drives the employee list, the add and edit screen and the PIN login against the test server.
 * setUp leaves prefs as a finished store selection would, listed opens the list once and refreshes
 * that same screen on later calls, and addSam seeds a second employee straight into the server's
 * table for the edit and delete tests. Results are checked both from the list rows and from the
 * server's employee table.
 */
package com.nz.appos.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.nz.appos.AppRunner;
import com.nz.appos.R;
import com.nz.appos.root.Welcome;
import com.nz.appos.startpoint.PinActivity;
import com.nz.appos.utils.Preferences;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import backend.State;

/** Employees listed, added (and then logging in with their PIN), edited, deleted. */
@RunWith(RobolectricTestRunner.class)
public class EmployeeTest {

    private AppRunner app;
    private Preferences prefs;
    /**
     * Opened on the first call to listed and kept for the rest of the test.
     */
    private ActivityController<EmployeeListActivity> list;

    /** The prefs the store selection leaves: the owner on store 1, till 1, on this device. */
    @Before
    public void setUp() throws Exception {
        app = new AppRunner();
        prefs = app.tillChosen();
        prefs.putBoolean("log_in_status", true);
        prefs.putBoolean("store_selection", true);
    }

    @After
    public void tearDown() {
        app.stop();
    }

    private String listed(int count) throws Exception {
        if (list == null) {
            list = StoreAdminTest.open(EmployeeListActivity.class, new Intent(AppRunner.context(), EmployeeListActivity.class));
        } else {
            // Later calls pause and resume the open list rather than starting another, so the test
            // keeps one activity throughout.
            list.pause().resume();
        }
        // count is the number of rows expected; the rows come back as text, one line each.
        return StoreAdminTest.rows(list.get(), count);
    }

    private void addSam() {
        // A staff employee (role 2, not owner) on store 1 whose password field holds the PIN 13579
        // that the edit test checks is kept.
        app.server.state.insert("employee", State.row("employee_id", "2", "company_id", State.COMPANY_ID,
                "name", "Sam Staff", "email", "sam@cornershop.test", "phone", "", "password", "13579",
                "role_id", "2", "is_owner", "0", "store_id", "1", "status", "1"));
    }

    @Test
    public void addedEmployeeLogsInWithTheirPin() throws Exception {
        // Only the owner is listed at first.
        assertEquals("Olivia Owner(Super-Admin) Main Street owner@cornershop.test\n", listed(1));
        AppRunner.click(list.get(), R.id.btn_add);
        Activity employee = AppRunner.next(list.get());
        AppRunner.type(employee, R.id.edName, "Sam Staff");
        AppRunner.type(employee, R.id.edEmail, "sam@cornershop.test");
        AppRunner.type(employee, R.id.edPin, "13579");
        ((CheckBox) ((LinearLayout) employee.findViewById(R.id.llStores)).getChildAt(0)).setChecked(true);
        AppRunner.click(employee, R.id.imgSave);
        AppRunner.waitUntil(employee::isFinishing);
        // The new employee, listed as Staff, follows the owner.
        assertTrue(listed(2).endsWith("\nSam Staff(Staff) Main Street sam@cornershop.test\n"));

        // The relaunch's next screen must be the PIN pad.
        Activity pin = AppRunner.next(app.launch());
        assertTrue(pin instanceof PinActivity);
        // Indexed by digit, so keys[d] is the button for d; '7' - '0' = 7 picks btn_seven.
        int[] keys = {R.id.btn_zero, R.id.btn_one, R.id.btn_two, R.id.btn_three, R.id.btn_four,
                R.id.btn_five, R.id.btn_six, R.id.btn_seven, R.id.btn_eight, R.id.btn_nine};
        for (char digit : "13579".toCharArray()) {
            AppRunner.click(pin, keys[digit - '0']);
        }
        AppRunner.waitUntil(pin::isFinishing);
        assertTrue(AppRunner.next(pin) instanceof Welcome);
        // The PIN alone picks the employee: the saved name and role 2 match the Staff employee
        // just added.
        assertEquals("Sam Staff", prefs.getString("pref_key_emp_name"));
        assertEquals("2", prefs.getString("user_role"));
    }

    @Test
    public void editRefusesAMalformedEmailAndKeepsThePinLeftEmpty() throws Exception {
        addSam();
        listed(2);
        // Row 1 is Sam, after the owner in row 0.
        StoreAdminTest.row(list.get(), 1, R.id.btn_edit).performClick();
        Activity employee = AppRunner.next(list.get());
        assertEquals("Sam Staff", ((EditText) employee.findViewById(R.id.edName)).getText().toString());
        assertTrue(((CheckBox) ((LinearLayout) employee.findViewById(R.id.llStores)).getChildAt(0)).isChecked());

        // This address is refused: the field shows an error and the screen does not finish.
        AppRunner.type(employee, R.id.edEmail, "sam@cornershop");
        AppRunner.click(employee, R.id.imgSave);
        assertEquals("Enter the valid email", ((EditText) employee.findViewById(R.id.edEmail)).getError().toString());
        assertFalse(employee.isFinishing());

        AppRunner.type(employee, R.id.edEmail, "sam.staff@cornershop.test");
        // Choosing admin stores role_id 1, while the PIN field, left empty, keeps the stored
        // 13579.
        AppRunner.click(employee, R.id.rbAdmin);
        AppRunner.click(employee, R.id.imgSave);
        AppRunner.waitUntil(employee::isFinishing);
        JSONObject sam = app.server.state.find("employee", "employee_id", "2");
        assertEquals("sam.staff@cornershop.test 1 13579", sam.optString("email") + " " + sam.optString("role_id")
                + " " + sam.optString("password"));
    }

    @Test
    public void searchFindsByNameAndOnlyNonOwnersAreDeleted() throws Exception {
        addSam();
        listed(2);
        // No name contains "zz", so the empty-list label shows.
        AppRunner.type(list.get(), R.id.edt_search, "zz");
        assertEquals(View.VISIBLE, list.get().findViewById(R.id.tv_no_category).getVisibility());
        AppRunner.type(list.get(), R.id.edt_search, "sam");
        assertEquals("Sam Staff(Staff) Main Street sam@cornershop.test\n", StoreAdminTest.rows(list.get(), 1));
        // Clearing the search brings back both rows before the delete.
        AppRunner.type(list.get(), R.id.edt_search, "");

        AppRunner.click(list.get(), R.id.btn_delete);
        AppRunner.click(list.get(), R.id.chk_select_all);
        // The owner's row, row 0, shows no checkbox even after select all, so only Sam is deleted.
        assertEquals(View.GONE, StoreAdminTest.row(list.get(), 0, R.id.chk_category).getVisibility());
        AppRunner.click(list.get(), R.id.btn_confirm_delete);
        StoreAdminTest.pressInDialog(R.id.btn_ok);
        // Waits for the delete to reach the server before reading the list.
        AppRunner.waitUntil(() -> app.server.state.find("employee", "employee_id", "2") == null);
        assertEquals("Olivia Owner(Super-Admin) Main Street owner@cornershop.test\n", StoreAdminTest.rows(list.get(), 1));
    }
}
