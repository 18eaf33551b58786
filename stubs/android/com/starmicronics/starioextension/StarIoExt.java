package com.starmicronics.starioextension;

/**
 * Stand-in for Star Micronics' StarIO Extension library, which no registry serves. It holds only
 * what com.starmicronics.cloudservices uses: the printer emulations (AllReceipts$5). The app's
 * own printer code uses more of this library; that part is written with that code.
 */
public class StarIoExt {

    public enum Emulation {
        None, StarPRNT, StarLine, StarGraphic, EscPos, EscPosMobile, StarDotImpact
    }
}
