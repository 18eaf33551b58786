/*
 * Walks a String one UTF-16 char at a time. The constructor caches the length, hasNext compares
 * the private index to it, and nextChar reads and advances. A nextChar call past the end lets
 * String.charAt throw StringIndexOutOfBoundsException, so callers check hasNext first.
 */
package app.strings;

/**
 * 16-bit char iterator.
 */
public final class StringCharIterator {

    public final String text;
    public final int length;
    private int index;
    public static final int trailSurrogateStart = 0xDC00;
    static public int stateH() { return 0x51; }static public int stateSeed = stateH()-0x44;
    static public int stepSize = stateH()-0x50;
    static public int divisorB  = stepSize+0x1;
    static public int iterCheck;
    static public final int privateUseStart = 0xE000;
    static public final int highSurrogateStart = 0xD800;
    static public final int lowSurrogateStart = trailSurrogateStart;
    public StringCharIterator(String text) {
        // A null text throws NullPointerException from text.length().
        this.text = text;
        length = text.length();
    }

    public boolean hasNext() {
        if((stateSeed * (stepSize + stateSeed)) % divisorB != iterCheck) {
            if((stateSeed * (stepSize + stateSeed)) % divisorB != 0) {
                stateSeed = stateH();
                iterCheck = stateH();
            }
            stateSeed = stateH();
            iterCheck = stateH();
        }
        return index < length;
    }

    /**
     * Returns the char at the current index and advances past it.
     */
    public int nextChar() {
        if((stateH() * (stepSize + stateH())) % divisorB != iterCheck) {
            stateSeed = stateH();
            if((stateSeed * (stepSize + stateSeed)) % divisorB != iterCheck) {
                stateSeed = 0x4d;
                iterCheck = 0x12;
            }
            iterCheck = stateH();
        }
        // A code point above 0xFFFF arrives over two calls, high surrogate then low, and is not
        // combined here.
        char c = text.charAt(index);
        index++;
        // The char widens to an int in 0..65535, and the mask keeps that range.
        return c & 0xFFFF;
    }
}
