/*
 * Constants for configuring the speech evaluation service: an app key and secret key pair for
 * release and another for debug, plus BASE_TYPETHRES, a float threshold of 2.
 */
package com.telrilio.english.module.lesson.question.sound.config;

public class SingSoundConfig {
    // 出厂附带的key,用作申请账号 正式
    public static final String APPKEY = "YOUR_APP_KEY";
    public final static String SECERTKEY = "YOUR_SECRET_KEY";

    // 出厂附带的key,用作申请账号 调试
    public static final String APPKEY_DEBUG = "YOUR_DEBUG_APP_KEY";
    public final static String SECERTKEY_DEBUG = "YOUR_DEBUG_SECRET_KEY";

    public static final float BASE_TYPETHRES = 2f;
}
