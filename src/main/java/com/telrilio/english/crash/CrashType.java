/*
 * Integer scene tags for CrashReportHelper.catchException; BaseSubscriber passes several of them
 * by failure kind, and since every value is positive, each one is applied as the report's scene
 * tag.
 */
package com.telrilio.english.crash;

public class CrashType {
  public static final int json = 102651;
  public static final int ThirdLogin = 105346;
  public static final int ThirdBind = 105347;
  public static final int Share = 105360;
  public static final int Clipboard = 102672;
  public static final int HttpException = 105385;
  public static final int SSLHandshake = 105384;
  public static final int MalformedJsonException = 127780;
  public static final int EOFException = 127781;
  public static final int NULLPOINT_SHAREINSTALL_WX = 113330;
  public static final int NULLPOINT_SHAREINSTALL_MOBILE = 113331;
  public static final int EXAM_CRASH = 113344;
  public static final int ERROR_DOWNLOAD = 109733;
  public static final int ERROR_UNZIP = 109734;
  public static final int EXCEPTION_BADTOKEN = 109749;


}
