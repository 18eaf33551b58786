/*
 * Gson model of the status and response message returned by till create and delete calls.
 */
package com.nz.appos.setup.till_payment.till_model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class TillDeleteModel {

    @Expose
    @SerializedName("status")
    var status: String = ""

    @Expose
    @SerializedName("respMsg")
    var respMessage: String = ""

}
