/*
 * Gson model pairing a status with a lateinit list of TillSetter rows under "data", the same shape
 * as TillListModel.
 */
package com.nz.appos.setup.till_payment.till_model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.nz.appos.setup.TillSetter

class TillSettingsSetter {

    @Expose
    @SerializedName("data")
    lateinit var dataList: ArrayList<TillSetter>

    @Expose
    @SerializedName("status")
    var status: String = ""

}
