/*
 * Checked exception with no message or cause, handed to PayListener.onError by the Alipay and
 * WeChat result handlers.
 */
package com.dorlaria.pay;

public class PayException extends Exception {


}
