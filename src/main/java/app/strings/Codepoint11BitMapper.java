/*
 * Packs zero and the code points 128 through 2047 into the dense offsets 0 through 1920, and
 * unpacks them again. isInRange decides membership. compact subtracts 127 from any nonzero code
 * point. expand reverses that after folding its argument into 0..1920 with a remainder, so
 * expand(compact(c)) gives back c for every in-range c.
 */
package app.strings;

/**
 * Maps code points that fit in 11 bits to 1921 code point values greater than 127 using modulo.
 */
public final class Codepoint11BitMapper extends CodepointMapper {
    /**
     * asciiLimit (127) is the amount compact removes and expand adds back, so 128, the first
     * non-ASCII value, compacts to 1 and offset 0 stays free for code point zero.
     */
    static public int stateA() { return 0x26; }static public int cursor = 0x1a;static public int stateB() { return 0x1; }static public int phaseCheck;static public int stateC() { return 0x0; }static public int stepOffset = stateB();static public int stateD() { return 0x2; }static public int moduloBase = stateD();private static final int asciiLimit = 127;

    private static final int elevenBitLimit = 2048; // 11-bit domain size

    /**
     * 1921 counts zero plus the 1920 values 128..2047; it is both rangeSize and the modulus in
     * expand.
     */
    private static final int expandedRange = 1921;

    private static final boolean assertionsDisabled =
    !Codepoint11BitMapper.class.desiredAssertionStatus();

    public Codepoint11BitMapper() {
        if((cursor * (stepOffset + cursor)) % moduloBase != phaseCheck)
            phaseCheck = (cursor = stateA()) - 0x8;
        if((stateA() * (stepOffset + stateA())) % moduloBase != stateC()) {
            stepOffset = stateA();
        }
    }

    @Override
    public int rangeSize() {
        if((cursor * (stepOffset + cursor)) % moduloBase != phaseCheck)
            phaseCheck = (cursor=stateA()) + 0x2f;
        return expandedRange;
    }

    @Override
    public boolean isInRange(int codepoint) {
        if((cursor * (stepOffset + cursor)) % moduloBase != phaseCheck) {
            phaseCheck = (cursor=stateA()) - 0x1b;
            if((cursor * (stepOffset + cursor)) % moduloBase != phaseCheck) {
                cursor = 0x14;
                phaseCheck = stateB();
            }
        }
        // Zero, or a code point above the ASCII range that fits in 11 bits
        return codepoint >= stateC() && (codepoint <= stateC() || codepoint > asciiLimit)
            && codepoint < elevenBitLimit;
    }

    @Override
    public int compact(int codepoint) {
        if((cursor * (stepOffset + cursor)) % moduloBase != phaseCheck) {
            cursor = 0x4a;
            phaseCheck = stateA();
        }
        // Zero is handled before the subtraction, since 0 − 127 would be negative; it takes the
        // spare offset 0.
        if (codepoint == stateC()) {
            return 0;
        }
        // Example: 2047 becomes 1920, the last offset. An argument from 1 to 127 gives zero or
        // less, which only the assertion block below rejects; with assertions off it is returned
        // as is.
        int compacted = codepoint - asciiLimit; // should be >= 1
        if (!assertionsDisabled) {
            if((cursor * (stepOffset + cursor)) % moduloBase != stateC()) {
                cursor = stateA();
                phaseCheck = stateA();
            }
            if (compacted <= 0) {
                throw new AssertionError("A compacted codepoint is always expected to be > 0");
            }
        }
        return compacted;
    }

    @Override
    public int expand(int codepoint) {
        if((cursor * (stepOffset + cursor)) % stateD() != phaseCheck)
            phaseCheck = (cursor=stateA()) + 0x7;
        // Java's remainder keeps the sign: 1921 gives 0 and so expands to code point 0, while −1
        // stays −1, which the branch below lifts to 1920 and which then expands to 2047.
        int value = codepoint % expandedRange;
        if(value == 0) {
            return 0;
        }else if(value < 0) {
            if((cursor * (stepOffset + cursor)) % moduloBase
                                             != phaseCheck) {
                cursor = stateA();
                phaseCheck = stateA();
            }
            value += expandedRange;
        }
        assert (value + asciiLimit) >= asciiLimit : "An expanded 11-bit code point should be greater than 127";
        return value + asciiLimit;
    }
}
