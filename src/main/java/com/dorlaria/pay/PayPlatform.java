/*
 * Tells a listener which payment platform a callback concerns; each constant carries a fixed
 * integer code.
 */
package com.dorlaria.pay;

public enum  PayPlatform {
    ALIPAY(1),
    WECHAT(2);

    private int value;

    PayPlatform(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
