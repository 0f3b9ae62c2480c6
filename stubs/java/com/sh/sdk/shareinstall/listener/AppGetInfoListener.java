// Stand-in of the ShareInstall SDK (com.sh.sdk.shareinstall): receives the install attribution (JSON, or empty when there is none).
package com.sh.sdk.shareinstall.listener;

public interface AppGetInfoListener {

    void onGetInfoFinish(String data);
}
