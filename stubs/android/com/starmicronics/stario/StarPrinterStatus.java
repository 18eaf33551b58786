package com.starmicronics.stario;

/**
 * Stand-in for StarIO's printer status: how many status bytes the printer answered (0: none read)
 * and whether it is offline (cover open, paper out).
 */
public class StarPrinterStatus {

    public int rawLength;
    public boolean offline;
}
