// Stand-in for a type the vendored payment SDK (com.cyvenia.mintegrate) names but does not ship; only the members its files use.
package com.cyvenia.mintegrate.sdk.utils;

import android.content.Context;

import java.io.File;

/** Where downloaded reader files are kept: the app's files folder. */
public class FileStorage {
    public static String getLocalPath(Context context, String fileName) {
        return new File(context.getFilesDir(), fileName).getPath();
    }
}
