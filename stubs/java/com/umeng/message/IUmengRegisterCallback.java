// Stand-in of the Umeng push host: the result callback of register, with this install's device token.
package com.umeng.message;

public interface IUmengRegisterCallback {
    void onSuccess(String deviceToken);

    void onFailure(String code, String message);
}
