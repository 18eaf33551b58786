package com.starmicronics.stario;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for a Star receipt printer on the shop's LAN (a device, not rebuilt): a three-inch
 * raster printer, 576 dots a line, on port "TCP:127.0.0.1". It prints a job built by
 * StarIoExt.createCommandBuilder by writing it to the file "star_printer.txt" in the app's files
 * directory: a line naming the job's emulation, its text, each raster image as rows of '#' (black
 * dot) and ' ' (trailing blanks left out), cut to the paper's 576 dots, and a line for each cut.
 * coverOpen makes it report offline, as an open cover or an empty roll does; it then prints nothing.
 */
public final class StandInStarPrinter {

    public static final String PORT_NAME = "TCP:127.0.0.1";
    public static final String MODEL_NAME = "TSP143IIILAN (STR_T-001)";
    public static final String MAC_ADDRESS = "00:11:62:0A:0B:0C";
    public static final String PAPER_FILE = "star_printer.txt";
    public static final int PAPER_DOTS = 576;

    /** Record tags of a job, written by StarIoExt's command builder. */
    public static final byte DOCUMENT = 'B', TEXT = 'T', RASTER = 'R', CUT = 'C', END = 'E';

    public static volatile boolean coverOpen;

    private StandInStarPrinter() {
    }

    static StarPrinterStatus status() {
        StarPrinterStatus status = new StarPrinterStatus();
        status.rawLength = 1;
        status.offline = coverOpen;
        return status;
    }

    static synchronized void print(Context context, byte[] job) throws StarIOPortException {
        StringBuilder paper = new StringBuilder();
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(job));
            while (in.available() > 0) {
                byte tag = in.readByte();
                if (tag == DOCUMENT) {
                    paper.append("== ").append(in.readUTF()).append(" ==\n");
                } else if (tag == TEXT) {
                    byte[] text = new byte[in.readInt()];
                    in.readFully(text);
                    paper.append(new String(text, StandardCharsets.UTF_8));
                } else if (tag == RASTER) {
                    int width = in.readInt();
                    int height = in.readInt();
                    paper.append("[raster ").append(Math.min(width, PAPER_DOTS)).append('x').append(height).append("]\n");
                    byte[] row = new byte[(width + 7) / 8];
                    for (int y = 0; y < height; y++) {
                        in.readFully(row);
                        StringBuilder dots = new StringBuilder();
                        for (int x = 0; x < Math.min(width, PAPER_DOTS); x++) {
                            dots.append((row[x / 8] & (0x80 >> (x % 8))) != 0 ? '#' : ' ');
                        }
                        paper.append(dots.toString().replaceAll(" +$", "")).append('\n');
                    }
                } else if (tag == CUT) {
                    paper.append("----- cut -----\n");
                } else if (tag != END) {
                    throw new IOException("unknown command " + tag);
                }
            }
            try (OutputStream out = new FileOutputStream(new File(context.getFilesDir(), PAPER_FILE), true)) {
                out.write(paper.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            throw new StarIOPortException(e.getMessage());
        }
    }
}
