/*
 * Int codes for the steps a lesson task can take: playing right, wrong or try-again audio, playing
 * or moving to a summary, going to the next page, resetting or playing a question, playing answers
 * and starting a countdown. DEFAULT is 0, the only code without a label.
 */
package com.telrilio.english.module.lesson;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface TaskState {

    int DEFAULT = 0;

    int PLAY_RIGHT_AUDIO = 1;           // 播放正确

    int PLAY_WRONG_AUDIO = 2;           // 播放错误

    int PLAY_TRY_AGAIN_AUDIO = 3;       // 播放再试一次

    int PLAY_SUMMARY = 4;               // 播放小结

    int NEXT_PAGE = 5;                  // 跳转下一页

    int RESET_QUESTION = 6;             // 重置问题

    int PLAY_QUESTION = 7;              // 播放问题

    int PLAY_ANSWERS = 8;               // 播放答案

    int MOVE_SUMMARY = 9;               // 跳到对应的小结

    int START_COUNTDOWN = 10;           // 开始倒计时
}
