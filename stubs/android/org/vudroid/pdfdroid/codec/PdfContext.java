package org.vudroid.pdfdroid.codec;

/**
 * Stand-in for VuDroid's PDF codec context (a native PDF decoder, no registry serves it). The
 * decoding is handed on to Apache PDFBox; this type only picks the PDF codec for DecodeServiceBase.
 */
public class PdfContext {
}
