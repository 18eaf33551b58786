/*
 * Robolectric tests drive the account screens through AppRunner. Each test launches the app and
 * follows each newly started activity with AppRunner.next. It fills fields with type, presses
 * buttons with click, and polls with waitUntil for asynchronous results such as a finishing
 * activity, a toast or a dialog. A fresh AppRunner is created before each test and stopped after
 * it, and assertions check both the screens and the backend records in app.server.state.
 */
package com.nz.appos.startpoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;

import com.nz.appos.AppRunner;
import com.nz.appos.R;
import com.nz.appos.setup.StoreSelectionActivity;
import com.nz.appos.utils.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.State;

/** The start, log in, forgot password, sign up. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private AppRunner app;

    @Before
    public void setUp() throws Exception {
        app = new AppRunner();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /**
     * Requires the first activity after launch to be LoginActivity, fills both fields and presses
     * btSignUp, which submits the login on this screen. It returns without waiting, so callers
     * must poll for the outcome.
     */
    private Activity login(String company, String password) throws Exception {
        Activity login = AppRunner.next(app.launch());
        assertTrue(login instanceof LoginActivity);
        AppRunner.type(login, R.id.edName, company);
        AppRunner.type(login, R.id.edPassword, password);
        AppRunner.click(login, R.id.btSignUp);
        return login;
    }

    /**
     * Yields an empty string until a dialog exists, so the startsWith predicates passed to
     * waitUntil can run before any dialog appears.
     */
    private static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? "" : String.valueOf(shadowOf(dialog).getMessage());
    }

    @Test
    public void startOpensLoginAndLoginMovesOnToStoreSelection() throws Exception {
        Activity login = login(State.COMPANY_ID, State.OWNER_PASSWORD);
        // The login result arrives asynchronously, so the test waits for the screen to finish
        // before asking which activity it started.
        AppRunner.waitUntil(login::isFinishing);
        assertTrue(AppRunner.next(login) instanceof StoreSelectionActivity);
        // These flags and names are the preferences written by a successful owner login.
        Preferences prefs = new Preferences().getInstance(login);
        assertTrue(prefs.getBoolean("log_in_status"));
        assertTrue(prefs.getBoolean("is_owner"));
        assertEquals("Olivia Owner", prefs.getString("pref_key_emp_name"));
        assertEquals("Corner Shop", prefs.getString("pref_key_comp_name"));
    }

    @Test
    public void shortOrWrongPasswordIsRefused() throws Exception {
        // Three characters fail the five-character check, and the field error is asserted at once,
        // with no waiting.
        Activity login = login(State.COMPANY_ID, "123");
        assertEquals("Password length must be 5 digit.", ((EditText) login.findViewById(R.id.edPassword)).getError().toString());

        // Five digits pass the length check but do not match, so the refusal comes back as a toast
        // and no next activity is started.
        AppRunner.type(login, R.id.edPassword, "99999");
        AppRunner.click(login, R.id.btSignUp);
        AppRunner.waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Invalid company id or password", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void forgotPasswordSendsRecoveryAndRefusesMalformedEmail() throws Exception {
        Activity login = AppRunner.next(app.launch());
        AppRunner.click(login, R.id.tvForgot);
        Activity forgot = AppRunner.next(login);
        AppRunner.type(forgot, R.id.edId, State.COMPANY_ID);
        // Without an @ the address fails the email check on the field itself.
        AppRunner.type(forgot, R.id.edEmail, "owner-at-shop");
        AppRunner.click(forgot, R.id.btReset);
        assertEquals("Invalid email id", ((EditText) forgot.findViewById(R.id.edEmail)).getError().toString());

        AppRunner.type(forgot, R.id.edEmail, State.OWNER_EMAIL);
        AppRunner.click(forgot, R.id.btReset);
        AppRunner.waitUntil(() -> dialogMessage().startsWith("You will receive"));
        // The backend records the request by setting reset_requested to "1" on the matching
        // employee.
        assertEquals("1", app.server.state.find("employee", "email", State.OWNER_EMAIL).optString("reset_requested"));
    }

    @Test
    public void signUpGivesACompanyIdThatLogsIn() throws Exception {
        Activity login = AppRunner.next(app.launch());
        AppRunner.click(login, R.id.tvSignUp);
        Activity register = AppRunner.next(login);
        AppRunner.type(register, R.id.edCompanyName, "Harbour Cafe");
        AppRunner.type(register, R.id.edEmpName, "Hana");
        AppRunner.type(register, R.id.edEmail, "hana@harbour.test");
        AppRunner.type(register, R.id.edPassword, "13579");
        AppRunner.click(register, R.id.btRegister);
        AppRunner.waitUntil(() -> dialogMessage().startsWith("Your company id"));
        // Takes the first digit run in the message; for example "Your company id is 42. Keep it"
        // becomes "42" after non-digits turn into spaces and the result is trimmed and split.
        String companyId = dialogMessage().replaceAll("\\D+", " ").trim().split(" ")[0];

        // Logging in with the new id and the chosen password confirms that registration reached
        // the backend.
        Activity second = login(companyId, "13579");
        AppRunner.waitUntil(second::isFinishing);
        assertTrue(AppRunner.next(second) instanceof StoreSelectionActivity);
    }
}
