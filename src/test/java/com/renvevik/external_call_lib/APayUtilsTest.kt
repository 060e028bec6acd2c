package com.renvevik.external_call_lib

import android.app.Activity
import com.renvevik.external_call_lib.stubs.APayClientStandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class APayUtilsTest {

    /**
     * JUnit makes a new instance for each test, so each test gets its own resumed activity.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val apay = APayUtils.instance

    /**
     * nextStartedActivityForResult removes the intent from the queue, so later calls in one test
     * see only their own start.
     */
    private fun launched(uri: String) = shadowOf(activity).nextStartedActivityForResult.also {
        assertEquals(APayUtils.PAY_REQUESTCODE, it.requestCode)
        assertEquals(uri, it.intent.data.toString())
    }.intent.getBundleExtra("mBundle")!!

    @Test
    fun goAPaymentStartsTheClientWithTheOrder() {
        APayClientStandIn.install(activity)
        apay.goAPayment(activity, "otcpay", "USDT", "12.5", "m+1", "ORDER-1", "given-sign")

        val bundle = launched("apay://start.apay/otcpay")
        assertEquals("USDT", bundle.getString("coinName"))
        assertEquals(12.5, bundle.getDouble("orderAmount"), 0.0)
        // The plus in m+1 is expected percent-encoded as %2B, while the given sign passes through
        // unchanged.
        assertEquals("m%2B1", bundle.getString("merchantId"))
        assertEquals("ORDER-1", bundle.getString("merchantOrderCode"))
        assertEquals("given-sign", bundle.getString("merchantSign"))
        assertEquals(0, ShadowToast.shownToastCount())

        // The method name picks the URI path, and the amount 10000000 must arrive as the double
        // 1.0E7.
        apay.goAPayment(activity, "pay", "USDT", "10000000", "m1", "ORDER-2", "given-sign")
        assertEquals(1.0E7, launched("apay://start.apay/pay").getDouble("orderAmount"), 0.0)
    }

    @Test
    fun goAPaymentWithSecretSignsTheOrder() {
        APayClientStandIn.install(activity)
        apay.goAPaymentWithSecret(activity, "coinpay", "USDT", "12.5", "m+1", "ORDER-1", "secret")

        val bundle = launched("apay://start.apay/coinpay")
        // HMAC-SHA256 of "coinName=USDT,merchantId=m+1,merchantOrderCode=ORDER-1,orderAmount=12.5"
        // keyed by "secret", in Base64, as openssl computes it.
        assertEquals("Vw8nSfN4uovxijRrX6x6bjjHWA2ALU3QfVnZzAmmyuU=", bundle.getString("merchantSign"))
        assertEquals("m%2B1", bundle.getString("merchantId"))
        // The sign covers the raw m+1, but the bundle still carries the encoded id, and the parsed
        // amount is kept in myOrderAmount.
        assertEquals(12.5, apay.myOrderAmount!!, 0.0)

        apay.goAPaymentWithSecret(activity, "pay", "USDT", "10000000", "m1", "ORDER-2", "secret")
        assertEquals(1.0E7, launched("apay://start.apay/pay").getDouble("orderAmount"), 0.0)
    }

    @Test
    fun refusedOrdersShowOneToastAndStartNothing() {
        // Both forms take the same seven arguments, the last being a sign or a secret, so each
        // refusal is checked against both.
        val forms = listOf(apay::goAPayment, apay::goAPaymentWithSecret)
        for (pay in forms) {
            pay(activity, "pay", "USDT", "12.5", "m1", "ORDER-1", "s")
            assertRefused("未检测到 APAY 客户端，请安装 APAY 客户端后再进行尝试")
        }
        // Before this, both calls hit the missing-client toast. After install, an unknown method
        // or a bad amount is refused instead.
        APayClientStandIn.install(activity)
        for (pay in forms) {
            pay(activity, "refund", "USDT", "12.5", "m1", "ORDER-1", "s")
            assertRefused("未找到相关支付方式")
            // abc fails isNumeric, while 0 is numeric but still refused.
            for (amount in listOf("abc", "0")) {
                pay(activity, "pay", "USDT", amount, "m1", "ORDER-1", "s")
                assertRefused("请检查输入的金额是否正确")
            }
        }
    }

    @Test
    fun isNumericTakesWholeAndDecimalNumbersOnly() {
        for (number in listOf("5", "-7", "12.5")) assertTrue(number, apay.isNumeric(number))
        for (text in listOf("1a2", "abc", "")) assertFalse(text, apay.isNumeric(text))
    }

    private fun assertRefused(toast: String) {
        assertEquals(1, ShadowToast.shownToastCount())
        assertEquals(toast, ShadowToast.getTextOfLatestToast())
        // reset clears the count, so each refusal must show exactly one toast.
        assertNull(shadowOf(activity).nextStartedActivityForResult)
        ShadowToast.reset()
    }
}
