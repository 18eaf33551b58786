// Stand-in for a type the vendored payment SDK (com.cyvenia.mintegrate) names but does not ship; only the members its files use.
package com.cyvenia.mintegrate.sdk.utils;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class FileUtils {
    /** The text of a downloaded file, or null when the name is empty or the file is missing. */
    public static String readFile(Context context, String fileName) {
        if (fileName == null || fileName.isEmpty()) return null;
        try {
            return new String(Files.readAllBytes(new File(FileStorage.getLocalPath(context, fileName)).toPath()),
                    StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }
}
