/*
 * Lets the user choose a start time, a finish time and a date, and then set or cancel a
 * reservation. The preferences reached through `app` are the shared state. The pickers write to
 * them, and the subscriptions made in onCreate answer each change by redrawing the labels and the
 * set button, so the screen follows the stored values rather than the picker results. At startup
 * Checkout billing loads the subscription purchases, and the premium flag is stored from them.
 * That flag hides the purchase block and is passed to the validity checks and the date picker.
 * Setting a reservation turns the date and times into absolute milliseconds, schedules an alarm,
 * stores both values and marks the reservation active.
 */
package garvivo.reservelocktimer

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import garvivo.reservelocktimer.Constants.ALPHA_DISABLED
import garvivo.reservelocktimer.Constants.ALPHA_ENABLED
import garvivo.reservelocktimer.Constants.SKU_LIST
import garvivo.reservelocktimer.Constants.TAG_FINISH_TIME
import garvivo.reservelocktimer.Constants.TAG_START_TIME
import garvivo.reservelocktimer.fragments.DatePickerFragment
import garvivo.reservelocktimer.fragments.DatePickerListener
import garvivo.reservelocktimer.fragments.TimePickerFragment
import garvivo.reservelocktimer.fragments.TimePickerListener
import garvivo.reservelocktimer.utils.AdUtil
import hotchemi.android.rate.AppRate
import io.reactivex.disposables.CompositeDisposable
import java.util.Date
import kotlinx.android.synthetic.main.activity_reserve.*
import org.solovyev.android.checkout.ActivityCheckout
import org.solovyev.android.checkout.BillingRequests
import org.solovyev.android.checkout.Checkout
import org.solovyev.android.checkout.Inventory
import org.solovyev.android.checkout.ProductTypes
import org.solovyev.android.checkout.Purchase
import org.solovyev.android.checkout.RequestListener

class ReserveActivity : AppCompatActivity() {

    val LOG_TAG = ReserveActivity::class.java.name

