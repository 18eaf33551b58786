package com.dralero.smartpos.aidl.qrscan;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Stand-in for the smart-POS SDK's scan camera settings, handed to the device's scan screen as an
 * Intent extra: camera id, preview width and height, the SDK's four other values, and the extra
 * settings map.
 */
public class CameraBeanZbar implements Serializable {

    private final int cameraId;
    private final int width;
    private final int height;
    private final int[] options;
    private HashMap<String, Object> externalMap;

    public CameraBeanZbar(int cameraId, int width, int height, int option1, int option2, int option3, int option4) {
        this.cameraId = cameraId;
        this.width = width;
        this.height = height;
        this.options = new int[]{option1, option2, option3, option4};
    }

    public void setExternalMap(HashMap<String, Object> externalMap) {
        this.externalMap = externalMap;
    }
}
