/*
 * Source-only int constants choosing a word book list: hot words or recommended ones.
 */
package com.telrilio.english.module;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface WordbookType {
  //热词汇
  int HOT = 1;
  //推荐适合我的单词本列表
  int RECOMMEND = 2;
}
