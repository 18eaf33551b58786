package com.dralero.smartpos.util;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

/**
 * Stand-in for the smart-POS SDK's file comparison: true when both files can be read and hold the
 * same bytes.
 */
public class FileCompareUtil {

    public static boolean isSameFile(String first, String second) {
        try {
            return Arrays.equals(Files.readAllBytes(Paths.get(first)), Files.readAllBytes(Paths.get(second)));
        } catch (IOException e) {
            return false;
        }
    }
}
