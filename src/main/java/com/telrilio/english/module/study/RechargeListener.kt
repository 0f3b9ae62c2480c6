/*
 * Single-method callback that an implementer provides to handle a recharge click.
 */
package com.telrilio.english.module.study

interface RechargeListener {

    fun onClickRecharge()
}
