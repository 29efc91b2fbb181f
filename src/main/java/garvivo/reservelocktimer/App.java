/*
 * Creates, once per process, the observable preferences that the screens and the lock service read
 * and write, and the one billing connection they share. onCreate wraps the default shared
 * preferences in RxSharedPreferences and builds Billing with the app's public key. Each getter
 * then returns a Preference for one fixed key with its default, so callers can get, set or observe
 * the same stored value.
 */
package garvivo.reservelocktimer;

import android.app.Application;
import android.preference.PreferenceManager;
import com.f2prateek.rx.preferences2.Preference;
import com.f2prateek.rx.preferences2.RxSharedPreferences;
import org.solovyev.android.checkout.Billing;

/**
 * Holds the stored reservation state as observable preferences and the shared billing connection.
 */
public class App extends Application {

    private RxSharedPreferences preferences;
    private Billing billing;

    @Override
    public void onCreate() {
        super.onCreate();
        preferences = RxSharedPreferences.create(PreferenceManager.getDefaultSharedPreferences(this));
        billing = new Billing(this, new Billing.DefaultConfiguration() {
            @Override
            public String getPublicKey() {
                // The store's licence key for this app is not part of the sources: purchases
                // cannot be verified until it is set.
                return "YOUR_PUBLIC_KEY";
            }
        });
    }

    /**
     * The defaults 21:00 and 22:00 give a fresh install a one-hour reservation, which the tests
     * read as "22:00 (1h 0m)".
     */
    public Preference<Integer> getStartHours() {
        return preferences.getInteger("start_hours", 21);
    }

    public Preference<Integer> getStartMinutes() {
        return preferences.getInteger("start_minutes", 0);
    }

    public Preference<Integer> getFinishHours() {
        return preferences.getInteger("finish_hours", 22);
    }

    public Preference<Integer> getFinishMinutes() {
        return preferences.getInteger("finish_minutes", 0);
    }

    public Preference<Long> getReserveDate() {
        return preferences.getLong("reserve_date", 0L);
    }

    public Preference<Boolean> getReservationActive() {
        return preferences.getBoolean("reservation_active", false);
    }

    public Preference<Boolean> getPremiumPurchased() {
        return preferences.getBoolean("premium_purchased", false);
    }

    /**
     * Start and finish are absolute epoch times stored when a reservation is set. LockService
     * re-reads the finish on every tick, so changing it moves the end of a running lock.
     */
    public Preference<Long> getStartMilliseconds() {
        return preferences.getLong("start_milliseconds", 0L);
    }

    public Preference<Long> getFinishMilliseconds() {
        return preferences.getLong("finish_milliseconds", 0L);
    }

    public Billing getBilling() {
        return billing;
    }
}
