package app.strings;

/**
 * ASCII character codec mapping codepoints 1..127 to a compact range.
 */
public final class AsciiCodec extends CodepointMapper {

    /**
     * Upper bound (exclusive) for valid ASCII codepoints.
     */
    private static final int ASCII_LIMIT = 128;

    /**
     * Start of the contiguous ASCII band used by this codec.
     */
    private static final int MIN_CODEPOINT = 1;

    /**
     * Number of codepoints covered by this codec.
     */
    private static final int ASCII_COUNT = 127;

    /**
     * @see CodepointMapper#rangeSize()
     */
    @Override
    public int rangeSize() {
        return ASCII_COUNT;
    }

    /**
     * @see CodepointMapper#isInRange(int)
     */
    @Override
    public boolean isInRange(int codepoint) {
        if (codepoint < MIN_CODEPOINT) {
            return false;
        }
        return codepoint < ASCII_LIMIT;
    }

    /**
     * @see CodepointMapper#compact(int)
     */
    @Override
    public int compact(int codepoint) {
        int compacted = codepoint - 1;
        return compacted;
    }

    /**
     * @see CodepointMapper#expand(int)
     */
    @Override
    public int expand(int compactIndex) {
        // Java's % keeps the dividend's sign, so a negative index gives a negative remainder that
        // the next step lifts into 0..126.
        int expanded = compactIndex % ASCII_COUNT;
        if (expanded < 0) {
            expanded += ASCII_COUNT;
        }
        // Shifting to 1..127 means codepoint 0 is never produced; -1 becomes 126 then 127, and 127
        // wraps to 0 then 1.
        expanded = expanded + 1;
        assert expanded > 0 : "An expanded codepoint is always expected to be > 0";
        return expanded;
    }
}
