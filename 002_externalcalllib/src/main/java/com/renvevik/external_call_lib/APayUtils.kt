package com.renvevik.external_call_lib

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.util.TreeMap
import java.util.regex.Pattern
import kotlin.LazyThreadSafetyMode

class APayUtils private constructor() {

    var myOrderAmount: Double? = null

    companion object {
        const val PAY_REQUESTCODE = 0x101

        const val PAY_SUCCESS = 100000

        const val PAY_FAIL = 100001

        val instance: APayUtils by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { APayUtils() }
    }

    /**
     * @param type  支付或收款类型 pay、otcpay和coinpay
     */
    public fun goAPayment(mActivity:Activity, type: String, coinName: String, orderAmount: String,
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
        val aPayIntent = Intent("android.intent.action.VIEW", Uri.parse("apay://start.apay$uri"))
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
            val mParamsMap = TreeMap<String, String>()
            mParamsMap["coinName"]= coinName
            mParamsMap["orderAmount"]= myOrderAmount.toString()
            mParamsMap["merchantId"]= mMerchantId
            mParamsMap["merchantOrderCode"]= merchantOrderCode

            try {
                for (key in mParamsMap.keys){
                    if (mParamsMap[key] is String){
                        mUrlSign.append("$key=${mParamsMap[key]},")
                    }
                }
                mUrlSign = StringBuilder(mUrlSign.substring(0,mUrlSign.toString().length-1))
                mUrlSign = StringBuilder(URLDecoder.decode(mUrlSign.toString(), "utf-8"))
            }catch (e:UnsupportedEncodingException){
                e.printStackTrace()
            }

            val mSign = EncodeUtils.base64Encode2String(
                    EncryptUtils.encryptHmacSHA256(mUrlSign.toString().toByteArray(), appSecret.toByteArray())
            )

            mBundle.putString("merchantSign",mSign)
            aPayIntent.putExtra("mBundle",mBundle)
            if (isNumeric(myOrderAmount.toString()) && myOrderAmount!! > 0){
                mActivity.startActivityForResult(aPayIntent, PAY_REQUESTCODE)
            }else{
                Toast.makeText(mActivity, "请检查输入的金额是否正确", Toast.LENGTH_SHORT).show()
            }
        }else{
            Toast.makeText(mActivity, "未检测到 APAY 客户端，请安装 APAY 客户端后再进行尝试", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * 判断字符串是否是数字（包括正数、负数）
     */
    fun isNumeric(str: String): Boolean {
        val pattern = Pattern.compile("-?[0-9]+.?[0-9]+")
        val isNum = pattern.matcher(str)
        return isNum.matches()
    }
}
