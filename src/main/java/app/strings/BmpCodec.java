package app.strings;

/**
 * BMP character codec mapping codepoints 2048..65535 to a compact range.
 */
public final class BmpCodec extends CodepointMapper {

    /**
     * Upper bound (exclusive) for BMP codepoints.
     */
    private static final int BMP_LIMIT = 65536;

    /**
     * Number of codepoints covered by this codec.
     */
    private static final int SURROGATE_BASE = 63488;

    /**
     * First codepoint handled by this codec.
     */
    private static final int THREE_BYTE_OFFSET = 2048;

    /**
     * Remainder of {@code value / modulus}, shifted into {@code [0, modulus)}.
     */
    private static int floorMod(int value, int modulus) {
        // Java's % keeps the sign of value, hence the correction below.
        int adjusted = value % modulus;
        if (adjusted < 0) {
            adjusted += modulus;
        }
        return adjusted;
    }

    /**
     * @see CodepointMapper#rangeSize()
     */
    @Override
    public int rangeSize() {
        // 63488 is 65536 minus 2048, the count of codepoints from 2048 to 65535.
        return SURROGATE_BASE;
    }

    /**
     * @see CodepointMapper#isInRange(int)
     */
    @Override
    public boolean isInRange(int codepoint) {
        if (codepoint < THREE_BYTE_OFFSET) {
            return false;
        }
        return codepoint < BMP_LIMIT;
    }

    /**
     * @see CodepointMapper#compact(int)
     */
    @Override
    public int compact(int codepoint) {
        int compacted = codepoint;
        return compacted - THREE_BYTE_OFFSET;
    }

    /**
     * @see CodepointMapper#expand(int)
     */
    @Override
    public int expand(int compactIndex) {
        // Any index wraps into 2048..65535; -1 becomes 63487 then 65535, and 63488 becomes 0 then
        // 2048.
        int expanded = floorMod(compactIndex, SURROGATE_BASE) + THREE_BYTE_OFFSET;
        return expanded;
    }
}
