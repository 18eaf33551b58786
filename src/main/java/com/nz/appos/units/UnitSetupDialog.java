/*
 * Shows a dialog for adding a new unit or for editing or deleting an existing one, and hands the
 * result to the owning UnitsActivity. The constructor loads the form from the given UnitItem
 * through setup(), and the type flag decides what the tvDelete button does. In add mode it saves
 * the new unit. In update mode it asks for confirmation and then deletes. For any accepted action,
 * onClick or the confirmation writes the form values into the item, calls
 * unitsActivity.setUnitItem, and then calls callService with the matching endpoint tag. The
 * activity then updates its local table once the server replies.
 */
package com.nz.appos.units;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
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
import com.nz.appos.utils.HideKeyboard;

public class UnitSetupDialog extends Dialog implements View.OnClickListener {
    TextView tvDelete, tvUpdate;
    UnitsActivity unitsActivity;
    EditText edt_unitName, edt_shortName;
    CheckBox chkDefault, chkPopUp;
    /**
     * Passed as the type argument. Any type other than ADD_UNIT is treated as an edit, so tvDelete
     * then means delete.
     */
    public static int ADD_UNIT = 1;
    public static int UPDATE_UNIT = 2;
    int type = 0;
    ImageView imgCancel;
    UnitItem unitItem;
    /**
     * True when the list holds a single unit, so that unit cannot be deleted from this dialog.
     */
    boolean lastItem;

    public UnitSetupDialog(UnitsActivity unitsActivity, int type, UnitItem unitItem, boolean lastItem) {
        super(unitsActivity);
        this.unitsActivity = unitsActivity;
        this.type = type;
        this.unitItem = unitItem;
        this.lastItem = lastItem;
        /** 'Window.FEATURE_NO_TITLE' - Used to hide the title */
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The title must be removed before setup() calls setContentView, because Android rejects
        // requestWindowFeature once content has been added.
        this.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        setup();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgCancel:
                this.dismiss();
                break;
            case R.id.tvUpdate:
                // The checkbox and short-name values are copied into the item before the name is
                // checked, so a rejected attempt still changes the item. In update mode this item
                // is a clone, so the listed unit stays as it was.
                unitItem.setDefault(chkDefault.isChecked());
                unitItem.setPopUpQty(chkPopUp.isChecked());
                unitItem.setShortName(edt_shortName.getText().toString().trim());
                // Only the unit name is required on update. A blank short name is saved as-is,
                // whereas the add path rejects it.
                if (edt_unitName.getText().toString().trim().equalsIgnoreCase("")) {
                    Toast.makeText(unitsActivity, "Unit name can not be blank", Toast.LENGTH_SHORT).show();
                } else {
                    unitItem.setUnitName(edt_unitName.getText().toString().trim());
                    // The activity must hold this item before the request goes out, because
                    // callService reads the default and popup flags from it and onTaskCompleted
                    // stores it when the server confirms.
                    unitsActivity.setUnitItem(unitItem);
                    unitsActivity.callService("gst/update_unit", unitItem);
                    this.dismiss();
                }

                break;
            case R.id.tvDelete:
                // In add mode setup() relabels this button "CONFIRM", so the same button either
                // creates the unit or, for an existing unit, starts the delete confirmation.
                if (type == ADD_UNIT) {
                    unitItem.setDefault(chkDefault.isChecked());
                    unitItem.setPopUpQty(chkPopUp.isChecked());
                    if (edt_unitName.getText().toString().trim().equalsIgnoreCase("")) {
                        Toast.makeText(unitsActivity, "Unit name can not be blank", Toast.LENGTH_SHORT).show();
                    } else if (edt_shortName.getText().toString().trim().equalsIgnoreCase("")) {
                        Toast.makeText(unitsActivity, "Short name can not be blank", Toast.LENGTH_SHORT).show();
                    } else {
                        // Both names are trimmed, so "  Kg " is stored as "Kg".
                        unitItem.setShortName(edt_shortName.getText().toString().trim());
                        unitItem.setUnitName(edt_unitName.getText().toString().trim());
                        unitsActivity.setUnitItem(unitItem);
                        unitsActivity.callService("gst/add_unit", unitItem);
                        this.dismiss();
                    }
                } else {
                    showAlert();
                }
                break;
        }
    }

    private void setup() {
        setContentView(LayoutInflater.from(unitsActivity).inflate(R.layout.dialog_unit_setup, null));
        /** Initialize xml variable with xml by find view */
        tvDelete = (TextView) findViewById(R.id.tvDelete);
        tvUpdate = (TextView) findViewById(R.id.tvUpdate);
        edt_unitName = (EditText) findViewById(R.id.edt_unitName);
        edt_shortName = (EditText) findViewById(R.id.edt_shortName);
        chkDefault = (CheckBox) findViewById(R.id.chkDefault);
        chkPopUp = (CheckBox) findViewById(R.id.chkPopUp);
        imgCancel = (ImageView) findViewById(R.id.imgCancel);

        // In add mode the update button is hidden, which leaves tvDelete as the only action
        // button.
        if (type == ADD_UNIT) {
            tvDelete.setText("CONFIRM");
            tvUpdate.setVisibility(View.GONE);
        }

        edt_unitName.setText("" + unitItem.getUnitName());
        edt_shortName.setText(unitItem.getShortName());
        chkDefault.setChecked(unitItem.isDefault());
        chkPopUp.setChecked(unitItem.isPopUpQty());
        // This is checked after the text is filled, so the button is disabled in either mode
        // whenever the caller passes lastItem as true.
        if (lastItem) {
            tvDelete.setEnabled(false);
            tvDelete.setAlpha(0.5f);
        }
        initListener();
    }

    private void initListener() {
        tvDelete.setOnClickListener(this);
        tvUpdate.setOnClickListener(this);
        imgCancel.setOnClickListener(this);
        // Ticking either checkbox hides the soft keyboard, which may still be up from editing the
        // name fields.
        chkDefault.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                HideKeyboard.hideSoftKeyboard(unitsActivity);
            }
        });
        chkPopUp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                HideKeyboard.hideSoftKeyboard(unitsActivity);
            }
        });
    }

    private void showAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(unitsActivity);
        builder.setTitle("Note");
        builder.setMessage("Do you want to delete this unit?");
        builder.setPositiveButton("YES",
                new DialogInterface.OnClickListener() {
                    // The delete request goes out only after YES. This dialog is dismissed as
                    // well, so both windows close together, while NO closes only the alert.
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        unitsActivity.setUnitItem(unitItem);
                        unitsActivity.callService("gst/delete_unit", unitItem);
                        UnitSetupDialog.this.dismiss();
                    }
                });

        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }
}
