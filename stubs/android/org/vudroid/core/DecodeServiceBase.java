package org.vudroid.core;

import android.content.ContentResolver;
import android.net.Uri;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.vudroid.pdfdroid.codec.PdfContext;
import org.vudroid.pdfdroid.codec.PdfPage;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for VuDroid's decode service (a native PDF viewer library, no registry serves it): opens
 * a document through the content resolver and hands out its pages, parsed by Apache PDFBox.
 */
public class DecodeServiceBase {

    private ContentResolver contentResolver;
    private PDDocument document;

    public DecodeServiceBase(PdfContext codecContext) {
    }

    public void setContentResolver(ContentResolver contentResolver) {
        this.contentResolver = contentResolver;
    }

    public void open(Uri uri) {
        try (InputStream in = contentResolver.openInputStream(uri)) {
            document = PDDocument.load(in);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public int getPageCount() {
        return document.getNumberOfPages();
    }

    public PdfPage getPage(int pageNumber) {
        return new PdfPage(document, pageNumber);
    }

    public void recycle() {
        try {
            if (document != null) document.close();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
