package com.sun.pdfview;

import android.graphics.Bitmap;
import android.graphics.RectF;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;

/**
 * Stand-in for the Android port of the PDF renderer's page: its size in points, and the page (or the
 * clip given in points, when not null) drawn by Apache PDFBox into a bitmap of the given size, on
 * white when drawBackground is set.
 */
public class PDFPage {

    private final PDDocument document;
    private final int index;

    PDFPage(PDDocument document, int index) {
        this.document = document;
        this.index = index;
    }

    public float getWidth() {
        return document.getPage(index).getMediaBox().getWidth();
    }

    public float getHeight() {
        return document.getPage(index).getMediaBox().getHeight();
    }

    public Bitmap getImage(int width, int height, RectF clip, boolean drawBackground, boolean wait) {
        PDRectangle box = document.getPage(index).getMediaBox();
        RectF area = clip != null ? clip : new RectF(0, 0, box.getWidth(), box.getHeight());
        float scaleX = width / area.width();
        float scaleY = height / area.height();
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = image.createGraphics();
        if (drawBackground) {
            graphics.setColor(java.awt.Color.WHITE);
            graphics.fillRect(0, 0, width, height);
        }
        graphics.translate(-area.left * scaleX, -area.top * scaleY);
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
