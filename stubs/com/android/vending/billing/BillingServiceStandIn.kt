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

    override fun isBillingSupported(apiVersion: Int, packageName: String?, type: String?) = OK

    override fun isBillingSupportedExtraParams(apiVersion: Int, packageName: String?, type: String?, extras: Bundle?) = OK

    override fun getSkuDetails(apiVersion: Int, packageName: String?, type: String?, skus: Bundle): Bundle {
        val details = skus.getStringArrayList("ITEM_ID_LIST").orEmpty().filter { it in catalogue }.map {
            val (price, period) = catalogue.getValue(it)
            JSONObject().put("productId", it).put("type", type).put("price", price).put("title", it)
                    .put("subscriptionPeriod", period).toString()
        }
        return response(OK).apply { putStringArrayList("DETAILS_LIST", ArrayList(details)) }
    }

    override fun getPurchases(apiVersion: Int, packageName: String?, type: String?, token: String?) =
            response(OK).apply {
                for (key in listOf("INAPP_PURCHASE_ITEM_LIST", "INAPP_PURCHASE_DATA_LIST", "INAPP_DATA_SIGNATURE_LIST")) {
                    putStringArrayList(key, ArrayList())
                }
            }

    override fun getPurchaseHistory(apiVersion: Int, packageName: String?, type: String?, token: String?,
                                    extras: Bundle?) = getPurchases(apiVersion, packageName, type, token)

    override fun getBuyIntent(apiVersion: Int, packageName: String?, sku: String?, type: String?, payload: String?): Bundle {
        lastBuyRequest = sku
        // The store would answer with a buy intent. This one records the SKU and always refuses,
        // so no purchase completes.
        return response(BILLING_UNAVAILABLE)
    }

    override fun getBuyIntentExtraParams(apiVersion: Int, packageName: String?, sku: String?, type: String?,
                                         payload: String?, extras: Bundle?) = getBuyIntent(apiVersion, packageName, sku, type, payload)

    override fun getBuyIntentToReplaceSkus(apiVersion: Int, packageName: String?, oldSkus: MutableList<String>?,
                                           sku: String?, type: String?, payload: String?) = getBuyIntent(apiVersion, packageName, sku, type, payload)

    override fun consumePurchase(apiVersion: Int, packageName: String?, token: String?) = ITEM_NOT_OWNED

    override fun stub(apiVersion: Int, packageName: String?, type: String?) = OK

    private fun response(code: Int) = Bundle().apply { putInt("RESPONSE_CODE", code) }

    private companion object {
        const val OK = 0
        const val BILLING_UNAVAILABLE = 3
        const val ITEM_NOT_OWNED = 8
    }
}
