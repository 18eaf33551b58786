/*
 * Builds invoice and refund receipts as PDF files on a letter-size page using iText. The caller
 * may first supply logo bytes, then calls generateInvoice with the invoice data, an output path
 * and a mode. generateInvoice stores these in fields that the two builder methods read:
 * REFUND_MODE goes to processRefundInvoice, and every other mode goes to processInvoice. Each
 * builder writes three stacked tables: a header with logo, company, invoice number and store
 * details; a five-column item grid filled by generateItem; and a one-column totals table. The mode
 * value also decides which payment or split rows the regular invoice shows.
 */
package com.bratevel.pdfgenerator;

import android.os.Environment;
import android.text.TextUtils;

import com.itextpdf.text.Document;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;

/**
 * Its fields hold the state of one generation. generateInvoice overwrites them on each call, and
 * both builders read them, so a later call replaces the values from an earlier one.
 */
public class GenerateInvoice  {
    private Invoice invoice;
    /**
     * When empty, both builders write to test_mode.pdf in the root of external storage instead of
     * to a caller path.
     */
    private String filePath  = "";
    private String receipt;
    /**
     * Optional logo image bytes. When null, the header table starts with the company name and has
     * no logo row.
     */
    byte[] logoByteArray = null;
    /**
     * These mode constants are compared with == against the invoiceType passed to generateInvoice.
     * They are not final, so reassigning them changes which branch a given number selects.
     */
    public static int HISTORY_MODE = 1;
    public static int NORMAL_MODE = 2;
    public static int REFUND_MODE = 3;
    /**
     * Starts at NORMAL_MODE's value (2), but generateInvoice always replaces it before either
     * builder runs.
     */
    int mode = 2;
    private String gstTitle = "";



    /**
     * Makes a table with the given column count, with relative column widths stretched across 100%
     * of the page width. For example, {3,2,2,2,2} gives the first column 3/11 of the width and
     * each other column 2/11. Any exception is discarded, and whatever t holds at that point is
     * returned, which may be null.
     */
    PdfPTable createTable(int columns, int[] widths) {
        PdfPTable t = null;

        try {
            //Create table
            t = new PdfPTable(columns);

            //Set column widhts
            t.setWidths(widths);

            //Set table with width at 100%
            t.setWidthPercentage(100);
        } catch (Exception e) {
        }
        return t;
    }

    /**
     * Must be called before generateInvoice for the logo to appear, because the builders read this
     * field while they build the header.
     */
    public void setLogoByteArray(byte[] logoByteArray) {
        this.logoByteArray = logoByteArray;
    }

    /**
     * Entry point. It records the arguments in fields, rejects a null invoice, and then writes the
     * PDF synchronously. The fields are assigned before the null check, so a rejected call still
     * replaces the previous path, receipt and mode.
     */
    public void generateInvoice(Invoice invoice, String filePath, String receipt, int invoiceType) throws NullInvoiceException {
           this.invoice = invoice;
            this.filePath = filePath;
            this.receipt = receipt;
            this.mode = invoiceType;


        // NullInvoiceException is a checked Throwable, so callers must catch or declare it. It is
        // the only failure reported through this signature. Regular-invoice errors arrive as
        // RuntimeException, and refund errors are only printed.
        if (invoice == null){
            throw new NullInvoiceException("Invoice Cannot be null");
        }
        // Only the value 3 selects the refund layout. For example, invoiceType 1 (history) and 2
        // (normal) both go to processInvoice, which then branches on mode itself. Any other number
        // also goes there but matches neither mode-specific block.
        if (invoiceType == REFUND_MODE){
            processRefundInvoice();
        }else{
            processInvoice();
        }

    }

    /**
     * This is an inner, non-static class, so each instance is tied to an enclosing
     * GenerateInvoice. Its constructor is package-private, so only code in this package can create
     * it.
     */
    public class NullInvoiceException extends Throwable {
        NullInvoiceException(String message){
            super(message);

        }
    }

