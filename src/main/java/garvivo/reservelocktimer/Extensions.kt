/*
 * Helpers that reach the App instance and show a confirmation dialog. Both casts assume the
 * manifest declares App as the application class; otherwise they throw ClassCastException.
 */
package garvivo.reservelocktimer

import android.app.Activity
import android.content.Context
import androidx.appcompat.app.AlertDialog

val Activity.app: App
    get() = application as App

fun getApp(context: Context): App = context.applicationContext as App

/**
 * Asks for confirmation; only the positive button runs the action.
 */
fun showDialog(context: Context, title: String, message: String, positive: String, negative: String,
               onPositive: () -> Unit) {
    // The negative button has no listener and only dismisses the dialog.
    AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(positive) { _, _ -> onPositive() }
            .setNegativeButton(negative, null)
            .show()
}
