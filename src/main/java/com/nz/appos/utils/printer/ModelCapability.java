package com.nz.appos.utils.printer;

import com.starmicronics.starioextension.StarIoExt;

/**
 * The Star printer models the app knows, found by the start of the model name a printer reports:
 * the emulation its commands are built in and the port settings it is opened with. An unknown name
 * is model NONE, with no emulation.
 */
public class ModelCapability {

    public static final int NONE = -1;

    private static final String[] NAME = {"TSP1", "TSP6", "TSP7", "TSP8", "SP7", "SM-S2", "SM-T", "BSC", "POP", "SM-L"};
    private static final StarIoExt.Emulation[] EMULATION = {StarIoExt.Emulation.StarGraphic,
            StarIoExt.Emulation.StarLine, StarIoExt.Emulation.StarLine, StarIoExt.Emulation.StarLine,
            StarIoExt.Emulation.StarDotImpact, StarIoExt.Emulation.EscPosMobile, StarIoExt.Emulation.EscPosMobile,
            StarIoExt.Emulation.EscPos, StarIoExt.Emulation.StarPRNT, StarIoExt.Emulation.StarPRNT};
    /** Portable printers are opened with "Portable", desktop ones with no settings. */
    private static final String[] PORT_SETTINGS = {"", "", "", "", "", "Portable", "Portable", "", "", "Portable"};

    public static int getModel(String modelName) {
        for (int model = 0; model < NAME.length; model++) {
            if (modelName != null && modelName.startsWith(NAME[model])) {
                return model;
            }
        }
        return NONE;
    }

    public static String getPortSettings(int model) {
        return model == NONE ? "" : PORT_SETTINGS[model];
    }

    public static StarIoExt.Emulation getEmulation(int model) {
        return model == NONE ? StarIoExt.Emulation.None : EMULATION[model];
    }
}
