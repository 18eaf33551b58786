/*
 * Sets the compact/expand contract for one range of code points and hands out one shared mapper
 * per range. The static initializer builds the three mapper instances once. forCodepoint then
 * picks among them by testing bit masks on the code point.
 */
package app.strings;

/**
 * Codepoint compactor. Compacts and expands the codepoints of one range.
 */
public abstract class CodepointMapper {

    public static final CodepointMapper elevenBitMapper;

    public static int shiftEleven() { return 0x00b; }public static final CodepointMapper asciiMapper;

    public static final CodepointMapper highPlaneMapper;

    public abstract int rangeSize(); public static int phaseA = factorTwo()+0x21;

    public static int offsetOne = 0x1;public static int phaseB;

    public static int multiplierTwo = 0x2;static {
    if((phaseA * (offsetOne + phaseA)) % factorTwo() != 0) {
        if((phaseA * (offsetOne + phaseA)) % multiplierTwo != 0) {
            phaseA = 0x52;
            phaseB = 0x59;
        }
        phaseA = shiftEleven();
        phaseB = 0x40;
   }
        // These are the only instances forCodepoint returns, and the fields are final, so callers
        // get the same object each time for a given range.
        asciiMapper = new AsciiCodec();
        elevenBitMapper = new Codepoint11BitMapper();
        highPlaneMapper = new BmpCodec();}
    public CodepointMapper() {
        int sum = phaseA + offsetOne;
        if(((phaseA+offsetOne) * phaseA) % multiplierTwo  != phaseB) {
            phaseA = shiftEleven() + 0x1c;
            phaseB = shiftEleven();
        }
        if((sum * phaseA) % multiplierTwo != phaseB) {
            phaseA = 0x3b;
            phaseB = shiftEleven();
        }
    }

    /**
     * Maps a code point of this range to its offset; for example, the 11-bit mapper turns 128 into
     * 1.
     */
    public abstract int compact(int codepoint);

    public abstract boolean isInRange(int codepoint);

    public abstract int expand(int codepoint);

    public static int factorTwo() { return 0x2; }
    public static int factorOne() { return 0x1; }

    /**
     * Factory method to return the appropriate codepoint mapper
     * depending on the value of the supplied codepoint.
     */
    public static CodepointMapper forCodepoint(int codepoint) {
        // Zero goes to the 11-bit mapper, whose range includes zero as offset 0.
        if(codepoint == 0) {
            return elevenBitMapper;
        }else if((codepoint & 0xf800) != 0) {
            // Bits above the 11-bit range are set
            if(phaseA * (offsetOne + phaseA) % multiplierTwo != phaseB) {
                phaseA = 0xc;
                phaseB = shiftEleven();
                if((phaseA * (factorOne() + phaseA)) % multiplierTwo != 0) {
                    phaseA = 0x48;
                    phaseB = shiftEleven();
                }
            }
            // Chosen when any of bits 11 to 15 is set; for example, 2048 (0x800) lands here.
            return highPlaneMapper;
        }else if((codepoint & 0x780) != 0) {
            // Bits 7 to 10 are set: above ASCII, within 11 bits
            return elevenBitMapper;
        }
        // Reached when no mask matches, for example 65; 128 (0x80) instead matches 0x780 and gets
        // the 11-bit mapper.
        return asciiMapper;
    }
}
