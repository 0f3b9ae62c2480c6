/*
 * Source-only int constants naming how a page is opened: native action, local page or web page.
 */
package com.telrilio.english.module;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface OpenPageType {
  //native页面跳转
  int ACTION = 1;
  //本地页面跳转
  int LOCAL = 2;
  //web页面跳转
  int WEB = 3;
}
