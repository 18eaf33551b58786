package com.starmicronics.starioextension;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.starmicronics.stario.StandInStarPrinter;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Stand-in for Star Micronics' StarIO Extension library, which no registry serves: the printer
 * emulations (also used by com.starmicronics.cloudservices' AllReceipts$5) and the command builder.
 * The builder writes a job as records that the stand-in printer (com.starmicronics.stario.
 * StandInStarPrinter) reads: the emulation, text bytes, raster images (one bit a dot, black where a
 * pixel is opaque and dark) and cuts. Code page, international set, character space and alignment
 * change nothing on that printer and are not recorded.
 */
public class StarIoExt {

    public enum Emulation {
        None, StarPRNT, StarLine, StarGraphic, EscPos, EscPosMobile, StarDotImpact
    }

    public static ICommandBuilder createCommandBuilder(Emulation emulation) {
        return new CommandBuilder(emulation);
    }

    private static class CommandBuilder implements ICommandBuilder {
        private final Emulation emulation;
        private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        private final DataOutputStream out = new DataOutputStream(bytes);

        CommandBuilder(Emulation emulation) {
            this.emulation = emulation;
        }

        @Override
        public void beginDocument() {
            try {
                out.writeByte(StandInStarPrinter.DOCUMENT);
                out.writeUTF(emulation.name());
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public void appendCodePage(CodePageType codePage) {
        }

        @Override
        public void appendInternational(InternationalType international) {
        }

        @Override
        public void appendCharacterSpace(int space) {
        }

        @Override
        public void appendAlignment(AlignmentPosition position) {
        }

        @Override
        public void append(byte[] data) {
            try {
                out.writeByte(StandInStarPrinter.TEXT);
                out.writeInt(data.length);
                out.write(data);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public void appendBitmap(Bitmap bitmap, boolean diffusion) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            try {
                out.writeByte(StandInStarPrinter.RASTER);
                out.writeInt(width);
                out.writeInt(height);
                for (int y = 0; y < height; y++) {
                    byte[] row = new byte[(width + 7) / 8];
                    for (int x = 0; x < width; x++) {
                        int pixel = bitmap.getPixel(x, y);
                        int light = (Color.red(pixel) + Color.green(pixel) + Color.blue(pixel)) / 3;
                        if (Color.alpha(pixel) >= 128 && light < 128) {
                            row[x / 8] |= (byte) (0x80 >> (x % 8));
                        }
                    }
                    out.write(row);
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public void appendCutPaper(CutPaperAction action) {
            bytes.write(StandInStarPrinter.CUT);
        }

        @Override
        public void endDocument() {
            bytes.write(StandInStarPrinter.END);
        }

        @Override
        public byte[] getCommands() {
            return bytes.toByteArray();
        }
    }
}
