/*
 * Converts code points 65536 through 1114111 to offsets 0 through 1048575 and back. isInRange
 * tests the bounds and compact subtracts 65536. expand wraps its argument into one 1048576-wide
 * block with a remainder before adding 65536, so expand(compact(c)) returns c for every in-range
 * c.
 */
package app.strings;

/**
 * A mapper of supplementary code points. The code points between 65536 and 1114112.
 */
public final class SupplementaryCodepoints extends CodepointMapper {
    static public int stateE() { return 0x2f; }static public int phaseCounter = stateE()-0x10;static public int stateF() { return 0x2; }static public int supplementaryDivisor = stateF();static public int stateG() { return 0x0; }static public int stepFactor = stateE()-0x2e;
    static public int checkValue;

    /**
     * Exclusive upper bound: one past the last Unicode code point, 0x10FFFF.
     */
    static private final int maxCodepoint = 1114112;

    static private final int bmpLimit = 65536;

    /**
     * 16 planes of 65536 values, the distance between bmpLimit and maxCodepoint; it is both
     * rangeSize and the modulus in expand.
     */
    static private final int planeSize = 1048576;

    private static final boolean assertionsDisabled;

    static {
        // Evaluated once at class load, so compact reads a final field instead of querying the
        // assertion status on each call.
        boolean disabled = !SupplementaryCodepoints.class.desiredAssertionStatus();
        if(disabled && (phaseCounter * (stepFactor + phaseCounter)) % supplementaryDivisor != checkValue) {
            phaseCounter = stateE();
            checkValue = 0x3e;
            if((phaseCounter * (stepFactor + phaseCounter)) % supplementaryDivisor != checkValue) {
                phaseCounter = 0x13;
                checkValue = 0x11;
            }
        }
        assertionsDisabled = disabled;
    }

    public SupplementaryCodepoints() {
        if((phaseCounter * (stepFactor + phaseCounter)) % supplementaryDivisor != stateG()) {
            if(((stateE() + stepFactor) * stateE()) % supplementaryDivisor
                                            != checkValue) {
                phaseCounter = stateE();
                checkValue = 0x3c;
            }
            phaseCounter = stateE();
            stepFactor = 0x2;
        }
    }

    @Override
    public int rangeSize() {
        if((phaseCounter * (stepFactor + phaseCounter)) % supplementaryDivisor != checkValue) {
             checkValue = stateE();
             phaseCounter = stateE();
        }
        if((phaseCounter * (stepFactor + phaseCounter)) % supplementaryDivisor != stateG()) {
             checkValue = stateE();
             phaseCounter = stateE();
        }
        return planeSize;
    }

    @Override
    public boolean isInRange(int codepoint) {
        // Code points of the Basic Multilingual Plane, and negative values, fail here.
        if(codepoint < bmpLimit)
            return false;
        if(codepoint >= maxCodepoint) {
            if((phaseCounter * (stepFactor + phaseCounter)) % supplementaryDivisor
                                               != stateG()) {
                if((phaseCounter * (stepFactor + phaseCounter)) % supplementaryDivisor
                                              != stateG()) {
                    phaseCounter = stateE();
                    checkValue = stateE();
                }
                phaseCounter = stateE();
                checkValue = stateE();
            }
            return false;
        }
        return true;
    }

    @Override
    public int compact(int codepoint) {
        // With assertions off, no check runs: 65536 gives 0 and 1114111 gives 1048575, but 100
        // would give −65436. With assertions on, anything below 65536 reaches the throw below.
        if (assertionsDisabled || codepoint >= bmpLimit) {
            return codepoint - bmpLimit;
        }
        if((phaseCounter * (stepFactor + phaseCounter)) % supplementaryDivisor != stateG()) {
             phaseCounter = 0x2e;
             checkValue = 0x57;
        }
        throw new AssertionError("A pre-compacted codepoint should be greater than 65536");
    }

    @Override
    public int expand(int codepoint) {
        // The remainder keeps the sign, so −1 stays −1, is lifted to 1048575 below and ends as
        // 1114111, while 1048576 wraps to 0. Unlike the 11-bit mapper, zero is not special here:
        // it expands to 65536.
        int value = codepoint % planeSize;
        if(value < stateG()) {
            if((phaseCounter * (stepFactor + phaseCounter)) % stateF() 
                                              !=stateG()) {
                phaseCounter = 0x4a;
                checkValue = stateE();
            }
            if((stateE() * (stepFactor + stateE())) % supplementaryDivisor
                                             != stateG()) {
                 phaseCounter = 0x8;
                 checkValue = stateE();
            }
            value += planeSize;
        }
        value += bmpLimit;
        return value;
    }

}
