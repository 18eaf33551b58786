/*
 * Gson model for the store's default till setup: status, message and one nested settings object
 * with till number, validity dates and pricing.
 */
package com.nz.appos.setup.till_payment.till_model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class TillSettingsModel {

    /**
     * lateinit: reading data when the reply carried no "data" object throws.
     */
    @Expose
    @SerializedName("data")
    lateinit var data: SettingsSetter

    @Expose
    @SerializedName("status")
    var status: String = ""

    @Expose
    @SerializedName("respMsg")
    var respMsg: String = ""

    class SettingsSetter {

        @Expose
        @SerializedName("setting_type")
        var settingType: Int = 0

        @Expose
        @SerializedName("till_no")
        var tillNo: String = ""

        @Expose
        @SerializedName("start_date")
        var startDate: String = ""

        @Expose
        @SerializedName("expiry_date")
        var expiryDate: String = ""

        @Expose
        @SerializedName("monthly_price")
        var monthly_price: String = ""

        @Expose
        @SerializedName("onetime_price")
        var oneTimePrice: String = ""

        /**
         * Defaults to "0", unlike the other strings, so an absent field reads as zero free months.
         */
        @Expose
        @SerializedName("no_of_months_free")
        var monthsFree: String = "0"

    }

}
