package com.renvevik.external_call_lib

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.util.Locale
import java.util.TreeMap
import java.util.regex.Pattern

/**
 * className: APayUtils
 * 调起 APAY 客户端封装工具类
 * 用法：APayUtils.getInstance().goAPayment()
 */
class APayUtils private constructor() {

    /**
     * Only goAPaymentWithSecret writes this field. goAPayment parses into a local of the same name
     * and leaves the field untouched.
     */
    var myOrderAmount: Double? = null

    /**
     * 调起客户端发起支付
     *
     * @param mActivity 调用的页面
     * @param type 支付类型：coinpay、otcpay 或 pay
     * @param coinName 币名
     * @param orderAmount 订单金额
     * @param appId 商户号
     * @param merchantOrderCode 商户订单号
     * @param sign 商家签名
     */
    fun goAPayment(
        mActivity: Activity,
        type: String,
        coinName: String,
        orderAmount: String,
        appId: String,
        merchantOrderCode: String,
        sign: String
    ) {
        var uri = ""
        // An unknown type stops here with a Toast, before any intent is built.
        when (type) {
            "otcpay" -> uri = "/otcpay"
            "pay" -> uri = "/pay"
            "coinpay" -> uri = "/coinpay"
            else -> {
                Toast.makeText(mActivity, "未找到相关支付方式", Toast.LENGTH_SHORT).show()
                return
            }
        }
        val aPayIntent = Intent(Intent.ACTION_VIEW, Uri.parse("apay://start.apay$uri"))
        // An empty list means no installed app handles this apay path, which leads to the "client
        // not detected" Toast.
        val resolves = mActivity.packageManager.queryIntentActivities(aPayIntent, 0)
        val isExist = resolves.size > 0
        if (isExist) {
            var myOrderAmount: Double? = null
            try {
                myOrderAmount = orderAmount.toDouble()
            } catch (e: Exception) {
                // 非 double 类型的金额
                Toast.makeText(
                    mActivity,
                    "请检查输入的金额是否正确",
                    Toast.LENGTH_SHORT
                ).show()
                return
            }
            // A "+" in the merchant id is percent-encoded, so "ab+c" is sent as "ab%2Bc".
            val appIdStr = appId.replace("+", "%2B")
            val bundle = Bundle()
            bundle.putString("coinName", coinName)
            bundle.putDouble("orderAmount", myOrderAmount)
            bundle.putString("merchantId", appIdStr)
            bundle.putString("merchantOrderCode", merchantOrderCode)
            bundle.putString("merchantSign", sign)
            aPayIntent.putExtra("mBundle", bundle)
            // 判断金额是否是数字类型
            val isNumber = isNumeric(String.format(Locale.ROOT, "%f", myOrderAmount))
            // 判断金额是否大于 0
            if (isNumber && myOrderAmount > 0) {
                mActivity.startActivityForResult(aPayIntent, PAY_REQUESTCODE)
            } else {
                Toast.makeText(
                    mActivity,
                    "请检查输入的金额是否正确",
                    Toast.LENGTH_SHORT
                ).show()
                return
            }
        } else {
            // 没有检测到 APAY 客户端
            Toast.makeText(
                mActivity,
                "未检测到 APAY 客户端，请安装 APAY 客户端后再进行尝试",
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * @param type  支付或收款类型 pay、otcpay和coinpay
     */
    public fun goAPaymentWithSecret(mActivity:Activity, type: String, coinName: String, orderAmount: String,
                          appId: String, merchantOrderCode: String, appSecret: String){
        val uri = when (type){
            "pay" -> "/pay"
            "otcpay" -> "/otcpay"
            "coinpay" -> "/coinpay"
            else -> {
                Toast.makeText(mActivity, "未找到相关支付方式", Toast.LENGTH_SHORT).show()
                return
            }
        }
        val aPayIntent = Intent(Intent.ACTION_VIEW, Uri.parse("apay://start.apay$uri"))
        val isExist = mActivity.packageManager.queryIntentActivities(aPayIntent, 0).size > 0
        if (isExist){
            try{
                myOrderAmount = orderAmount.toDouble()
            }catch (e:Exception){
                Toast.makeText(mActivity, "请检查输入的金额是否正确", Toast.LENGTH_SHORT).show()
                return
            }
            val mMerchantId = appId.replace("+", "%2B")
            val mBundle = Bundle()
            mBundle.putString("coinName",coinName)
            mBundle.putDouble("orderAmount",myOrderAmount!!)
            mBundle.putString("merchantId",mMerchantId)
            mBundle.putString("merchantOrderCode",merchantOrderCode)

            var mUrlSign = StringBuilder()
            // TreeMap sorts its keys, so the signed text always lists coinName, merchantId,
            // merchantOrderCode and orderAmount in that order.
            val mParamsMap = TreeMap<String, String>()
            mParamsMap["coinName"]= coinName
            mParamsMap["orderAmount"]= myOrderAmount.toString()
            mParamsMap["merchantId"]= mMerchantId
            mParamsMap["merchantOrderCode"]= merchantOrderCode

            try {
                // For BTC, 1.5, M1 and O9 the loop builds
                // "coinName=BTC,merchantId=M1,merchantOrderCode=O9,orderAmount=1.5," with a
                // trailing comma.
                for (key in mParamsMap.keys){
                    if (mParamsMap[key] is String){
                        mUrlSign.append("$key=${mParamsMap[key]},")
                    }
                }
                // Drops the trailing comma. The map always holds four entries, so the text is
                // never empty here.
                mUrlSign = StringBuilder(mUrlSign.substring(0,mUrlSign.toString().length-1))
                // Decoding turns "%2B" back into "+", so the signed text holds the merchant id as
                // passed in, while the bundle carries the encoded form.
                mUrlSign = StringBuilder(URLDecoder.decode(mUrlSign.toString(), "utf-8"))
            }catch (e:UnsupportedEncodingException){
                e.printStackTrace()
            }

            // The HMAC key is the secret's bytes, and the digest is Base64-encoded into the string
            // sent as merchantSign.
            val mSign = EncodeUtils.base64Encode2String(
                    EncryptUtils.encryptHmacSHA256(mUrlSign.toString().toByteArray(), appSecret.toByteArray())
            )

            mBundle.putString("merchantSign",mSign)
            aPayIntent.putExtra("mBundle",mBundle)
            // With "%f" and Locale.ROOT, 1.5 prints as "1.500000" and matches, while NaN and
            // Infinity print as words and fail. Amounts of 0 or below also get a Toast.
            if (isNumeric(String.format(Locale.ROOT, "%f", myOrderAmount)) && myOrderAmount!! > 0){
                mActivity.startActivityForResult(aPayIntent, PAY_REQUESTCODE)
            }else{
                Toast.makeText(mActivity, "请检查输入的金额是否正确", Toast.LENGTH_SHORT).show()
            }
        }else{
            Toast.makeText(mActivity, "未检测到 APAY 客户端，请安装 APAY 客户端后再进行尝试", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * 判断金额传参是否是数字
     */
    fun isNumeric(str: String): Boolean {
        // Matches an optional minus sign, digits, and an optional fraction: "-3" and "2.50" match,
        // but "2." and ".5" do not.
        return Pattern.compile("-?[0-9]+(\\.[0-9]+)?").matcher(str).matches()
    }

    companion object {

        // 支付成功标识
        const val PAY_SUCCESS = 100000

        // 支付失败标识
        const val PAY_FAIL = 100001

        // 支付入口标识码
        const val PAY_REQUESTCODE = 0x101

        /**
         * 单例
         */
        val instance: APayUtils by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            // The private constructor runs once, on first access to instance, under
            // synchronization.
            APayUtils()
        }
    }
}
