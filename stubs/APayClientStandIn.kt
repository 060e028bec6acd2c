// Stand-in for the APAY client, another app that can't be had here: it registers an activity for
// VIEW apay://start.apay/... in Robolectric's package manager and answers a started payment to the
// caller's onActivityResult as unpaid (PAY_FAIL); only a test's own call may ask for PAY_SUCCESS.
package com.renvevik.external_call_lib.stubs

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.renvevik.external_call_lib.APayUtils
import org.robolectric.Shadows.shadowOf

object APayClientStandIn {

    private val payActivity = ComponentName("apay.client.standin", "apay.client.standin.PayActivity")

    fun install(context: Context) {
        val packageManager = shadowOf(context.packageManager)
        packageManager.addActivityIfNotPresent(payActivity)
        packageManager.addIntentFilterForActivity(payActivity, IntentFilter(Intent.ACTION_VIEW).apply {
            addDataScheme("apay")
            addDataAuthority("start.apay", null)
        })
    }

    fun answer(caller: Activity, resultCode: Int = APayUtils.PAY_FAIL) {
        val started = shadowOf(caller).peekNextStartedActivityForResult()
        shadowOf(caller).receiveResult(started.intent, resultCode, Intent())
    }
}
