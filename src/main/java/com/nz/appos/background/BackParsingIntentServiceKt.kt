/*
 * Defines the action names and the extra key that the starters and onHandleIntent share to match
 * requests.
 */
@file:JvmName("BackParsingIntentServiceKt")

package com.nz.appos.background

internal const val ACTION_TXN_PARSE = "transaction_resp_parse"
internal const val ACTION_PRD_PARSE = "product_resp_parse"
internal const val ACTION_CAT_PARSE = "category_resp_parse"

internal const val EXTRA_PARAM1 = "response"
