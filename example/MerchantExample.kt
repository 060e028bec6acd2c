// Example: a merchant Activity pays an order through APayUtils and reads the answer in
// onActivityResult. Run under Robolectric, with the APAY client stand-in, by:
//   mvn -B test -Dtest=MerchantExample
package com.renvevik.external_call_lib.example

import android.app.Activity
import android.content.Intent
import com.renvevik.external_call_lib.APayUtils
import com.renvevik.external_call_lib.stubs.APayClientStandIn
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The payment is started for a result, so the answer comes back to this activity's
 * onActivityResult.
 */
class MerchantActivity : Activity() {

    /**
     * The sign is passed in already computed, and goAPayment sends it unchanged.
     */
    fun pay() = APayUtils.instance.goAPayment(this, "pay", "USDT", "12.5", "m+1", "ORDER-1", "merchant-sign")

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only PAY_REQUESTCODE is handled, and only the two known result codes print anything.
        if (requestCode == APayUtils.PAY_REQUESTCODE) {
            when (resultCode) {
                APayUtils.PAY_SUCCESS -> println("result: PAY_SUCCESS, the order is paid")
                APayUtils.PAY_FAIL -> println("result: PAY_FAIL, the order is not paid")
            }
        }
    }
}

@RunWith(RobolectricTestRunner::class)
class MerchantExample {

    @Test
    fun payAnOrder() {
        val merchant = Robolectric.buildActivity(MerchantActivity::class.java).setup().get()
        APayClientStandIn.install(merchant)
        merchant.pay()
        // peek leaves the started intent queued, so answer can still find it.
        val intent = shadowOf(merchant).peekNextStartedActivityForResult().intent
        println("APAY client got: ${intent.data} ${intent.getBundleExtra("mBundle")}")
        // With no result code given, answer replies PAY_FAIL, so the not-paid line prints.
        APayClientStandIn.answer(merchant)
    }
}
