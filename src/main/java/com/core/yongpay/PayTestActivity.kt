/*
 * Test screen whose tv_pay_test view starts the payment flow for a fixed merchant number.
 */
package com.core.yongpay

import android.app.Activity
import android.os.Bundle
import android.view.View

class PayTestActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.pay_test_activity)
    }

    fun  test(view: View) {
        // Only tv_pay_test is handled; any other view id does nothing.
        when (view.id) {
            R.id.tv_pay_test -> {
                beginStartPay()
            }
        }
    }

    fun beginStartPay() {
        PayApplication.beginStartPay(baseContext, "6155")
    }
}
