/*
 * Shows the premium subscription screen and runs its purchase through the Checkout billing
 * library. onCreate starts the checkout, creates its purchase flow and loads the inventory.
 * InventoryCallback then rewrites the buy button and the details label with the store price and
 * period. The buy button starts the purchase, and its result comes back through onActivityResult
 * to PurchaseListener, which marks premium as bought and closes the screen.
 */
package garvivo.reservelocktimer

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.Button
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import org.solovyev.android.checkout.ActivityCheckout
import org.solovyev.android.checkout.BillingRequests
import org.solovyev.android.checkout.Checkout
import org.solovyev.android.checkout.EmptyRequestListener
import org.solovyev.android.checkout.Inventory
import org.solovyev.android.checkout.ProductTypes
import org.solovyev.android.checkout.Purchase

class PurchaseActivity : AppCompatActivity() {

    /**
     * Null until onCreate assigns it. Every use goes through a safe call except inside the
     * whenReady callback, which only runs after onCreate has set it.
     */
    var checkout: ActivityCheckout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_purchase)

        // The checkout must be started and its purchase flow created before makePurchase reads
        // checkout.purchaseFlow; that flow reports to PurchaseListener.
        checkout = Checkout.forActivity(this, getApp(this).billing)
        checkout?.start()
        checkout?.createPurchaseFlow(PurchaseListener())

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.icon_close)
        toolbar.setNavigationOnClickListener {
            finish()
        }

        // Asks for all owned purchases plus details of the yearly subscription SKU. The answer
        // arrives asynchronously in InventoryCallback, so the labels may change after onCreate has
        // returned.
        checkout?.makeInventory()?.load(
                Inventory.Request.create()
                        .loadAllPurchases()
                        .loadSkus(ProductTypes.SUBSCRIPTION, Constants.SKU_PREMIUM_YEARLY),
                InventoryCallback())

        // Purchase Button
        findViewById<Button>(R.id.buyButton).setOnClickListener {
            makePurchase()
        }

        findViewById<Button>(R.id.moreButton).setOnClickListener {
            // Scrolls to the bottom edge of the scroll view's first child, which brings the end of
            // the content into view.
            findViewById<ScrollView>(R.id.scrollView).scrollTo(0, findViewById<ScrollView>(R.id.scrollView).getChildAt(0).bottom)
        }

        // Fills the details text with just "$" so it is not empty before the store price arrives;
        // updatePricing overwrites it later.
        updateDetailsLabel("$")

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_settings -> {
                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }

    private fun makePurchase() {

        Functions.sendPremiumCartEvent(this)

        // whenReady holds the request until the billing service is connected, so a tap made before
        // setup finishes still goes through.
        checkout?.whenReady(object: Checkout.EmptyListener() {
            override fun onReady(requests: BillingRequests) {
                // The outcome goes to the purchase flow created in onCreate, not to this listener.
                requests.purchase(ProductTypes.SUBSCRIPTION, Constants.SKU_PREMIUM_YEARLY, null, checkout!!.purchaseFlow)
            }
        })
    }

    private fun updatePricing(price: String, periodKey: String) {

        val periodLabel = getPeriodLabel(periodKey)

        // For example, price "$9.99" with period "P1Y" gives "<buy label> ($9.99 / <year label>)".
        // An unknown period leaves the text after the slash empty.
        val label = "${getString(R.string.label_buy)} ($price / $periodLabel)"

        findViewById<Button>(R.id.buyButton).text = label
        updateDetailsLabel(price)

    }

    private fun updateDetailsLabel(price: String) {
        val details = String.format(getString(R.string.label_subscription_details), price)
        findViewById<TextView>(R.id.detailsLabel).text = details
    }

    private fun getPeriodLabel(periodKey: String): String {

        // Maps ISO 8601 period strings, as the store reports them, to localized labels; any other
        // value gives an empty string.
        return when (periodKey) {
            "P1W" -> {
                getString(R.string.label_week)
            }
            "P1M" -> {
                getString(R.string.label_month)
            }
            "P3M" -> {
                getString(R.string.label_three_months)
            }
            "P6M" -> {
                getString(R.string.label_six_months)
            }
            "P1Y" -> {
                getString(R.string.label_year)
            }
            else -> ""
        }
    }

    override fun onDestroy() {
        // Stops the checkout before super.onDestroy, which releases its billing connection while
        // the activity is still valid.
        checkout?.stop()
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int,
                                  resultCode: Int,
                                  data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwarding the result lets the purchase flow complete; without it PurchaseListener would
        // never be called.
        checkout?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return false
    }

    inner class PurchaseListener : EmptyRequestListener<Purchase>() {
        override fun onSuccess(purchase: Purchase) {
            super.onSuccess(purchase)
            // Only a SKU in Constants.SKU_LIST in the PURCHASED state unlocks premium and closes
            // the screen. Any other state or SKU leaves the activity open.
            when(purchase.sku) {
                in Constants.SKU_LIST -> {
                    if (purchase.state == Purchase.State.PURCHASED) {
                        // Because of the safe call, a null premiumPurchased means no flag is set,
                        // but the screen still closes.
                        getApp(this@PurchaseActivity).premiumPurchased?.set(true)

                        this@PurchaseActivity.finish()
                    }
                }
            }
        }

        override fun onError(response: Int, e: Exception) {
            super.onError(response, e)
        }
    }

    inner class InventoryCallback : Inventory.Callback {
        override fun onLoaded(products: Inventory.Products) {
            val productData = products[ProductTypes.SUBSCRIPTION]
            // Only the yearly SKU updates the pricing and the others are ignored. If that SKU is
            // missing, the button keeps its layout text and the details keep "$".
            productData.getSkus().forEach {

                when(it.id.code) {
                    Constants.SKU_PREMIUM_YEARLY -> {
                        updatePricing(it.price, it.subscriptionPeriod)
                    }
                }
            }
        }
    }
}
