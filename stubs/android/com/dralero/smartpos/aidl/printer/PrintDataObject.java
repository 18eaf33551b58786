package com.dralero.smartpos.aidl.printer;

/**
 * Stand-in for the smart-POS device's AIDL print item: a text with its size, alignment and three
 * style flags (the app passes true, false, true), of which the stand-in printer uses the text.
 */
public class PrintDataObject {

    public enum ALIGN {
        LEFT
    }

    private final String text;

    public PrintDataObject(String text, int fontSize, boolean flag1, ALIGN align, boolean flag2, boolean flag3) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
