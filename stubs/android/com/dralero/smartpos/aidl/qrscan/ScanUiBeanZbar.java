package com.dralero.smartpos.aidl.qrscan;

import java.io.Serializable;

/**
 * Stand-in for the smart-POS SDK's scan screen settings, handed to the device's scan screen as an
 * Intent extra.
 */
public class ScanUiBeanZbar implements Serializable {
}
