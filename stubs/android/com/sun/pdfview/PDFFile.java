package com.sun.pdfview;

import net.sf.andpdf.nio.ByteBuffer;

import org.apache.pdfbox.pdmodel.PDDocument;

import java.io.IOException;

/**
 * Stand-in for the Android port of the PDF renderer's document (no registry serves it): a PDF file
 * parsed by Apache PDFBox, whose pages are counted from 0.
 */
public class PDFFile {

    private final PDDocument document;

    public PDFFile(ByteBuffer buffer) throws IOException {
        document = PDDocument.load(buffer.array());
    }

    public PDFPage getPage(int pageNumber) {
        return new PDFPage(document, pageNumber);
    }
}
