/*
 * Base RxJava observer for HttpResult responses: it shows an optional progress dialog on
 * subscribe, routes a successful result to onSuccess and anything else to onFail, then dismisses
 * the dialog once a result or error arrives. onFail sorts failures by type, handling token expiry
 * and update codes, toasting network and server errors, and reporting selected ones to Bugly with
 * a CrashType tag. Subclasses implement onSuccess and may override onStart, onApiError or onFail.
 */
package com.telrilio.english.http;

import com.google.gson.JsonParseException;
import com.google.gson.stream.MalformedJsonException;
import com.telrilio.english.R;
import com.telrilio.english.common.MyApp;
import com.telrilio.english.common.UserManager;
import com.telrilio.english.crash.CrashReportHelper;
import com.telrilio.english.crash.CrashType;
import com.jiongbull.jlog.JLog;
import com.melmemex.netlibrary.APiException;
import com.melmemex.netlibrary.HttpResult;
import com.melmemex.utils.ToastUtil;
import com.melmemex.widget.ProgressDialog;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.EOFException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLHandshakeException;

import org.lzh.framework.updatepluginlib.UpdateBuilder;

import retrofit2.HttpException;

/**
 * des: RxJava2加强版
 */
public abstract class BaseSubscriber<T> implements Observer<HttpResult<T>> {
  /**
   * Optional; nulled after the first dismissal in onLoadFinish, so a later subscribe shows no
   * dialog.
   */
  private ProgressDialog progressDialog;

  public BaseSubscriber() {
    this(null);
  }

  public BaseSubscriber(ProgressDialog progressDialog) {
    this.progressDialog = progressDialog;
  }

  /**
   * Hook run right after the dialog is shown; empty by default.
   */
  public void onStart() {

  }

  @Override
  public void onSubscribe(Disposable d) {
    if (progressDialog != null) {
      progressDialog.show();
    }
    onStart();
  }

  /**
   * Final and empty: completion does nothing here, and the dialog is closed in onNext or onError
   * instead.
   */
  @Override
  public final void onComplete() {

  }

  protected abstract void onSuccess(T data);

  @Override
  public void onNext(HttpResult<T> result) {
    if (result.isSuccess()) {
      BaseSubscriber.this.onSuccess(result.getResult());
    } else {
      // A non-success result is wrapped in an APiException so it goes through the same onFail
      // dispatch as transport errors.
      BaseSubscriber.this.onFail(new APiException(result));
    }
    onLoadFinish();
  }

  @Override
  public void onError(Throwable e) {
    onFail(e);
    onLoadFinish();
  }


  public void onLoadFinish() {
    if (progressDialog != null && progressDialog.isShowing()) {
      progressDialog.dismiss();
      progressDialog = null;
    }
  }

  /**
   * Checks run in order and the first matching type wins; types with no branch fall to a generic
   * Bugly report with no toast.
   */
  protected void onFail(Throwable e) {
    if (e instanceof APiException) {
      APiException apiException = (APiException) e;
      // 402 starts the token-invalid flow and 205 an update check; neither reaches onApiError, so
      // no message is toasted.
      if (apiException.getCode() == 402) {
        UserManager.INSTANCE.onTokenInvalid();
      } else if (apiException.getCode() == 205) {
        UpdateBuilder.create().check();
      } else {
        onApiError((APiException) e);
      }
      // 未定义类请求异常
    } else if (e instanceof UnknownHostException) {
      ToastUtil.toast(MyApp.getInstance(), R.string.check_network);
    } else if (e instanceof ConnectException) {
      ToastUtil.toast(MyApp.getInstance(), R.string.check_network);
    } else if (e instanceof HttpException) {
      HttpException error = (HttpException) e;
      switch (error.code()) {
        // 404 has no break and shares the 500 toast; 502 and 503 likewise fall through into 504.
        case 404:
          // 404 找不到页面
        case 500:
          // 500 处理请求时内部错误
          ToastUtil.toast(MyApp.getInstance(), R.string.server_exception);
          break;
        case 502:
          // 服务器维护异常
        case 503:
          // 服务器无法处理请求
        case 504:
          // 服务器请求超时
          ToastUtil.toast(MyApp.getInstance(), R.string.server_exception);
          break;
        case 403:
          // 权限拒绝
          ToastUtil.toast(MyApp.getInstance(), "服务器拒绝请求");
          break;
        // 其他
        default:
          ToastUtil.toast(MyApp.getInstance(), e.getMessage());
          break;
      }
      // Every HTTP status, including 403 and the default case, is reported after its toast.
      CrashReportHelper.catchException(e, CrashType.HttpException);
    } else if (e instanceof SocketTimeoutException) {
      //服务器超时
      ToastUtil.toast(MyApp.getInstance(), R.string.check_network);
    } else if (e instanceof JsonParseException) {
      ToastUtil.toast(MyApp.getInstance(), R.string.jsonParseException);
      JLog.e("JsonParseException", e);
      CrashReportHelper.catchException(e, CrashType.json);
    } else if (e instanceof NoRouteToHostException) {
      ToastUtil.toast(MyApp.getInstance(), "无法连接到服务器");
    } else if (e instanceof SSLHandshakeException) {
      CrashReportHelper.catchException(e, CrashType.SSLHandshake);
      ToastUtil.toast(MyApp.getInstance(), "证书验证失败");
    } else if (e instanceof EOFException) {
      ToastUtil.toast(MyApp.getInstance(), R.string.jsonParseException);
      CrashReportHelper.catchException(e, CrashType.EOFException);
    } else if (e instanceof MalformedJsonException) {
      ToastUtil.toast(MyApp.getInstance(), R.string.jsonParseException);
      CrashReportHelper.catchException(e, CrashType.MalformedJsonException);
    } else {
      // Unmatched errors are reported with no scene tag and nothing is shown.
      CrashReportHelper.catchException(e);
    }
  }


  /**
   * Default reaction to API errors other than 402 and 205; override to handle them without a
   * toast.
   */
  public void onApiError(APiException apiException) {
    ToastUtil.toast(MyApp.getInstance(), apiException.getMessage());
  }
}
