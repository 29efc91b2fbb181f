/*
 * Checks the purchase screen and the reserve screen's premium block against the object held in
 * store, which the field initializer binds anew for each test instance. The first test waits for
 * the price to reach the button, buys, and checks which product was requested. The second shows
 * that loading the inventory resets a stored premium flag and that the visible block leads to
 * PurchaseActivity.
 */
package garvivo.reservelocktimer

import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PurchaseActivityTest {

    private val store = bindBillingStandIn()

    @Test
    fun buttonAndDetailsShowTheStorePriceAndBuyLeavesPremiumOff() {
        val activity = Robolectric.buildActivity(PurchaseActivity::class.java).setup().get()
        // The button text gains "/" once the store price has been filled in.
        idleUntil { activity.findViewById<TextView>(R.id.buyButton).text.contains("/") }
        assertEquals("Subscribe ($9.99 / year)", activity.findViewById<TextView>(R.id.buyButton).text.toString())
        assertTrue(activity.findViewById<TextView>(R.id.detailsLabel).text.contains("$9.99"))

        activity.findViewById<View>(R.id.buyButton).performClick()
        idleUntil { store.lastBuyRequest != null }
        // The buy request names the yearly premium product.
        assertEquals(Constants.SKU_PREMIUM_YEARLY, store.lastBuyRequest)
        // After the request the screen stays open, and the stored premium flag is still false.
        assertFalse(activity.isFinishing)
        assertFalse(activity.app.getPremiumPurchased().get())
    }

    @Test
    fun inventoryTurnsPremiumOffAndThePurchaseBlockOpensThePurchaseScreen() {
        // Stored as true before launch, so the false read after loading comes from the inventory
        // and not from the default.
        getApp(RuntimeEnvironment.getApplication()).getPremiumPurchased().set(true)
        val activity = Robolectric.buildActivity(ReserveActivity::class.java).setup().get()
        idleUntil { !activity.inventory!!.isLoading }
        assertFalse(activity.app.getPremiumPurchased().get())
        val purchaseBlock = activity.findViewById<View>(R.id.purchaseBlock)
        assertEquals(View.VISIBLE, purchaseBlock.visibility)
        purchaseBlock.performClick()
        // With premium off the block is shown, and clicking it starts PurchaseActivity.
        assertEquals(PurchaseActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
