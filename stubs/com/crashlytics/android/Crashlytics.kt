// Stand-in for the Crashlytics kit of the Fabric crash-report service (not available here).
package com.crashlytics.android

import io.fabric.sdk.android.Kit

class Crashlytics : Kit()
