/*
 * Retrofit service for till endpoints; all four are form-encoded POSTs carrying store_id, and
 * nothing is sent until a returned Call is executed or enqueued.
 */
package com.nz.appos.setup.till_payment.till_model

import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface TillServices {

    @FormUrlEncoded
    @POST("api/listing_tills")
    fun getTillList(@Field("store_id") id: String): Call<TillListModel>

    @FormUrlEncoded
    @POST("api/get_default_setup")
    fun getTillSettings(@Field("store_id") id: String): Call<TillSettingsModel>

    /**
     * Payment fields travel with the till id and number; the reply reuses the status-and-message
     * model that delete also uses.
     */
    @FormUrlEncoded
    @POST("api/create_new_till")
    fun createTill(@Field("store_id") storeId: String, @Field("user_id") userId: String,
                   @Field("package_type") packageType: Int, @Field("payment_mode") paymentMode: Int,
                   @Field("reference_id") referenceId: String, @Field("additional_txn_id") txnId: String,
                   @Field("till_price") paidAmount: String, @Field("id") tillId: String,
                   @Field("till_no") tillNo: String): Call<TillDeleteModel>;

    /**
     * Removes one till by its id within the given store.
     */
    @FormUrlEncoded
    @POST("api/delete_individual_till")
    fun deleteTill(@Field("id") id: String, @Field("store_id") storeId: String): Call<TillDeleteModel>;

}
