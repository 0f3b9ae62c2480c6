package com.telrilio.english.utils;

/**
 * Guards a button against a second tap that comes too soon.
 */
public class ButtonUtils {

  private static final long DIFF = 800;
  private static long lastClickTime = 0;
  private static int lastButtonId = -1;

  /**
   * True when the same id was tapped less than 800 ms ago. A tap on another id always passes.
   */
  public static boolean isFastDoubleClick(int buttonId) {
    long time = System.currentTimeMillis();
    long timeD = time - lastClickTime;
    if (lastButtonId == buttonId && lastClickTime > 0 && timeD < DIFF) {
      return true;
    }
    lastClickTime = time;
    lastButtonId = buttonId;
    return false;
  }
}
