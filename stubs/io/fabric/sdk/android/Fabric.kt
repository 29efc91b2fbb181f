// Stand-in for the Fabric crash-report service (not available here): it accepts the kits it is
// given and sends nothing.
package io.fabric.sdk.android

import android.content.Context

abstract class Kit

class Fabric private constructor(val kits: List<Kit>) {
    companion object {
        fun with(context: Context, vararg kits: Kit) = Fabric(kits.toList())
    }
}
