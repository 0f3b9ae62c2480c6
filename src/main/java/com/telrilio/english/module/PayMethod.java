/*
 * Source-only int constants for the payment channel: Alipay is 1, WeChat 2.
 */
package com.telrilio.english.module;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * des: 支付类型
 */
@Retention(RetentionPolicy.SOURCE)
public @interface PayMethod {
  int WECHAT = 2;
  int ALIPAY = 1;

}
