/*
 * Holds the packages whose activities handle the dial action and reports whether one of them is in
 * the foreground. Call load first: until then the list is empty and shouldHideOverlay returns
 * false.
 */
package garvivo.reservelocktimer.usage

import android.content.Context
import android.content.Intent

class ExceptedPackages {
    var packages: MutableList<String> = ArrayList()

    fun load(context: Context) {
        packages.clear()

        val intent = Intent(Intent.ACTION_DIAL)

        val resolveInfo = context.packageManager.queryIntentActivities(intent, 0)

        for (info in resolveInfo) {
            // Several dial activities can share one package, so each name is stored once.
            if (info.activityInfo.packageName != null && !packages.contains(info.activityInfo.packageName))
                packages.add(info.activityInfo.packageName)

        }
    }


    fun shouldHideOverlay(context: Context): Boolean {
        val packageName = UsageHelper.getForegroundPackageName(context)

        return packageName != null && packages.contains(packageName)
    }
}
