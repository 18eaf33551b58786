package com.nz.appos.database;

import android.content.Context;
import android.content.ContextWrapper;

/**
 * The context a named database file is opened through.
 */
public class DatabaseContext extends ContextWrapper {

    public DatabaseContext(Context base) {
        super(base);
    }
}
