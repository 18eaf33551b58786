/*
 * Renders an invoice with a single line item into a PDF in a temporary folder. It then checks that
 * the text extracted from page one holds the header, item, totals, payment and closing lines.
 * Robolectric supplies the Android runtime the test runs in.
 */
package com.bratevel.pdfgenerator;

import static org.junit.Assert.assertTrue;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class GenerateInvoiceTest {

    /**
     * TemporaryFolder gives each test a fresh directory and deletes it afterwards, so the PDF
     * needs no cleanup.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void invoicePdfHoldsHeaderItemsTotalsAndPayment() throws Throwable {
        ArrayList<Invoice.InvoiceItem> items = new ArrayList<>();
        // The figures agree with the invoice below: a 9.00 total made of 7.83 plus 1.17 GST.
        items.add(new Invoice.InvoiceItem("Flat white", "2", "4.50", "1.17", "9.00"));
        // Empty strings fill the fields that none of the checks look at.
        Invoice invoice = new Invoice("Corner Cafe", "", "123-456-789", "01/02/2024", "42", "", "9.00",
                "", "", items, "1.17", "7.83");
        invoice.setPaymentMode("CASH");
        invoice.setAmountTendered("10.00");
        invoice.setChange("1.00");
        invoice.setEmpName("Sam");
        File pdf = folder.newFile("invoice.pdf");

        new GenerateInvoice().generateInvoice(invoice, pdf.getPath(), "", GenerateInvoice.NORMAL_MODE);

        // Only page 1 is read, so every expected line must fit on the first page.
        String text = PdfTextExtractor.getTextFromPage(new PdfReader(pdf.getPath()), 1);
        for (String expected : new String[]{"INVOICE 42", "GST: 123-456-789", "Flat white", "TOTAL: $9.00",
                "Includes GST Of: $1.17", "Amount tendered: $10.00", "Change: $1.00", "PAYMENT TYPE: CASH",
                "Assisted by Sam", "Thanks for shopping at Corner Cafe"}) {
            // contains rather than equality lets layout and other text sit between the lines. On
            // failure, the message prints all the extracted text.
            assertTrue(expected + " missing in:\n" + text, text.contains(expected));
        }
    }
}
