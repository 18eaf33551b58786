/*
 * Declares an empty class with no fields or methods.
 */
package com.nz.appos.printer;

public class PrinterAdapter {

}
