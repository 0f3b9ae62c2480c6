// Stand-in of the Umeng push host: the result callback of enable and disable.
package com.umeng.message;

public interface IUmengCallback {
    void onSuccess();

    void onFailure(String code, String message);
}
