/*
 * Plain holder for one sentence evaluation result, filled field by field in
 * SentenceConfig.resultJson. The three word-list strings start as "无", so a result that is never
 * filled still shows none.
 */
package com.telrilio.english.module.lesson.question.sound.bean;

public class SentenceResultEntity {
    /**
     * 总分
     */
    public double overall;
    /**
     * 完整度
     */
    public double integrity;
    /**
     * 漏读
     */
    public String missing = "无";
    /**
     * 多读
     */
    public String repeat = "无";
    /**
     * 准确度
     */
    public double accuracy;
    /**
     * 语调
     */
    public int intonation;
    /**
     * 流利度
     */
    public double fluency;
    /**
     * 语速
     */
    public double speed;
    /**
     * 停顿
     */
    public int pause;
    /**
     * 连贯度
     */
    public String continuity = "无";
    /**
     * toneref holds the last detail's raw reference, while tonescore and intonation both hold
     * SentenceConfig's derived 90 or 10.
     */
    public int toneref;
    public int tonescore;
    public String oldSent;//原句子
    public String resultSent;//原句子+识别结果
    public String errorWords;//发音错误的单词
    public String points;//总评积分
}