    /**
     * Created in onCreate and stopped in onDestroy; it also receives billing results through
     * onActivityResult.
     */
    var checkout: ActivityCheckout? = null
    var inventory: Inventory? = null
    /**
     * Holds the last warning shown so the next one can cancel it before appearing.
     */
    var warningToast: Toast? = null
    /**
     * Collects every preference subscription made in onCreate so onDestroy can dispose them all at
     * once.
     */
    val subscriptions = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reserve)

        setSupportActionBar(toolbar)

        //LOAD COMPLETE AD
        AdUtil.getInstance().loadCompleteAd(this)

        //LOAD PRODUCT INFO
        checkout = Checkout.forActivity(this, app.getBilling())
        // The checkout is started before the inventory is made from it and asked to load.
        checkout?.start()
        inventory = checkout?.makeInventory()
        // Asks for all purchases plus the SKU_LIST subscription products; InventoryCallback turns
        // the result into the stored premium flag.
        inventory?.load(Inventory.Request.create()
                .loadAllPurchases()
                .loadSkus(ProductTypes.SUBSCRIPTION, SKU_LIST), InventoryCallback())

        toolbar.setLogo(R.drawable.logo)
        // Runs before the subscriptions below are registered, so the date is reset to today only
        // when no reservation is active.
        checkDefaultDate()

        //SUBSCRIBE LAYOUT CHANGES
        app.getStartHours()?.asObservable()?.subscribe {
            updateTimeLabels()
            updateSetButton()
        }?.let(subscriptions::add)

        app.getStartMinutes()?.asObservable()?.subscribe {
            updateTimeLabels()
            updateSetButton()
        }?.let(subscriptions::add)

        app.getFinishHours()?.asObservable()?.subscribe {
            updateTimeLabels()
            updateSetButton()
        }?.let(subscriptions::add)

        app.getFinishMinutes()?.asObservable()?.subscribe {
            updateTimeLabels()
            updateSetButton()
        }?.let(subscriptions::add)

        app.getReserveDate()?.asObservable()?.subscribe { newValue ->
            updateDateLabel(newValue)
            updateSetButton()
        }?.let(subscriptions::add)

        // The active flag dims the selection area and switches the button between set and cancel.
        app.getReservationActive()?.asObservable()?.subscribe { active ->
            updateSelectionContainer(active)
            updateSetButton()
        }?.let(subscriptions::add)

        app.getPremiumPurchased()?.asObservable()?.subscribe { premiumPurchased ->
            purchaseBlock.visibility = if (premiumPurchased) View.GONE else View.VISIBLE
        }?.let(subscriptions::add)

        //CLICK LISTENERS

        startTimeBlock.setOnClickListener {
            // Pickers open only while no reservation is active, so stored times cannot change
            // under a running reservation.
            if (!app.getReservationActive()?.get()!!) showTimePicker(TAG_START_TIME)
        }

        finishTimeBlock.setOnClickListener {
            if (!app.getReservationActive()?.get()!!) showTimePicker(TAG_FINISH_TIME)
        }

        dateBlock.setOnClickListener {
            if (!app.getReservationActive()?.get()!!) showDatePicker()
        }

        dateBlock.setOnLongClickListener {
            // Returning true marks the long click as handled, so it does not fall through to the
            // normal click.
            true
        }

        purchaseBlock.setOnClickListener {
            Functions.sendViewPremiumEvent(this)
            showPurchaseActivity()
        }

        setButton.setOnClickListener {
            // Without the permissions, the tutorial is opened and this activity finishes instead
            // of reserving.
            if (Functions.allPermissionsAccepted(this)) {
                handleReservation()
            } else {
                val intent =  Intent(this, TutorialActivity::class.java)
                startActivity(intent)
                finish()
            }
        }

        requestReview()
    }

    //OPTIONS

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.menu_main, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when (item?.itemId) {
            R.id.action_settings -> {
                showSettings()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun showSettings() {
        val intent =  Intent(this, SettingsActivity::class.java)
        startActivity(intent)
    }

    /**
     * Stopping the checkout here releases the billing connection and disposing the subscriptions
     * stops preference updates; it must run before super so the activity is still valid.
     */
    override fun onDestroy() {
        checkout?.stop()
        subscriptions.dispose()
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        checkout?.onActivityResult(requestCode, resultCode, data)
    }

    //REVIEW

    private fun requestReview() {
        // Asks for a rating after at least five launches, with no minimum install age and a
        // two-day reminder interval; each button choice is sent as an event.
        AppRate.with(this)
                .setInstallDays(0)
                .setLaunchTimes(5)
                .setRemindInterval(2)
                .setShowLaterButton(true)
                .setDebug(false)
                .setOnClickButtonListener { which ->
                    Functions.sendReviewDialogueEvent(this, which)
                }
                .monitor()
        // monitor() records this launch, then the dialog appears only if those conditions are met.
        AppRate.showRateDialogIfMeetsConditions(this)
    }

    //PICKERS

    private fun showTimePicker(tag: String) {
        val hour: Int
        val minute: Int

        // Any tag other than TAG_START_TIME reads the finish pair.
        if (tag == TAG_START_TIME) {
            hour = app.getStartHours()?.get()!!
            minute = app.getStartMinutes()?.get()!!
        } else {
            hour = app.getFinishHours()?.get()!!
            minute = app.getFinishMinutes()?.get()!!
        }

        val fragment = TimePickerFragment.newInstance(hour, minute)
        // The chosen time is written back through saveNewTime, which routes by the tag the
        // callback reports.
        fragment.listener = object: TimePickerListener {
            override fun onTimePicked(hourOfDay: Int, minutes: Int, tag: String) {
                saveNewTime(hourOfDay, minutes, tag)
            }
        }
        fragment.show(fragmentManager, tag)
    }

    private fun showDatePicker() {
        val date = app.getReserveDate()?.get()!!
        val premium = app.getPremiumPurchased()?.get()!!

        // The premium flag goes to the date picker together with the current stored date.
        val fragment = DatePickerFragment.newInstance(date, premium)
        fragment.listener = object: DatePickerListener {
            override fun onDatePicked(year: Int, month: Int, dayOfMonth: Int) {
                saveNewDate(year,month,dayOfMonth)
            }
        }
        fragment.show(fragmentManager, "")
    }

    //LAYOUT CHANGES

    private fun saveNewTime(hourOfDay: Int, minutes: Int, tag: String) {
        // A tag matching neither constant leaves the preferences unchanged; each write triggers
        // the subscriptions, which redraw the screen.
        when (tag) {
            TAG_START_TIME -> {
                app.getStartHours()?.set(hourOfDay)
                app.getStartMinutes()?.set(minutes)
            }
            TAG_FINISH_TIME -> {
                app.getFinishHours()?.set(hourOfDay)
                app.getFinishMinutes()?.set(minutes)
            }
        }
    }

    private fun saveNewDate(year: Int, month: Int, dayOfMonth: Int) {
        // The date parts arrive as the picker reports them and are turned into one millisecond
        // value for storage.
        val milliseconds = Functions.calculateDateMilliseconds(year, month, dayOfMonth)
        app.getReserveDate()?.set(milliseconds)
    }

    private fun updateTimeLabels() {
        updateStartLabel()
        updateFinishLabel()
    }

    private fun updateStartLabel() {
        val startHours = app.getStartHours()?.get()!!
        val startMinutes = app.getStartMinutes()?.get()!!
        startTimeLabel.text = Functions.formatTime(startHours, startMinutes)
    }

    private fun updateFinishLabel() {
        val finishHours = app.getFinishHours()?.get()!!
        val finishMinutes = app.getFinishMinutes()?.get()!!

        // Start and finish are absolute times in milliseconds, so duration holds a millisecond
        // difference as passed to hoursValid.
        val (startTime, finishTime) = calculateStartFinish()
        val duration = finishTime - startTime

        val finishTimeText = Functions.formatTime(finishHours, finishMinutes)
        val totalTimeText = Functions.formatTotalTime(startTime, finishTime,
                getString(R.string.label_short_hour), getString(R.string.label_short_minute))

        val label = "$finishTimeText ($totalTimeText)"
        finishTimeLabel.text = label

        val premium = app.getPremiumPurchased()?.get()!!
        // The warning is shown on every redraw with an invalid duration, and a redraw happens
        // whenever any of the four time values changes.
        if (!Functions.hoursValid(duration, premium)) showWarningToast()
    }

    private fun showWarningToast() {
        // Cancelling the previous toast keeps repeated changes from queueing up a chain of
        // warnings.
        warningToast?.cancel()
        warningToast = Toast.makeText(this, R.string.toast_hours_limit, Toast.LENGTH_SHORT)
        warningToast?.show()
    }

    private fun updateDateLabel(milliseconds: Long) {
        dateLabel.text = Functions.formatDate(Date(milliseconds))
    }

    private fun updateSelectionContainer(active: Boolean) {
        selectionContainer.alpha = if (active) ALPHA_DISABLED else ALPHA_ENABLED
    }

    private fun updateSetButton() {
        val active = app.getReservationActive()?.get()!!
        setButtonText.text = getString(if (active) R.string.label_cancel else R.string.label_set)
        setButtonImage.setImageResource(if (active) R.drawable.icon_cancel else R.drawable.icon_lock)

        val (startTime, finishTime) = calculateStartFinish()
        val premium = app.getPremiumPurchased()?.get()!!
        // The alpha only signals state: the click still reaches handleReservation, which checks
        // reservationPossible again.
        setButton.alpha = if (Functions.reservationPossible(startTime, finishTime, premium)) ALPHA_ENABLED
                else ALPHA_DISABLED
    }

    //RESERVATION

    private fun handleReservation() {
        // Start and finish are computed before the branch, but only the setting path uses them.
        val (startTime, finishTime) = calculateStartFinish()
        val active = app.getReservationActive()?.get()!!

        // An active reservation is cancelled at once with no dialog, while setting one needs
        // confirmation.
        if (active) {
            cancelReservation()
        } else {
            val premium = app.getPremiumPurchased()?.get()!!
            // When a reservation is not possible, the click does nothing.
            if (Functions.reservationPossible(startTime, finishTime, premium)) {
                showDialog(this,
                        getString(R.string.alert_confirm_title),
                        getString(R.string.alert_confirm_message),
                        getString(R.string.label_ok),
                        getString(R.string.label_cancel),
                        { makeReservation() })
            }
        }
    }

    private fun makeReservation() {
        // Computed again so the stored values match the preferences at the moment of confirmation.
        val (startTime, finishTime) = calculateStartFinish()

        // The alarm is set at the start time. Writing the active flag last fires its subscription,
        // which locks the pickers and switches the button to cancel.
        Functions.setAlarm(this, startTime)
        app.getStartMilliseconds()?.set(startTime)
        app.getFinishMilliseconds()?.set(finishTime)
        app.getReservationActive()?.set(true)

        showCompleteActivity()
    }

    private fun showCompleteActivity() {
        val premium = app.getPremiumPurchased()!!.get()
        // The callback loads the next ad before opening CompleteActivity, so another ad is ready
        // for a later reservation.
        AdUtil.getInstance().showCompleteAd(premium, {
            AdUtil.getInstance().loadCompleteAd(this)
            val intent =  Intent(this, CompleteActivity::class.java)
            startActivity(intent)
        })
    }

    private fun cancelReservation() {
        // Only the alarm and the active flag are reset; the stored start and finish milliseconds
        // keep their values.
        Functions.cancelAlarm(this)
        app.getReservationActive()?.set(false)
    }

    //LAYOUT FUN

    private fun checkDefaultDate() {
        val active = app.getReservationActive()?.get()!!
        // Example: an inactive reservation with a stored date from last week is moved to the
        // current time on each creation of the screen.
        if (!active) app.getReserveDate()?.set(System.currentTimeMillis())
    }

    private fun calculateStartFinish(): Pair<Long, Long> {
        // Each `!!` throws a NullPointerException if its preference accessor returns null.
        val date = app.getReserveDate()?.get()!!
        val startHours = app.getStartHours()?.get()!!
        val startMinutes = app.getStartMinutes()?.get()!!
        val finishHours = app.getFinishHours()?.get()!!
        val finishMinutes = app.getFinishMinutes()?.get()!!

        val startTime = Functions.calculateStartMilliseconds(date, startHours, startMinutes)
        // Finish is derived from startTime rather than from the date, so where the finish lands
        // relative to the start is decided by calculateFinishMilliseconds.
        val finishTime = Functions.calculateFinishMilliseconds(startTime, finishHours, finishMinutes)

        return Pair(startTime, finishTime)
    }

    //PURCHASE

    private fun showPurchaseActivity() {
        val intent =  Intent(this, PurchaseActivity::class.java)
        startActivity(intent)
    }

    /**
     * Returns true at the first purchased SKU in SKU_LIST; an empty list or no purchases gives
     * false.
     */
    fun premiumIsPurchased(product: Inventory.Product): Boolean {
        for (sku in SKU_LIST) {
            if (product.isPurchased(sku)) return true
        }
        return false
    }

    private fun consumeAll(product: Inventory.Product) {}

    private fun consumePurchase(purchase: Purchase) {
        // whenReady defers the consume request until billing is connected; success is logged with
        // the SKU.
        checkout?.whenReady(object : Checkout.EmptyListener() {
            override fun onReady(requests: BillingRequests) {
                requests.consume(purchase.token, object : RequestListener<Any> {
                    override fun onSuccess(result: Any) {
                        Log.e(LOG_TAG, "CONSUMED: " + purchase.sku)
                    }

                    override fun onError(response: Int, e: Exception) {
                    }
                })
            }
        })
    }

    private fun makeMockReservation(millisInFuture: Long, length: Long) {}

    /**
     * Inner so it can reach premiumIsPurchased and `app`; the premium flag is written only once
     * the inventory has loaded.
     */
    inner class InventoryCallback: Inventory.Callback {
        override fun onLoaded(products: Inventory.Products) {
            val product = products[ProductTypes.SUBSCRIPTION]
            val premium = premiumIsPurchased(product)
            app.getPremiumPurchased()?.set(premium)
        }
    }
}
