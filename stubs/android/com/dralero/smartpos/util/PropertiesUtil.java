package com.dralero.smartpos.util;

/**
 * Stand-in for the smart-POS SDK's system property reader: reads android.os.SystemProperties,
 * which apps can only reach by reflection; "" when the property is not set or can't be read.
 */
public class PropertiesUtil {

    public static String getSystemProperties(String key) {
        try {
            Object value = Class.forName("android.os.SystemProperties")
                    .getMethod("get", String.class, String.class).invoke(null, key, "");
            return value == null ? "" : (String) value;
        } catch (ReflectiveOperationException e) {
            return "";
        }
    }
}
