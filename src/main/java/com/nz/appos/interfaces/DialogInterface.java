package com.nz.appos.interfaces;

import android.view.View;

import com.nz.appos.getset.DepartmentSetter;

/**
 * Action interface for adapter functions
 */
public interface DialogInterface {
    // One time processing
    public static final int EVENT_OK = 1;
    // Sequence processing
    public static final int EVENT_NEXT = 2;

    /**
     * Reports a value for the field identified by ID at the given list position.
     */
    public void updateValue(int ID, Object value, int position);

    public void onSingleInputDialog(View view);

    public void onGstDialog(DepartmentSetter departmentSetter, int position);
}
