package com.dralero.smartpos.qrscan.base;

/**
 * Stand-in for the smart-POS SDK's scan callback type, which the app only passes through.
 */
public interface QuickScanLibraryCallbackZbar {
}