    /**
     * Writes the refund receipt. It has the same header and item grid as the regular invoice, with
     * a "REFUND OF INVOICE" title. The totals section shows the refund amount, the payment type,
     * the employee and the thank-you line, plus the discount when it is not "0.00".
     */
    private void processRefundInvoice() {
        FileOutputStream out = null;

        try {
            // For example, filePath "" resolves to <external storage>/test_mode.pdf. Any other
            // string, in any case form, is used as given. equalsIgnoreCase is called on filePath,
            // so it must not be null.
            File RESULT = new File(filePath.equalsIgnoreCase("") ? Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "test_mode" + ".pdf" : filePath);

            //Create fonts for use in PDF documents
            Font f = new Font(Font.FontFamily.TIMES_ROMAN, 15);
            // f is plain 15pt for item rows and the company name, fb is bold 15pt for labels, and
            // fbig is bold 20pt for the invoice number.
            Font fb = new Font(Font.FontFamily.TIMES_ROMAN, 15);
            Font fbig = new Font(Font.FontFamily.TIMES_ROMAN, 20);
            fbig.setStyle(Font.BOLD);
            fb.setStyle(Font.BOLD);

            //Create the document
            Document d = new Document(PageSize.LETTER);

            //Create the PDF writer
            out = new FileOutputStream(RESULT);
            // Binds the writer to the document so that later d.add calls are encoded into out.
            // This must happen before d.open.
            PdfWriter.getInstance(d, out);

            //Open the document for adding data
            d.open();

            //Create the header table
            PdfPTable table = createTable(1, new int[]{1});


            // Only URL and I/O failures are caught here, so the receipt continues without the
            // logo. Other exceptions from Image.getInstance reach the method-level catch and end
            // the build.
            if (logoByteArray != null) {
                Image image2 = null;
                try {
                    image2 = Image.getInstance(logoByteArray);

                    PdfPCell cell = new PdfPCell(image2);
                    cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                    cell.setPadding(8);
                    table.addCell(cell);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            //Add title row to your table
            Phrase title = new Phrase(invoice.getCompanyName(), f);
            PdfPCell completTitle = new PdfPCell(title);
            completTitle.setHorizontalAlignment(Element.ALIGN_CENTER);
            completTitle.setBorder(PdfPCell.NO_BORDER);
            completTitle.setPadding(8);

            table.addCell(completTitle);

            //Add invoice number
            Phrase invoiceNumber = new Phrase("REFUND OF INVOICE " + invoice.getInvoiceNumber(), fbig);
            // The large bold invoice-number cell keeps its default border, which separates it from
            // the borderless company title above it.
            PdfPCell completeInvoiceNumber = new PdfPCell(invoiceNumber);
            completeInvoiceNumber.setVerticalAlignment(Element.ALIGN_CENTER);
            completeInvoiceNumber.setHorizontalAlignment(Element.ALIGN_CENTER);
            completeInvoiceNumber.setPadding(15);

            table.addCell(completeInvoiceNumber);

            //Add time and date row

            String storeAddr = "";
            String storeEmail = "";
            String storePhone = "";

            // TextUtils.isEmpty treats null and "" alike. Each optional store line is included
            // only when it has text, and each brings its own trailing newline, so missing fields
            // leave no blank lines.
            if (!TextUtils.isEmpty(invoice.getStoreAddr())){
                storeAddr = "Store Address: "+invoice.getStoreAddr() + "\n";
            }

            if (!TextUtils.isEmpty(invoice.getStoreEmail())){
                storeEmail = "Store Email: "+invoice.getStoreEmail() + "\n";
            }

            if (!TextUtils.isEmpty(invoice.getStorePhone())){
                storePhone = "Store Phone: "+invoice.getStorePhone() + "\n";
            }

            // GST number, date, time, till and store name are always printed, even when empty. The
            // optional address, email and phone lines follow in that order inside one left-aligned
            // bold cell.
            String invoiceInfoHolder = "GST: " +invoice.getGstNumber()+"\n" + "Invoice Date: " + invoice.getInvoiceDate() + "\nInvoice Time: " + invoice.getInvoiceTime() + "\nTill No: "
                    + invoice.getTillNo() + "\nStore Name: " + invoice.getStoreName()+ "\n" + storeAddr+ storeEmail+ storePhone;
            Phrase invoiceInfo = new Phrase(invoiceInfoHolder, fb);
            PdfPCell completeInvoiceInfo = new PdfPCell(invoiceInfo);
            completeInvoiceInfo.setVerticalAlignment(Element.ALIGN_CENTER);
            completeInvoiceInfo.setHorizontalAlignment(Element.ALIGN_LEFT);
            completeInvoiceInfo.setPadding(15);

            table.addCell(completeInvoiceInfo);

            //Add table to the document.
            d.add(table);

            //Create the items table
            table = createTable(5, new int[]{3,2,2,2,2});
            // Adds 20pt of space above the item grid so it is set apart from the header table.
            table.setSpacingBefore(20);

            //Add table header
            Phrase name = new Phrase("NAME",fb);
            // The five header cells fill exactly one row: NAME, QTY, PRICE, GST, TOTAL. Only their
            // bottom border is drawn. generateItem adds cells in the same order, so values stay
            // under the right headings.
            PdfPCell completeName = new PdfPCell(name);
            completeName.setBorder(PdfPCell.BOTTOM);
            completeName.setHorizontalAlignment(Element.ALIGN_CENTER);
            completeName.setVerticalAlignment(Element.ALIGN_CENTER);
            table.addCell(completeName);

            Phrase qty = new Phrase("QTY",fb);
            PdfPCell completeQty = new PdfPCell(qty);
            completeQty.setBorder(PdfPCell.BOTTOM);
            completeQty.setHorizontalAlignment(Element.ALIGN_CENTER);
            completeQty.setVerticalAlignment(Element.ALIGN_CENTER);
            table.addCell(completeQty);

            Phrase price = new Phrase("PRICE",fb);
            PdfPCell completePrice = new PdfPCell(price);
            completePrice.setBorder(PdfPCell.BOTTOM);
            completePrice.setHorizontalAlignment(Element.ALIGN_CENTER);
            completePrice.setVerticalAlignment(Element.ALIGN_CENTER);
            table.addCell(completePrice);

            Phrase gst = new Phrase("GST",fb);
            PdfPCell completeGst = new PdfPCell(gst);
            completeGst.setBorder(PdfPCell.BOTTOM);
            completeGst.setHorizontalAlignment(Element.ALIGN_CENTER);
            completeGst.setVerticalAlignment(Element.ALIGN_CENTER);
            table.addCell(completeGst);

            Phrase total = new Phrase("TOTAL",fb);
            PdfPCell completeTotal= new PdfPCell(total);
            completeTotal.setBorder(PdfPCell.BOTTOM);
            completeTotal.setHorizontalAlignment(Element.ALIGN_CENTER);
            completeTotal.setVerticalAlignment(Element.ALIGN_CENTER);
            table.addCell(completeTotal);

            //Add all the items
            for (int i = 0; i < invoice.getInvoiceItems().size(); i++){
                // Each item adds exactly five cells, so every item occupies a full row. An empty
                // item list leaves only the header row.
                Invoice.InvoiceItem item = invoice.getInvoiceItems().get(i);
                generateItem(f, table, item.getItemName(), item.getItemQty(), item.getItemEach(), item.getItemGst(), item.getItemTotal());
            }

            //Add final table to the document
            d.add(table);

            //Create totals table
            table = createTable(1, new int[] {1});

            Phrase tips = new Phrase("Tip: $" + invoice.getTipAmount(), fb);
            PdfPCell completeTips = new PdfPCell(tips);
            completeTips.setVerticalAlignment(Element.ALIGN_CENTER);
            completeTips.setHorizontalAlignment(Element.ALIGN_RIGHT);
            completeTips.setBorder(PdfPCell.NO_BORDER);

            // The discount row is skipped only when getDiscAmount is exactly the string "0.00".
            // Any other text, such as "0" or "0.0", is still printed. A null value would make
            // equals throw.
            Phrase discounts = new Phrase("Inc. Of Discount(%): " + invoice.getDiscAmount(), fb);
            PdfPCell completeDisc = new PdfPCell(discounts);
            completeDisc.setVerticalAlignment(Element.ALIGN_CENTER);
            completeDisc.setHorizontalAlignment(Element.ALIGN_RIGHT);
            completeDisc.setBorder(PdfPCell.NO_BORDER);
            if (!invoice.getDiscAmount().equals("0.00"))
            table.addCell(completeDisc);

            // The refund total uses getTotalAmount with a "REFUND AMOUNT" label instead of the
            // "TOTAL" label used on regular invoices.
            Phrase total1 = new Phrase("REFUND AMOUNT: $" + invoice.getTotalAmount(), fb);
            PdfPCell completeTotal1 = new PdfPCell(total1);
            completeTotal1.setVerticalAlignment(Element.ALIGN_CENTER);
            completeTotal1.setHorizontalAlignment(Element.ALIGN_RIGHT);
            completeTotal1.setBorder(PdfPCell.NO_BORDER);
            table.addCell(completeTotal1);

            Phrase includesGST = new Phrase("Includes GST Of: $"+invoice.getTotalGst(), fb);
            PdfPCell completeIncludesGst = new PdfPCell(includesGST);
            completeIncludesGst.setVerticalAlignment(Element.ALIGN_CENTER);
            completeIncludesGst.setHorizontalAlignment(Element.ALIGN_RIGHT);
            completeIncludesGst.setBorder(PdfPCell.NO_BORDER);


            // On refunds the payment type is always printed, whatever the payment mode or mode
            // value.
            Phrase paymentType = new Phrase("PAYMENT TYPE: " +
                    invoice.getPaymentMode()
                    ,
                    fb);
            PdfPCell completePaymentType = new PdfPCell(paymentType);
            completePaymentType.setVerticalAlignment(Element.ALIGN_CENTER);
            completePaymentType.setHorizontalAlignment(Element.ALIGN_LEFT);
            completePaymentType.setBorder(PdfPCell.NO_BORDER);
            table.addCell(completePaymentType);

            if (!invoice.getPaymentMode().equalsIgnoreCase("EMAIL") && mode == NORMAL_MODE) {
            }

            // The employee line and the thank-you line close the totals table. In both layouts
            // they come after the payment rows.
            Phrase additionalInfo = new Phrase("Assisted by " + invoice.getEmpName(), fb);
            PdfPCell completeAdditionalInfo = new PdfPCell(additionalInfo);
            completeAdditionalInfo.setVerticalAlignment(Element.ALIGN_CENTER);
            completeAdditionalInfo.setHorizontalAlignment(Element.ALIGN_LEFT);
            completeAdditionalInfo.setBorder(PdfPCell.NO_BORDER);
            table.addCell(completeAdditionalInfo);

            //Add thank you for shopping phrase
            Phrase thanks = new Phrase("Thanks for shopping at "+invoice.getCompanyName(), fb);
            PdfPCell completeThanks = new PdfPCell(thanks);
            completeThanks.setVerticalAlignment(Element.ALIGN_CENTER);
            completeThanks.setHorizontalAlignment(Element.ALIGN_CENTER);
            completeThanks.setBorder(PdfPCell.NO_BORDER);
            table.addCell(completeThanks);

            //Add totals table to the document
            d.add(table);

            //Close document
            d.close();

        } catch (Exception e) {
            // Errors are printed and not passed on, so the caller returns normally even if no
            // complete PDF was written.
            e.printStackTrace();
        } finally {
            // The stream is closed even after a failure. d.close has already flushed the PDF on
            // the success path, so this close comes second.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    //Code for regular, non refund invoices

    void processInvoice() {
        // Unlike the refund layout, this one always prints the tip, discount and GST rows. It adds
        // payment details only in NORMAL_MODE when the payment mode is not EMAIL, and it adds
        // split data only in HISTORY_MODE.
        FileOutputStream out = null;
        // Builds the regular invoice from the fields stored by generateInvoice, so it must only
        // run after they are set. Any exception below is printed and rethrown to the caller.
        try {
            // The same output-path rule as the refund layout: an empty filePath falls back to
            // test_mode.pdf in external storage.
            File RESULT = new File(filePath.equalsIgnoreCase("") ? Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "test_mode" + ".pdf" : filePath);

            //Create fonts for use in PDF documents
            Font f = new Font(Font.FontFamily.TIMES_ROMAN, 15);
            Font fb = new Font(Font.FontFamily.TIMES_ROMAN, 15);
            Font fbig = new Font(Font.FontFamily.TIMES_ROMAN, 20);
            fbig.setStyle(Font.BOLD);
            fb.setStyle(Font.BOLD);

            //Create the document
            Document d = new Document(PageSize.LETTER);

            //Create the PDF writer
            out = new FileOutputStream(RESULT);
            PdfWriter.getInstance(d, out);

            //Open the document for adding data
            d.open();

            //Create the header table
            PdfPTable table = createTable(1, new int[]{1});


            // A logo that fails with a URL or I/O error is skipped and the invoice continues.
            // Other image errors end the build through the method's catch and are rethrown.
            if (logoByteArray != null) {
                Image image2 = null;
                try {
                    image2 = Image.getInstance(logoByteArray);

                    PdfPCell cell = new PdfPCell(image2);
                    cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                    cell.setPadding(8);
                    table.addCell(cell);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            //Add title row to your table
            Phrase title = new Phrase(invoice.getCompanyName(), f);
            PdfPCell completTitle = new PdfPCell(title);
            completTitle.setHorizontalAlignment(Element.ALIGN_CENTER);
            completTitle.setBorder(PdfPCell.NO_BORDER);
            completTitle.setPadding(8);

            table.addCell(completTitle);

            //Add invoice number
            Phrase invoiceNumber = new Phrase("INVOICE " + invoice.getInvoiceNumber(), fbig);
            // The title reads "INVOICE " followed by the invoice number, in the 20pt bold font.
            PdfPCell completeInvoiceNumber = new PdfPCell(invoiceNumber);
            completeInvoiceNumber.setVerticalAlignment(Element.ALIGN_CENTER);
            completeInvoiceNumber.setHorizontalAlignment(Element.ALIGN_CENTER);
            completeInvoiceNumber.setPadding(15);

            table.addCell(completeInvoiceNumber);

            //Add time and date row

            String storeAddr = "";
            String storeEmail = "";
            String storePhone = "";

            if (!TextUtils.isEmpty(invoice.getStoreAddr())){
                storeAddr = "Store Address: "+invoice.getStoreAddr() + "\n";
            }

            if (!TextUtils.isEmpty(invoice.getStoreEmail())){
                storeEmail = "Store Email: "+invoice.getStoreEmail() + "\n";
            }

            if (!TextUtils.isEmpty(invoice.getStorePhone())){
                storePhone = "Store Phone: "+invoice.getStorePhone() + "\n";
            }

            // The header text has the same field order as the refund receipt. The optional store
            // lines appear only when TextUtils.isEmpty reports text.
            String invoiceInfoHolder = "GST: " +invoice.getGstNumber()+"\n" + "Invoice Date: " + invoice.getInvoiceDate() + "\nInvoice Time: " + invoice.getInvoiceTime() + "\nTill No: "
                    + invoice.getTillNo() + "\nStore Name: " + invoice.getStoreName()+ "\n" + storeAddr+ storeEmail+ storePhone;
            Phrase invoiceInfo = new Phrase(invoiceInfoHolder, fb);
            PdfPCell completeInvoiceInfo = new PdfPCell(invoiceInfo);
            completeInvoiceInfo.setVerticalAlignment(Element.ALIGN_CENTER);
            completeInvoiceInfo.setHorizontalAlignment(Element.ALIGN_LEFT);
            completeInvoiceInfo.setPadding(15);

            table.addCell(completeInvoiceInfo);

            //Add table to the document.
            d.add(table);

            //Create the items table
            table = createTable(5, new int[]{3,2,2,2,2});
            // The 3:2:2:2:2 widths give the item name about 27% of the row and each numeric column
            // about 18%.
            table.setSpacingBefore(20);

            //Add table header
            Phrase name = new Phrase("NAME",fb);
            PdfPCell completeName = new PdfPCell(name);
            completeName.setBorder(PdfPCell.BOTTOM);
            completeName.setHorizontalAlignment(Element.ALIGN_CENTER);
            completeName.setVerticalAlignment(Element.ALIGN_CENTER);
            table.addCell(completeName);

            Phrase qty = new Phrase("QTY",fb);
            PdfPCell completeQty = new PdfPCell(qty);
            completeQty.setBorder(PdfPCell.BOTTOM);
            completeQty.setHorizontalAlignment(Element.ALIGN_CENTER);
            completeQty.setVerticalAlignment(Element.ALIGN_CENTER);
            table.addCell(completeQty);

            Phrase price = new Phrase("PRICE",fb);
            PdfPCell completePrice = new PdfPCell(price);
            completePrice.setBorder(PdfPCell.BOTTOM);
            completePrice.setHorizontalAlignment(Element.ALIGN_CENTER);
            completePrice.setVerticalAlignment(Element.ALIGN_CENTER);
            table.addCell(completePrice);

            Phrase gst = new Phrase("GST",fb);
            PdfPCell completeGst = new PdfPCell(gst);
            completeGst.setBorder(PdfPCell.BOTTOM);
            completeGst.setHorizontalAlignment(Element.ALIGN_CENTER);
            completeGst.setVerticalAlignment(Element.ALIGN_CENTER);
            table.addCell(completeGst);

            Phrase total = new Phrase("TOTAL",fb);
            PdfPCell completeTotal= new PdfPCell(total);
            completeTotal.setBorder(PdfPCell.BOTTOM);
            completeTotal.setHorizontalAlignment(Element.ALIGN_CENTER);
            completeTotal.setVerticalAlignment(Element.ALIGN_CENTER);
            table.addCell(completeTotal);

            //Add all the items
            for (int i = 0; i < invoice.getInvoiceItems().size(); i++){
                // getInvoiceItems is called on every pass, so the list must stay non-null for the
                // whole loop. Each item adds one full five-cell row.
                Invoice.InvoiceItem item = invoice.getInvoiceItems().get(i);
                generateItem(f, table, item.getItemName(), item.getItemQty(), item.getItemEach(), item.getItemGst(), item.getItemTotal());
            }

            //Add final table to the document
            d.add(table);

            //Create totals table
            table = createTable(1, new int[] {1});

            // Here the tip row is always added, even when the amount is zero or empty.
            Phrase tips = new Phrase("Tip: $" + invoice.getTipAmount(), fb);
            PdfPCell completeTips = new PdfPCell(tips);
            completeTips.setVerticalAlignment(Element.ALIGN_CENTER);
            completeTips.setHorizontalAlignment(Element.ALIGN_RIGHT);
            completeTips.setBorder(PdfPCell.NO_BORDER);
            table.addCell(completeTips);

            // The discount is printed unconditionally, with a "$" label, on regular invoices.
            Phrase discounts = new Phrase("Discount: $" + invoice.getDiscAmount(), fb);
            PdfPCell completeDisc = new PdfPCell(discounts);
            completeDisc.setVerticalAlignment(Element.ALIGN_CENTER);
            completeDisc.setHorizontalAlignment(Element.ALIGN_RIGHT);
            completeDisc.setBorder(PdfPCell.NO_BORDER);
            table.addCell(completeDisc);

            Phrase total1 = new Phrase("TOTAL: $" + invoice.getTotalAmount(), fb);
            PdfPCell completeTotal1 = new PdfPCell(total1);
            completeTotal1.setVerticalAlignment(Element.ALIGN_CENTER);
            completeTotal1.setHorizontalAlignment(Element.ALIGN_RIGHT);
            completeTotal1.setBorder(PdfPCell.NO_BORDER);
            table.addCell(completeTotal1);

            Phrase includesGST = new Phrase("Includes GST Of: $"+invoice.getTotalGst(), fb);
            PdfPCell completeIncludesGst = new PdfPCell(includesGST);
            completeIncludesGst.setVerticalAlignment(Element.ALIGN_CENTER);
            completeIncludesGst.setHorizontalAlignment(Element.ALIGN_RIGHT);
            completeIncludesGst.setBorder(PdfPCell.NO_BORDER);
            // The GST total row is the last one common to every regular invoice. What follows
            // depends on mode and payment mode.
            table.addCell(completeIncludesGst);

            //Add payment type
            if (!invoice.getPaymentMode().equalsIgnoreCase("EMAIL") && mode == NORMAL_MODE) {
                //If payment should not be displayed, don't display it.

                if (invoice.isSplit) {
                    // This row is reached only when mode is NORMAL_MODE, the payment mode is not
                    // "EMAIL" (ignoring case), and isSplit is set. For example, a split with an
                    // additional tip adds five rows: heading, split amount, tip, total paid and a
                    // spacer. Without the tip it adds four.
                    Phrase splitInvoice = new Phrase("SPLIT INVOICE - Your Payment", fb);
                    PdfPCell completeSplitInvoice = new PdfPCell(splitInvoice);
                    completeSplitInvoice.setHorizontalAlignment(Element.ALIGN_CENTER);
                    completeSplitInvoice.setBorder(PdfPCell.NO_BORDER);
                    completeSplitInvoice.setPadding(12);
                    table.addCell(completeSplitInvoice);


                    Phrase splitAmount = new Phrase("Split amount: $" + invoice.getSplitAmt(), fb);
                    PdfPCell completeSplitAmount = new PdfPCell(splitAmount);
                    completeSplitAmount.setVerticalAlignment(Element.ALIGN_CENTER);
                    completeSplitAmount.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    completeSplitAmount.setBorder(PdfPCell.NO_BORDER);
                    table.addCell(completeSplitAmount);

                    // The additional split tip is printed only when it is not the empty string.
                    // getAdditionalSplitTip must not return null because equals is called on it.
                    if (!invoice.getAdditionalSplitTip().equals("")) {
                        Phrase splitTip = new Phrase("Additional Split Tip: $" + invoice.getAdditionalSplitTip(), fb);
                        PdfPCell completeSplitTip = new PdfPCell(splitTip);
                        completeSplitTip.setVerticalAlignment(Element.ALIGN_CENTER);
                        completeSplitTip.setHorizontalAlignment(Element.ALIGN_RIGHT);
                        completeSplitTip.setBorder(PdfPCell.NO_BORDER);
                        table.addCell(completeSplitTip);
                    }

                    Phrase totalPaid = new Phrase("Your total paid: $" + invoice.getTotalPaid(), fb);
                    PdfPCell  completeTotalPaid = new PdfPCell(totalPaid);
                    completeTotalPaid.setVerticalAlignment(Element.ALIGN_CENTER);
                    completeTotalPaid.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    completeTotalPaid.setBorder(PdfPCell.NO_BORDER);
                    table.addCell(completeTotalPaid);

                    //To create some space after split.

                    Phrase emptyRowHolder = new Phrase("", fb);
                    // An empty phrase with 12pt padding gives a blank, borderless row that leaves
                    // a gap before the outstanding amount.
                    PdfPCell emptyRowHolderCell = new PdfPCell(emptyRowHolder);
                    emptyRowHolderCell.setHorizontalAlignment(Element.ALIGN_CENTER);
                    emptyRowHolderCell.setBorder(PdfPCell.NO_BORDER);
                    emptyRowHolderCell.setPadding(12);
                    table.addCell(emptyRowHolderCell);
                }

                // The outstanding amount is printed for every normal-mode, non-EMAIL invoice,
                // whether or not it was split.
                Phrase totalOutStanding = new Phrase("Total outstanding: $" + invoice.getTotalOutstanding(), fb);
                PdfPCell completeTotalOutstanding = new PdfPCell(totalOutStanding);
                completeTotalOutstanding.setVerticalAlignment(Element.ALIGN_CENTER);
                completeTotalOutstanding.setHorizontalAlignment(Element.ALIGN_RIGHT);
                completeTotalOutstanding.setBorder(PdfPCell.NO_BORDER);
                table.addCell(completeTotalOutstanding);

                //If there is no round off amount, don't add the cell.
                Phrase roundOffAmount = new Phrase("Round off amount: $" + invoice.getRoundOffAmount(), fb);
                PdfPCell completeRoundOffAmount = new PdfPCell(roundOffAmount);
                completeRoundOffAmount.setVerticalAlignment(Element.ALIGN_CENTER);
                completeRoundOffAmount.setHorizontalAlignment(Element.ALIGN_RIGHT);
                completeRoundOffAmount.setBorder(PdfPCell.NO_BORDER);
                // The round-off cell is always built but only added when the value is non-empty. A
                // null value would throw here and end the build.
                if (!invoice.getRoundOffAmount().equals(""))
                    table.addCell(completeRoundOffAmount);

                // The tendered amount is always shown in this block, even when change and
                // round-off are omitted.
                Phrase amountTendered = new Phrase("Amount tendered: $" + invoice.getAmountTendered(), fb);
                PdfPCell completeAmountTendered= new PdfPCell(amountTendered);
                completeAmountTendered.setVerticalAlignment(Element.ALIGN_CENTER);
                completeAmountTendered.setHorizontalAlignment(Element.ALIGN_RIGHT);
                completeAmountTendered.setBorder(PdfPCell.NO_BORDER);
                table.addCell(completeAmountTendered);

                //Only display change when there is a value
                Phrase change = new Phrase("Change: $" + invoice.getChange(), fb);
                PdfPCell completeChange = new PdfPCell(change);
                completeChange.setVerticalAlignment(Element.ALIGN_CENTER);
                completeChange.setHorizontalAlignment(Element.ALIGN_RIGHT);
                completeChange.setBorder(PdfPCell.NO_BORDER);
                // Change follows the same rule as round-off: it is added only for a non-empty
                // string, and getChange must not be null.
                if (!invoice.getChange().equals(""))
                    table.addCell(completeChange);


                // The payment type is inside the payment block, so EMAIL payments and history or
                // other modes never show this line.
                Phrase paymentType = new Phrase("PAYMENT TYPE: " +
                                invoice.getPaymentMode()
                        ,
                        fb);
                PdfPCell completePaymentType = new PdfPCell(paymentType);
                completePaymentType.setVerticalAlignment(Element.ALIGN_CENTER);
                completePaymentType.setHorizontalAlignment(Element.ALIGN_LEFT);
                completePaymentType.setBorder(PdfPCell.NO_BORDER);
                table.addCell(completePaymentType);
            }

            //In history mode, display the split information in the Invoice.
            if (mode == HISTORY_MODE){
                // The final split data is placed in one right-aligned cell. For example, mode 1
                // (history) prints it and skips the payment block, while mode 2 does the reverse.
                // A null value from getFinalSplitData reaches Phrase as is.
                Phrase splitInfoHolder = new Phrase(
                                invoice.getFinalSplitData()
                        ,
                        fb);
                PdfPCell completeSplitInfoHolder = new PdfPCell(splitInfoHolder);
                completeSplitInfoHolder.setVerticalAlignment(Element.ALIGN_CENTER);
                completeSplitInfoHolder.setHorizontalAlignment(Element.ALIGN_RIGHT);
                completeSplitInfoHolder.setBorder(PdfPCell.NO_BORDER);
                table.addCell(completeSplitInfoHolder);
            }



            // "Assisted by" and the thank-you line are printed in every mode, after any payment or
            // history rows.
            Phrase additionalInfo = new Phrase("Assisted by " + invoice.getEmpName(), fb);
            PdfPCell completeAdditionalInfo = new PdfPCell(additionalInfo);
            completeAdditionalInfo.setVerticalAlignment(Element.ALIGN_CENTER);
            completeAdditionalInfo.setHorizontalAlignment(Element.ALIGN_LEFT);
            completeAdditionalInfo.setBorder(PdfPCell.NO_BORDER);
            table.addCell(completeAdditionalInfo);

            //Add thank you for shopping phrase
            Phrase thanks = new Phrase("Thanks for shopping at "+invoice.getCompanyName(), fb);
            PdfPCell completeThanks = new PdfPCell(thanks);
            completeThanks.setVerticalAlignment(Element.ALIGN_CENTER);
            completeThanks.setHorizontalAlignment(Element.ALIGN_CENTER);
            completeThanks.setBorder(PdfPCell.NO_BORDER);
            table.addCell(completeThanks);

            //Add totals table to the document
            d.add(table);

            //Close document
            d.close();

        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        } finally {
            // The stream is closed before the RuntimeException leaves the method. A close failure
            // is only printed and does not replace that exception.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Appends one row to a five-column table in header order: name, quantity, unit price, GST and
     * line total. The values are drawn exactly as the caller formatted them, in the plain font,
     * centred and boxed. Calling it on a table with a different column count would misalign the
     * rows.
     */
    void generateItem(Font f, PdfPTable table, String itemName, String itemQty, String itemEach, String itemGST, String itemTotal){

        // Each of the five cells uses the same border and alignment, so a value's position in the
        // row, not its formatting, tells which column it belongs to.
        Phrase nameHolder = new Phrase(itemName,f);
        PdfPCell completeNameHolder= new PdfPCell(nameHolder);
        completeNameHolder.setBorder(PdfPCell.BOX);
        completeNameHolder.setHorizontalAlignment(Element.ALIGN_CENTER);
        completeNameHolder.setVerticalAlignment(Element.ALIGN_CENTER);
        table.addCell(completeNameHolder);

        Phrase qtyHolder = new Phrase(itemQty,f);
        PdfPCell completeQtyHolder = new PdfPCell(qtyHolder);
        completeQtyHolder.setBorder(PdfPCell.BOX);
        completeQtyHolder.setHorizontalAlignment(Element.ALIGN_CENTER);
        completeQtyHolder.setVerticalAlignment(Element.ALIGN_CENTER);
        table.addCell(completeQtyHolder);

        Phrase priceHolder = new Phrase(itemEach,f);
        PdfPCell completePriceHolder = new PdfPCell(priceHolder);
        completePriceHolder.setBorder(PdfPCell.BOX);
        completePriceHolder.setHorizontalAlignment(Element.ALIGN_CENTER);
        completePriceHolder.setVerticalAlignment(Element.ALIGN_CENTER);
        table.addCell(completePriceHolder);

        Phrase gstHolder = new Phrase(itemGST,f);
        PdfPCell completeGstHolder = new PdfPCell(gstHolder);
        completeGstHolder.setBorder(PdfPCell.BOX);
        completeGstHolder.setHorizontalAlignment(Element.ALIGN_CENTER);
        completeGstHolder.setVerticalAlignment(Element.ALIGN_CENTER);
        table.addCell(completeGstHolder);

        Phrase totalHolder = new Phrase(itemTotal,f);
        PdfPCell completeTotalHolder = new PdfPCell(totalHolder);
        completeTotalHolder.setBorder(PdfPCell.BOX);
        completeTotalHolder.setHorizontalAlignment(Element.ALIGN_CENTER);
        completeTotalHolder.setVerticalAlignment(Element.ALIGN_CENTER);
        table.addCell(completeTotalHolder);
    }


}
