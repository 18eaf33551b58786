/*
 * Builds and shows custom-layout AlertDialogs: an editable value prompt, a one-button error notice
 * and a single-line text prompt. The Context must be an Activity, because each method casts it to
 * get a LayoutInflater. The two input dialogs return at once and hand the user's text back later,
 * through the DialogInterface callbacks, when the action view is tapped. They therefore need the
 * two-argument constructor; ErrorDialog never touches the callback.
 */
package com.nz.appos.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.nz.appos.R;
import com.nz.appos.interfaces.DialogInterface;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class EDialog {
    Context context;

    EditText edt_value, edt_value1;
    DialogInterface dialogInterface;
    String txtvalue;
    ToggleButton chkStateToggle;
    /**
     * Formats with at least two integer digits and exactly two decimals, using US symbols so the
     * separator is always a dot. For example, 5.5 becomes "05.50" and 1234.567 becomes "1234.57".
     */
    DecimalFormat decimalFormat=new DecimalFormat("00.00", DecimalFormatSymbols.getInstance(Locale.US));
    public EDialog(Context context) {
        this.context = context;
    }

    public EDialog(Context context, DialogInterface dialogInterface) {
        this.context = context;
        this.dialogInterface = dialogInterface;
    }

    /**
     * The entered value arrives through dialogInterface.updateValue(position, text, view id), not
     * through the return value. This method returns the txtvalue field, which only
     * singleInputDialog sets. oldValue must be non-null because its length places the cursor.
     */
    public String EditDialog(final int position, final View view, int description, int titletxt, final int hintname, final int type, String oldValue) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);

        LayoutInflater inflater = ((Activity) context).getLayoutInflater();

        View dialogView = inflater.inflate(R.layout.common_dialog, null);
        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();


        final TextView title = (TextView) dialogView.findViewById(R.id.title),
                complete = (TextView) dialogView.findViewById(R.id.dialogAction),
                body = (TextView) dialogView.findViewById(R.id.dialogBody);
        final EditText edt_value = (EditText) dialogView.findViewById(R.id.edt_value);


        title.setText(titletxt);
        body.setText(description);
        // When the old value equals the hint text, ignoring case, the field stays empty and shows
        // the hint. Otherwise the old value is filled in with the cursor at its end.
        if (((Activity) context).getResources().getString(hintname).equalsIgnoreCase(oldValue)) {
            edt_value.setHint(hintname);
        } else {
            edt_value.setText(oldValue);
            edt_value.setSelection(oldValue.length());
        }

        dialog.show();

        EditText edt_value1 = edt_value;
        complete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                boolean output = true;
                try {
                    String temp = edt_value.getText().toString();

                    // For type 3 the text is reformatted before it is sent, so "7" is reported as
                    // "07.00". An empty or non-numeric entry throws, shows a toast and keeps the
                    // dialog open.
                    if (type == 3) {
                        double res = Double.parseDouble(temp);
                        edt_value.setText(decimalFormat.format(res));
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    Toast.makeText(context, "invalid number format", Toast.LENGTH_SHORT).show();
                    output = false;
                }
                if (output) {
                    // The soft keyboard is hidden while the EditText still has a window token,
                    // before the dialog is dismissed.
                    InputMethodManager imd = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imd.hideSoftInputFromWindow(edt_value.getWindowToken(), 0);
                      dialog.dismiss();
                    dialogInterface.updateValue(position, edt_value.getText().toString(), view.getId());
                }
            }
        });


        // type 1 keeps the default input
        if (type == 2) {
            // Type 2 accepts only digits. Type 3 opens a numeric keyboard with a decimal point,
            // and the parse on confirm is what rejects bad text. Both restrictions are set after
            // show but before any tap can happen.
            edt_value1.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        } else if (type == 3) {
            edt_value1.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

        }

        return txtvalue;
    }

    public void ErrorDialog(final String titletxt, final String description, final String actionTitle) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.error_dialog_layout, null);
        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();

        // Replaces the default window background with a fully transparent colour, so only the
        // inflated layout is visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00));
        final TextView title = (TextView) dialogView.findViewById(R.id.title),
                body = (TextView) dialogView.findViewById(R.id.dialogBody),
                complete = (TextView) dialogView.findViewById(R.id.dialogAction);

        title.setText(titletxt);
        body.setText(description);
        complete.setText(actionTitle);
        dialog.show();

        complete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    public void singleInputDialog(final TextView view, int description, int titletxt, final int hintname, String value) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);

        LayoutInflater inflater = ((Activity) context).getLayoutInflater();

        View dialogView = inflater.inflate(R.layout.common_dialog, null);
        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();
        final TextView title = (TextView) dialogView.findViewById(R.id.title),
                complete = (TextView) dialogView.findViewById(R.id.dialogAction),
                body = (TextView) dialogView.findViewById(R.id.dialogBody);
        body.setText(description);
        title.setText(titletxt);
        edt_value = (EditText) dialogView.findViewById(R.id.edt_value);

        // An empty value, or one equal to the hint text, shows the hint. Anything else is
        // prefilled with the cursor at the end. value must be non-null.
        if (value.equalsIgnoreCase("") || value.equalsIgnoreCase(context.getResources().getString(hintname))) {
            edt_value.setHint(hintname);
        } else {
            edt_value.setText(value);
            edt_value.setSelection(edt_value.length());
        }
        dialog.show();
        complete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty entry is replaced by the hint resource text, so the target view never
                // ends up blank. The result is kept in txtvalue, written into the view, and that
                // same view is passed to onSingleInputDialog.
                if (edt_value.getText().toString().equalsIgnoreCase("")) {
                    edt_value.setText(hintname);
                }

                txtvalue = edt_value.getText().toString();
                view.setText(txtvalue);
                dialogInterface.onSingleInputDialog(view);
                InputMethodManager imd = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imd.hideSoftInputFromWindow(edt_value.getWindowToken(), 0);
                dialog.dismiss();
            }
        });
    }

}
