package com.starmicronics.starioextension;

import android.graphics.Bitmap;

/**
 * Stand-in for StarIO Extension's command builder: collects a print job for one emulation.
 * StarIoExt.createCommandBuilder makes one.
 */
public interface ICommandBuilder {

    /**
     * Each enum here has one constant; the library's also have Left, Right, FullCut.
     */
    enum AlignmentPosition {
        Center
    }

    enum CodePageType {
        UTF8
    }

    enum CutPaperAction {
        PartialCutWithFeed
    }

    enum InternationalType {
        USA
    }

    void beginDocument();

    void appendCodePage(CodePageType codePage);

    void appendInternational(InternationalType international);

    void appendCharacterSpace(int space);

    void appendAlignment(AlignmentPosition position);

    void append(byte[] data);

    void appendBitmap(Bitmap bitmap, boolean diffusion);

    void appendCutPaper(CutPaperAction action);

    void endDocument();

    byte[] getCommands();
}
