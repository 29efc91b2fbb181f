// Stand-in for the store's in-app billing service (not available here): a plain implementation of
// the IInAppBillingService interface that ships with Checkout. Billing is supported, SKU details
// come from the catalogue its caller hands it, nothing is owned (unpaid) and every buy is answered
// "billing unavailable", so nothing becomes premium through it.
package com.android.vending.billing

import android.os.Bundle
import org.json.JSONObject

/** [catalogue] maps a SKU to its price and its ISO 8601 subscription period. */
class BillingServiceStandIn(private val catalogue: Map<String, Pair<String, String>>) : IInAppBillingService.Stub() {

    /** The SKU of the last buy asked for. */
    var lastBuyRequest: String? = null

    override fun isBillingSupported(apiVersion: Int, packageName: String?, type: String?) = RESULT_OK

    override fun isBillingSupportedExtraParams(apiVersion: Int, packageName: String?, type: String?, extraParams: Bundle?) =
            RESULT_OK

    override fun getSkuDetails(apiVersion: Int, packageName: String?, type: String?, skusBundle: Bundle): Bundle {
        val details = ArrayList<String>()
        for (sku in skusBundle.getStringArrayList("ITEM_ID_LIST").orEmpty()) {
            val (price, period) = catalogue[sku] ?: continue
            details.add(JSONObject()
                    .put("productId", sku)
                    .put("type", type)
                    .put("price", price)
                    .put("title", sku)
                    .put("description", sku)
                    .put("subscriptionPeriod", period)
                    .toString())
        }
        return response(RESULT_OK).apply { putStringArrayList("DETAILS_LIST", details) }
    }

    override fun getPurchases(apiVersion: Int, packageName: String?, type: String?, continuationToken: String?) =
            response(RESULT_OK).apply {
                putStringArrayList("INAPP_PURCHASE_ITEM_LIST", ArrayList())
                putStringArrayList("INAPP_PURCHASE_DATA_LIST", ArrayList())
                putStringArrayList("INAPP_DATA_SIGNATURE_LIST", ArrayList())
            }

    override fun getPurchaseHistory(apiVersion: Int, packageName: String?, type: String?, continuationToken: String?,
                                    extraParams: Bundle?) = getPurchases(apiVersion, packageName, type, continuationToken)

    override fun getBuyIntent(apiVersion: Int, packageName: String?, sku: String?, type: String?,
                              developerPayload: String?): Bundle {
        lastBuyRequest = sku
        return response(RESULT_BILLING_UNAVAILABLE)
    }

    override fun getBuyIntentExtraParams(apiVersion: Int, packageName: String?, sku: String?, type: String?,
                                         developerPayload: String?, extraParams: Bundle?) = response(RESULT_BILLING_UNAVAILABLE)

    override fun getBuyIntentToReplaceSkus(apiVersion: Int, packageName: String?, oldSkus: MutableList<String>?,
                                           newSku: String?, type: String?, developerPayload: String?) =
            response(RESULT_BILLING_UNAVAILABLE)

    override fun consumePurchase(apiVersion: Int, packageName: String?, purchaseToken: String?) = RESULT_ITEM_NOT_OWNED

    override fun stub(apiVersion: Int, packageName: String?, type: String?) = RESULT_OK

    private fun response(code: Int) = Bundle().apply { putInt("RESPONSE_CODE", code) }

    companion object {
        const val RESULT_OK = 0
        const val RESULT_BILLING_UNAVAILABLE = 3
        const val RESULT_ITEM_NOT_OWNED = 8
    }
}
