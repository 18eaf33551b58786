package com.nz.appos.webservice;

import android.content.Context;

import com.nz.appos.OfflineService;

/**
 * Pushes a rearranged catalogue to the server: "update_product" sends every product (their new
 * positions), "update_category" the categories marked changed. OfflineService does both syncs.
 */
public class InventoryService {

    public static void startAction(Context context, String action) {
        OfflineService.startAction(context, action.equals("update_product")
                ? OfflineService.ACTION_UPDATE_PRD : OfflineService.ACTION_SYNC_CAT);
    }
}
