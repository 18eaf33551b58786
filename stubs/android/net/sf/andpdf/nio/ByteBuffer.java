package net.sf.andpdf.nio;

/**
 * Stand-in for the Android PDF renderer's byte buffer (no registry serves it): the bytes of a PDF
 * file, handed to com.sun.pdfview.PDFFile.
 */
public class ByteBuffer {

    private final byte[] bytes;

    private ByteBuffer(byte[] bytes) {
        this.bytes = bytes;
    }

    public static ByteBuffer wrap(byte[] bytes) {
        return new ByteBuffer(bytes);
    }

    public byte[] array() {
        return bytes;
    }
}
