package com.bratevel.pdfgenerator;

public final class R {
    private R() {
    }
}
