/*
 * Source-only int constants for what is shared: a link or a picture.
 */
package com.telrilio.english.module;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface ShareType {
  //链接
  int LINK = 1;
  //图片
  int PICTURE = 2;
}
