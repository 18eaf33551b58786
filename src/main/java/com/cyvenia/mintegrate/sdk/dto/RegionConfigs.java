/*
 * Provides a fixed table of four TransactionConfig presets keyed by region name, reached through a
 * lazily created singleton. The first getInstance call builds the instance, and its constructor
 * fills the shared static map. getConfig and containsConfig then look up a caller's region after
 * lowercasing it with Locale.ROOT, so matching ignores case and does not depend on the device
 * locale.
 */
package com.cyvenia.mintegrate.sdk.dto;

import com.cyvenia.mintegrate.core.models.TransactionConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public final class RegionConfigs {
    private static RegionConfigs instance;
    /**
     * Static, yet filled only by the constructor, so the map stays empty until getInstance has run
     * once.
     */
    private static final HashMap<String, TransactionConfig> configs = new HashMap<>();

    /**
     * All keys are lowercase, which the lookups rely on: a key containing an uppercase letter
     * could never be matched once the region is lowercased.
     */
    private final String mintMposKey = "au_mintmpos";
    private final String payclipKey = "nz_payclip";
    private final String payDirectKey = "au_paydirect";
    private final String netsKey = "sg_nets";

    private RegionConfigs() {
        populateConfigs();
    }

    public static RegionConfigs getInstance() {
        if (instance == null) {
            instance = new RegionConfigs();
        }

        return instance;
    }

    /**
     * Each entry gets a fresh TransactionConfig before it is put, so the four entries share no
     * object. Only the second and fourth entries set an AID list: the second an empty one, the
     * fourth a single AID.
     */
    private void populateConfigs() {
        TransactionConfig tConfig;

        tConfig = new TransactionConfig();
        tConfig.setHost("sandbox-nz.example/sdk-validator");
        tConfig.setPartnerName("ExampleBank");
        tConfig.setTimeout(2);
        tConfig.setPurchaseEnabled(true);
        tConfig.setRefundEnabled(true);
        tConfig.setDescription("");
        tConfig.setTipEnabled(true);
        tConfig.setSignatureEnabled(true);
        tConfig.setCurrencyCode("0554");
        tConfig.setReceiptEnabled(true);
        tConfig.setCashoutEnabled(true);
        tConfig.setSurchargeEnabled(false);
        tConfig.setPinBypassEnabled(false);
        tConfig.setVoidEnabled(true);

        configs.put(payclipKey, tConfig);

        tConfig = new TransactionConfig();
        tConfig.setAids(new ArrayList<String>());
        tConfig.setHost("sandbox-au.example/sdk-validator");
        tConfig.setPartnerName("mpos");
        tConfig.setTimeout(2);
        tConfig.setPurchaseEnabled(true);
        tConfig.setRefundEnabled(true);
        tConfig.setDescription("");
        tConfig.setTipEnabled(false);
        tConfig.setSignatureEnabled(true);
        tConfig.setCurrencyCode("0036");
        tConfig.setReceiptEnabled(true);
        tConfig.setCashoutEnabled(false);
        tConfig.setSurchargeEnabled(false);
        tConfig.setPinBypassEnabled(false);
        tConfig.setVoidEnabled(true);

        configs.put(mintMposKey, tConfig);

        tConfig = new TransactionConfig();
        tConfig.setHost("auth.example");
        tConfig.setPartnerName("ExampleSoft");
        tConfig.setTimeout(15);
        tConfig.setPurchaseEnabled(true);
        tConfig.setRefundEnabled(true);
        tConfig.setDescription("");
        tConfig.setTipEnabled(false);
        tConfig.setSignatureEnabled(false);
        tConfig.setCurrencyCode("0036");
        tConfig.setReceiptEnabled(false);
        tConfig.setCashoutEnabled(false);
        tConfig.setSurchargeEnabled(false);
        tConfig.setPinBypassEnabled(false);
        tConfig.setVoidEnabled(true);

        configs.put(payDirectKey, tConfig);

        tConfig = new TransactionConfig();
        tConfig.setHost("");
        tConfig.setPartnerName("ExampleScheme");
        tConfig.setTimeout(15);
        tConfig.setPurchaseEnabled(true);
        tConfig.setRefundEnabled(true);
        tConfig.setDescription("");
        tConfig.setTipEnabled(true);
        tConfig.setSignatureEnabled(true);
        tConfig.setCurrencyCode("0702");
        tConfig.setReceiptEnabled(true);
        tConfig.setCashoutEnabled(true);
        tConfig.setSurchargeEnabled(false);
        tConfig.setPinBypassEnabled(true);
        tConfig.setVoidEnabled(false);

        ArrayList<String> aids = new ArrayList<>();
        aids.add("A0000005410002");

        tConfig.setAids(aids);

        configs.put(netsKey, tConfig);
    }

    /**
     * Returns null for an unknown region, and a null region throws NullPointerException from
     * toLowerCase. For example, "AU_PayDirect" becomes "au_paydirect" and returns the third entry
     * built above.
     */
    public TransactionConfig getConfig(String region) {
        TransactionConfig config = null;

        if (configs.containsKey(region.toLowerCase(Locale.ROOT))) {
            config = configs.get(region.toLowerCase(Locale.ROOT));
        }

        return config;
    }

    /**
     * Uses the same lowercase lookup as getConfig, and no stored value is null, so
     * containsConfig(r) is true exactly when getConfig(r) returns non-null.
     */
    public boolean containsConfig(String region) {
        if (configs.containsKey(region.toLowerCase(Locale.ROOT))) {
            return true;
        }

        return false;
    }
}
