package com.epson.epos2.printer;

import android.content.Context;
import android.graphics.Bitmap;

import com.epson.epos2.Epos2Exception;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for Epson ePOS2's printer, which no registry serves, joined to the one Epson printer the
 * stand-in network holds (a device, not rebuilt): "TM-T88V" at target STANDIN_TARGET. Commands are
 * buffered; sendData prints them by writing to the file "epson_printer.txt" in the app's files
 * directory: text as given, one line break for each fed line, "[image WIDTHxHEIGHT]" for each image
 * and "----- cut -----" for each cut, then tells the receive listener code 0 (printed). Connecting to
 * any other target fails.
 */
public class Printer {

    public static final String STANDIN_TARGET = "TCP:127.0.0.1";
    public static final String STANDIN_NAME = "TM-T88V";
    public static final String PAPER_FILE = "epson_printer.txt";

    public static final int FALSE = 0;
    public static final int TRUE = 1;
    public static final int PARAM_DEFAULT = -2;
    public static final int ALIGN_CENTER = 1;
    public static final int CUT_FEED = 1;

    public static final int TM_M10 = 0, TM_M30 = 1, TM_P20 = 2, TM_P60 = 3, TM_P60II = 4, TM_P80 = 5,
            TM_T20 = 6, TM_T60 = 7, TM_T70 = 8, TM_T81 = 9, TM_T82 = 10, TM_T83 = 11, TM_T88 = 12,
            TM_T90 = 13, TM_T90KP = 14, TM_U220 = 15, TM_U330 = 16, TM_L90 = 17, TM_H6000 = 18;

    public static final int MODEL_ANK = 0, MODEL_JAPANESE = 1, MODEL_CHINESE = 2, MODEL_TAIWAN = 3,
            MODEL_KOREAN = 4, MODEL_THAI = 5, MODEL_SOUTHASIA = 6;

    private final Context context;
    private final StringBuilder buffer = new StringBuilder();
    private ReceiveListener listener;
    private boolean connected;
    private int jobs;

    public Printer(int series, int lang, Context context) throws Epos2Exception {
        if (series < TM_M10 || series > TM_H6000 || lang < MODEL_ANK || lang > MODEL_SOUTHASIA) {
            throw new Epos2Exception(Epos2Exception.ERR_PARAM);
        }
        this.context = context;
    }

    public void setReceiveEventListener(ReceiveListener listener) {
        this.listener = listener;
    }

    public void connect(String target, int timeout) throws Epos2Exception {
        if (!STANDIN_TARGET.equals(target)) {
            throw new Epos2Exception(Epos2Exception.ERR_CONNECT);
        }
        connected = true;
    }

    public void disconnect() throws Epos2Exception {
        if (!connected) {
            throw new Epos2Exception(Epos2Exception.ERR_CONNECT);
        }
        connected = false;
    }

    public void beginTransaction() throws Epos2Exception {
        if (!connected) {
            throw new Epos2Exception(Epos2Exception.ERR_CONNECT);
        }
    }

    public void endTransaction() throws Epos2Exception {
        if (!connected) {
            throw new Epos2Exception(Epos2Exception.ERR_CONNECT);
        }
    }

    public PrinterStatusInfo getStatus() {
        return new PrinterStatusInfo(connected ? TRUE : FALSE, connected ? TRUE : FALSE);
    }

    public void addTextAlign(int align) throws Epos2Exception {
    }

    public void addText(String text) throws Epos2Exception {
        buffer.append(text);
    }

    public void addFeedLine(int lines) throws Epos2Exception {
        for (int i = 0; i < lines; i++) {
            buffer.append('\n');
        }
    }

    public void addImage(Bitmap image, int x, int y, int width, int height, int color, int mode, int halftone,
                         double brightness, int compress) throws Epos2Exception {
        buffer.append("[image ").append(width).append('x').append(height).append("]\n");
    }

    public void addCut(int type) throws Epos2Exception {
        buffer.append("----- cut -----\n");
    }

    public void sendData(int timeout) throws Epos2Exception {
        if (!connected) {
            throw new Epos2Exception(Epos2Exception.ERR_CONNECT);
        }
        try (OutputStream out = new FileOutputStream(new File(context.getFilesDir(), PAPER_FILE), true)) {
            out.write(buffer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new Epos2Exception(Epos2Exception.ERR_CONNECT);
        }
        buffer.setLength(0);
        if (listener != null) {
            listener.onPtrReceive(this, 0, getStatus(), "job" + (++jobs));
        }
    }
}
