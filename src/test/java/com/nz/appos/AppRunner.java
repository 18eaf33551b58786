package com.nz.appos;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.IntentService;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;


import androidx.core.content.FileProvider;

import com.nz.appos.utils.Preferences;
import com.nz.appos.webservice.WSConstants;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import backend.State;

/**
 * Runs the app as Android would under Robolectric: the backend stand-in up, the launcher found
 * through the package manager, each started activity brought up in turn.
 */
public class AppRunner {

    public final BackendServer server;

    public AppRunner() throws Exception {
        forgetFileRoots();
        server = new BackendServer(0);
        WSConstants._BASE_URL = server.baseUrl();
        Settings.Secure.putString(context().getContentResolver(), Settings.Secure.ANDROID_ID, "device-a");
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** The manifest's LAUNCHER activity, as the home screen starts it. */
    public Activity launch() throws Exception {
        Intent intent = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        return start(intent);
    }

    /**
     * What the store selection leaves for the seeded owner on store 1, till 1: the prefs, and this
     * device registered to the till on the server. Returns the prefs for the caller's own additions.
     */
    public Preferences tillChosen() {
        Preferences prefs = new Preferences().getInstance(context());
        prefs.putString("company_id", State.COMPANY_ID);
        prefs.putString("user_id", "1");
        prefs.putInt("store_id", 1);
        prefs.putString("TILL_NO", "1");
        prefs.putString("PREF_KEY_DEVICE_ID", "device-a");
        server.state.insert("device", State.row("store_id", "1", "till_id", "1", "device_id", "device-a"));
        return prefs;
    }

    /**
     * Logs in with the seeded owner and picks store 1, till 1 through the login and store-selection
     * screens, as a user does; returns the main screen they open.
     */
    public Activity openTill() throws Exception {
        Activity login = next(launch());
        type(login, R.id.edName, State.COMPANY_ID);
        type(login, R.id.edPassword, State.OWNER_PASSWORD);
        click(login, R.id.btSignUp);
        waitUntil(login::isFinishing);
        Activity selection = next(login);
        waitUntil(() -> new Preferences().getInstance(selection).getString("TILL_NO").equals("1"));
        click(selection, R.id.btSave);
        waitUntil(() -> runStartedServices() && selection.isFinishing());
        return next(selection);
    }

    /** Runs the IntentServices the app has started (Robolectric only records the starts); true. */
    public static boolean runStartedServices() {
        Intent started;
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            try {
                Class<? extends IntentService> type = Class.forName(started.getComponent().getClassName()).asSubclass(IntentService.class);
                Robolectric.buildIntentService(type, started).create().handleIntent();
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
        return true;
    }

    /** A MIURA card reader bonded and Bluetooth on, as the Mint reader prompt lists it. */
    public static void bondMintReader() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothDevice reader = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(reader).setName("MIURA 123456789");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(reader));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    public static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The activity that the given one started last, brought up. */
    public static Activity next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            intent = shadowOf(from.getApplication()).getNextStartedActivity();
        }
        return intent == null ? null : start(intent);
    }

    /** Runs the main looper until the condition holds (server replies arrive on other threads). */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 3000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("condition not met in time");
    }

    /** Presses a button of the dialog shown last. */
    public static void answerDialog(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The title of the dialog shown last, "" when none. */
    public static String dialogTitle() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? "" : String.valueOf(shadowOf(dialog).getTitle());
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of every shown TextView (hints of empty fields), one per line. */
    public static String screenText(View view) {
        StringBuilder text = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            CharSequence shown = textView.getText().length() > 0 || textView.getHint() == null ? textView.getText() : textView.getHint();
            if (shown.length() > 0) {
                text.append(shown).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(screenText(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }

    /** FileProvider keeps each authority's folders for the whole run, while each test has its own storage. */
    private static void forgetFileRoots() {
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    public void stop() {
        forgetFileRoots();
        server.stop();
    }
}
