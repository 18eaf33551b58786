/*
 * Holds one till's details as strings that Gson fills from the JSON keys in each SerializedName;
 * msg and status carry no annotation, so Gson matches them by field name.
 */
package com.nz.appos.setup

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class TillSetter : Cloneable, Serializable {
    @SerializedName("id")
    var tillId = ""

    @SerializedName("till_no")
    var tillName = ""

    @SerializedName("package_type")
    var packageType = ""

    @SerializedName("till_price")
    var tillPrice = ""

    @SerializedName("created_date")
    var createdDate = ""

    @SerializedName("months_free")
    var monthsFree = ""

    @SerializedName("payment_mode")
    var paymentMode = ""

    @SerializedName("last_payment")
    var lastPrice = ""

    @SerializedName("expiry_date")
    var lastDate = ""

    @SerializedName("isAllowed")
    var isAllowed = ""
    var msg: String = ""
    var status: String = ""

    /**
     * Object.clone copies each field, and every field is an immutable String, so edits to the copy
     * leave the original unchanged.
     */
    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }
}
