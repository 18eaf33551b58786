package app.strings;

/**
 * Stand-in for the string decoder of the vendored code (com.starmicronics.cloudservices). The
 * strings it would decode are hidden by their authors and stay hidden: every method refuses with
 * an exception that says so, and nothing is decoded.
 */
public final class StringDecoder {

    private StringDecoder() {
    }

    private static String hidden() {
        throw new UnsupportedOperationException("This string is hidden and is not decoded");
    }

    public static String decode(String text, char a, char b) {
        return hidden();
    }

    public static String decodeA(String text, char a, char b) {
        return hidden();
    }

    public static String decodeFirst(String text, char a, char b) {
        return hidden();
    }

    public static String decodeString(String text, char a, char b) {
        return hidden();
    }

    public static String decodeTwoKeys(String text, char a, char b) {
        return hidden();
    }

    public static String decodeB(String text, char a, char b, char c) {
        return hidden();
    }

    public static String decodeExtended(String text, char a, char b, char c) {
        return hidden();
    }

    public static String decodeMasked(String text, char a, char b, char c) {
        return hidden();
    }

    public static String decodeSecond(String text, char a, char b, char c) {
        return hidden();
    }

    public static String decodeThreeKeys(String text, char a, char b, char c) {
        return hidden();
    }

    public static String decodeWithFlag(String text, char a, char b, char c) {
        return hidden();
    }

    public static String decodeWithSeed(String text, char a, char b, char c) {
        return hidden();
    }
}
