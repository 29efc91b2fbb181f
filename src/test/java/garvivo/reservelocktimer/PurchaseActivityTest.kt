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
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PurchaseActivityTest {

    private val store = bindBillingStandIn()

    @Test
    fun buttonAndDetailsShowTheStorePriceAndBuyLeavesPremiumOff() {
        val activity = Robolectric.buildActivity(PurchaseActivity::class.java).setup().get()
        idleBilling()
        assertEquals("Subscribe ($9.99 / year)", activity.findViewById<TextView>(R.id.buyButton).text.toString())
        assertTrue(activity.findViewById<TextView>(R.id.detailsLabel).text.contains("$9.99"))

        activity.findViewById<View>(R.id.buyButton).performClick()
        idleBilling()
        assertEquals(Constants.SKU_PREMIUM_YEARLY, store.lastBuyRequest)
        assertFalse(activity.isFinishing)
        assertFalse(activity.app.getPremiumPurchased().get())
    }

    @Test
    fun inventoryTurnsPremiumOffAndThePurchaseBlockOpensThePurchaseScreen() {
        val activity = Robolectric.buildActivity(ReserveActivity::class.java).setup().get()
        activity.app.getPremiumPurchased().set(true)
        idleBilling()
        assertFalse(activity.app.getPremiumPurchased().get())
        val purchaseBlock = activity.findViewById<View>(R.id.purchaseBlock)
        assertEquals(View.VISIBLE, purchaseBlock.visibility)
        purchaseBlock.performClick()
        assertEquals(PurchaseActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
