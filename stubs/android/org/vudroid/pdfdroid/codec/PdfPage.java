package org.vudroid.pdfdroid.codec;

import android.graphics.Bitmap;
import android.graphics.RectF;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;

/**
 * Stand-in for VuDroid's PDF page: its size in points, and the page (or the part of it that
 * pageSliceBounds gives, as fractions 0..1) drawn into a bitmap of the given size by Apache PDFBox.
 */
public class PdfPage {

    private final PDDocument document;
    private final int index;

    /**
     * Built from a PDFBox document and a page index; VuDroid makes its pages through its document
     * from native handles instead.
     */
    public PdfPage(PDDocument document, int index) {
        this.document = document;
        this.index = index;
    }

    public int getWidth() {
        return (int) document.getPage(index).getMediaBox().getWidth();
    }

    public int getHeight() {
        return (int) document.getPage(index).getMediaBox().getHeight();
    }

    public Bitmap renderBitmap(int width, int height, RectF pageSliceBounds) {
        PDRectangle box = document.getPage(index).getMediaBox();
        float scaleX = width / (box.getWidth() * pageSliceBounds.width());
        float scaleY = height / (box.getHeight() * pageSliceBounds.height());
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(java.awt.Color.WHITE);
        graphics.fillRect(0, 0, width, height);
        graphics.translate(-pageSliceBounds.left * box.getWidth() * scaleX, -pageSliceBounds.top * box.getHeight() * scaleY);
        try {
            new PDFRenderer(document).renderPageToGraphics(index, graphics, scaleX, scaleY);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        } finally {
            graphics.dispose();
        }
        int[] pixels = image.getRGB(0, 0, width, height, null, 0, width);
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }
}
