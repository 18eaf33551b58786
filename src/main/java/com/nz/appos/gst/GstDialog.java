/*
 * Shows a popup for adding, editing or deleting one GST rate slab and sends the chosen action to
 * GstSetupActivity. The constructor reads the application's shared DecimalFormat and builds the
 * window. setup then fills the views from the GstRateItem according to the type. onClick validates
 * the typed rate, writes it and the default flag into that same item, and passes the item to the
 * activity through setRateItem followed by callService with an endpoint path. The item passed in
 * is changed in place rather than copied.
 */
package com.nz.appos.gst;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nz.appos.R;
import com.nz.appos.root.MainApplication;
import com.nz.appos.utils.HideKeyboard;

import java.text.DecimalFormat;

public class GstDialog extends Dialog implements View.OnClickListener {
    /**
     * Public and not final. Only ADD_GST is ever compared against type, so any other value gives
     * the edit layout with delete and update.
     */
    public static int ADD_GST = 1;
    public static int UPDATE_GST = 2;
    CheckBox checkboxDefault;
    TextView tvDelete, tvUpdate;
    ImageView imgCancel;
    EditText edRate;
    int type = 0;
    boolean lastItem = false;

    GstSetupActivity setupActivity;
    DecimalFormat decimalFormat;

    GstRateItem gstRateItem;

    public GstDialog(GstSetupActivity setupActivity, int type, GstRateItem gstRateItem, boolean lastItem) {
        super(setupActivity);
        this.lastItem = lastItem;
        this.setupActivity = setupActivity;
        decimalFormat = ((MainApplication) setupActivity.getApplicationContext()).getDecimalFormat();
        this.type = type;
        this.gstRateItem = gstRateItem;
        // Must come before setContentView in setup, because requesting a window feature after
        // content is set throws; this is why setup is called last.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setup();

    }

    private void setup() {
        setContentView(LayoutInflater.from(setupActivity).inflate(R.layout.dialog_gst_setup, null));
        tvDelete = (TextView) findViewById(R.id.tvDelete);
        tvUpdate = (TextView) findViewById(R.id.tvUpdate);
        edRate = (EditText) findViewById(R.id.edRate);
        checkboxDefault = (CheckBox) findViewById(R.id.checkboxDefault);
        imgCancel = (ImageView) findViewById(R.id.imgCancel);

        // In add mode the tvDelete button is relabelled CONFIRM and carries the add action, while
        // tvUpdate is hidden.
        if (type == ADD_GST) {
            tvDelete.setText("CONFIRM");
            tvUpdate.setVisibility(View.GONE);
        }

        if (type != ADD_GST) {
            // Prefills the current rate through the shared format and moves the cursor to the end
            // of the text.
            edRate.setText("" + decimalFormat.format(gstRateItem.getRate()));
            edRate.setSelection(edRate.length());
        }
        checkboxDefault.setChecked(gstRateItem.isDefaultSlab());
        // Also applies in add mode, where tvDelete is the CONFIRM button.
        if(lastItem) {
            tvDelete.setEnabled(false);
            tvDelete.setAlpha(0.5f);
        }
        initListener();

    }

    private void initListener() {
        tvDelete.setOnClickListener(this);
        tvUpdate.setOnClickListener(this);
        imgCancel.setOnClickListener(this);
        // Ticking the default box only hides the keyboard; the checked state is read later, when a
        // button is pressed.
        checkboxDefault.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                HideKeyboard.hideSoftKeyboard(setupActivity);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgCancel: {
                dismiss();
                break;
            }
            case R.id.tvDelete: {
                // The default flag is copied into the item before the rate is checked, so it stays
                // changed even when validation fails and the dialog remains open.
                if(type == ADD_GST) {
                    gstRateItem.setDefaultSlab(checkboxDefault.isChecked());
                    if(!edRate.getText().toString().equalsIgnoreCase("")) {
                        double rate = 0;
                        try {
                            rate = Double.parseDouble(edRate.getText().toString());
                        }catch (Exception ex) {
                            ex.printStackTrace();
                            Toast.makeText(setupActivity, "Invalid GST value", Toast.LENGTH_LONG).show();
                            return;
                        }
                        // Rounds the rate by formatting it and parsing the text back, so the
                        // stored value has the format's precision. With a two-fraction-digit
                        // pattern, for example, 7.456 becomes 7.46.
                        rate = Double.parseDouble(decimalFormat.format(rate));
                        gstRateItem.setRate(rate);
                        setupActivity.setRateItem(gstRateItem);
                        setupActivity.callService("gst/add_gst_slab", gstRateItem);
                        dismiss();
                        break;
                    }
                    else {
                        Toast.makeText(setupActivity, "GST rate can not be blank", Toast.LENGTH_SHORT).show();
                        break;
                    }
                }
                else {
                    // Delete mode parses the text only to reject bad input: a blank field throws
                    // NumberFormatException and shows the invalid-value toast. The typed value is
                    // then discarded, since the slab deleted is the item passed in.
                    try {
                        Double.parseDouble(edRate.getText().toString());
                    }catch (Exception ex) {
                        ex.printStackTrace();
                        Toast.makeText(setupActivity, "Invalid GST value", Toast.LENGTH_LONG).show();
                        return;
                    }
                    showAlert();
                }
                break;
            }
            case R.id.tvUpdate: {
                // Follows the same steps as adding, against the update endpoint. A blank field is
                // caught before parsing and gets the blank message instead.
                gstRateItem.setDefaultSlab(checkboxDefault.isChecked());
                if(!edRate.getText().toString().equalsIgnoreCase("")) {
                    double rate = 0;
                    try {
                        rate = Double.parseDouble(edRate.getText().toString());
                    }catch (Exception ex) {
                        ex.printStackTrace();
                        Toast.makeText(setupActivity, "Invalid GST value", Toast.LENGTH_LONG).show();
                        return;
                    }
                    rate = Double.parseDouble(decimalFormat.format(rate));
                    gstRateItem.setRate(rate);
                    setupActivity.setRateItem(gstRateItem);
                    setupActivity.callService("gst/update_gst_slab", gstRateItem);
                    dismiss();
                    break;
                }
                else {
                    Toast.makeText(setupActivity, "GST rate can not be blank", Toast.LENGTH_SHORT).show();
                    break;
                }
            }
        }
    }

    /**
     * Asks for confirmation. Only YES sends the delete request and closes this dialog, while NO
     * closes the alert and leaves this dialog open.
     */
    private void showAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(setupActivity);
        builder.setTitle("Note");
        builder.setMessage("Do you want to delete this slab?");
        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                setupActivity.setRateItem(gstRateItem);
                setupActivity.callService("gst/delete_slab", gstRateItem);
                dismiss();
            }
        });
        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
