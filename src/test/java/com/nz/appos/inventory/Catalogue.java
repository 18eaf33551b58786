/*
 * Helpers for the catalogue screen tests: they set the till's signed-in state, open screens with
 * string extras, switch the network without telling the app, and reach rows, buttons and dialogs
 * by what is shown. row, tap and find search the shown view tree depth-first. dropOn sends a drop
 * to a tile's drag listener directly instead of running a drag.
 */
package com.nz.appos.inventory;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.DragEvent;
import android.view.SurfaceControl;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.nz.appos.AppRunner;
import com.nz.appos.database.DatabaseHelper;
import com.nz.appos.root.MainApplication;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;


/** The till state the store selection leaves, and ways to reach the catalogue screens' rows. */
class Catalogue {

    static void signedIn(AppRunner app) {
        // Sets user_role to 1 in the preferences that tillChosen returns.
        app.tillChosen().putString("user_role", "1");
    }

    static Activity open(Class<? extends Activity> screen, String... extras) throws Exception {
        Intent intent = new Intent(AppRunner.context(), screen);
        // Extras come in key/value pairs, for example ("id", "7") puts the string extra id=7; an
        // odd number of arguments runs past the end of the array.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return AppRunner.start(intent);
    }

    static DatabaseHelper db() {
        return ((MainApplication) AppRunner.context()).getDatabaseHelper();
    }

    static void offline() {
        // Only the active network is cleared; no network callback is told, so no sync starts.
        shadowOf(AppRunner.context().getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
    }

    /** The network is back, before the sync has run. */
    static void online() {
        shadowOf(AppRunner.context().getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The shown list row holding the text, null when none. */
    static View row(Activity activity, String text) {
        for (View list : find(activity.getWindow().getDecorView(), RecyclerView.class)) {
            RecyclerView recycler = (RecyclerView) list;
            // A RecyclerView only creates child rows once it has been measured and laid out; the
            // 1000x4000 size gives it room for many rows.
            recycler.measure(0, 0);
            recycler.layout(0, 0, 1000, 4000);
            for (int i = 0; i < recycler.getChildCount(); i++) {
                // Requiring a line break after the text stops, for example, "Tea" from matching a
                // row that shows "Teapot".
                if (AppRunner.screenText(recycler.getChildAt(i)).contains(text + "\n")) {
                    return recycler.getChildAt(i);
                }
            }
        }
        return null;
    }

    /** Clicks the shown view with the id (a screen and its form may both hold one). */
    static void tap(Activity activity, int id) {
        // find lists only shown views, in depth-first order, so the first shown view with the id
        // is the one clicked.
        for (View view : find(activity.getWindow().getDecorView(), View.class)) {
            if (view.getId() == id) {
                view.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Fails the test when no shown view has the id.
        throw new AssertionError("no shown view " + id);
    }

    static void click(View view, int id) {
        view.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses a button of the plain dialog shown last. */
    static void dialogClick(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Searches the dialog's own window, because the dialog's buttons are not in the activity's
        // view tree.
        click(dialog.getWindow().getDecorView(), id);
    }

    static List<View> find(View view, Class<?> type) {
        List<View> found = new ArrayList<>();
        // isShown also needs every parent to be visible, so views inside a hidden layout are never
        // returned, although the search still goes through them.
        if (type.isInstance(view) && view.isShown()) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return found;
    }

    /** Drops the tile at one grid place on the tile at another, as a drag does. */
    static void dropOn(Activity activity, int from, int to) throws Exception {
        // Uses the first shown RecyclerView on the screen as the grid.
        RecyclerView grid = (RecyclerView) find(activity.getWindow().getDecorView(), RecyclerView.class).get(0);
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 4000);
        // After the layout above, the holder at the target position exists; without it this would
        // be null.
        View target = grid.findViewHolderForAdapterPosition(to).itemView;
        // The dragged tile's place travels as the "position" extra of an intent inside the
        // ClipData, which is what the drop listener reads.
        Intent data = new Intent().putExtra("position", from);
        DragEvent drop = ReflectionHelpers.callStaticMethod(DragEvent.class, "obtain",
                ClassParameter.from(int.class, DragEvent.ACTION_DROP), ClassParameter.from(float.class, 0f),
                ClassParameter.from(float.class, 0f), ClassParameter.from(float.class, 0f), ClassParameter.from(float.class, 0f),
                ClassParameter.from(int.class, 0), ClassParameter.from(Object.class, null),
                ClassParameter.from(ClipDescription.class, null), ClassParameter.from(ClipData.class, ClipData.newIntent("data", data)),
                ClassParameter.from(SurfaceControl.class, null),
                ClassParameter.from(Class.forName("com.android.internal.view.IDragAndDropPermissions"), null),
                ClassParameter.from(boolean.class, false));
        // The tile's drag listener is read from View's private listener fields and called directly
        // with the drop event.
        View.OnDragListener listener = ReflectionHelpers.getField(ReflectionHelpers.getField(target, "mListenerInfo"), "mOnDragListener");
        listener.onDrag(target, drop);
        // Runs the work the drop posted before the test checks the grid.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
