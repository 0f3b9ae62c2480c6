// Stand-in of UpdatePlugin (org.lzh.framework.updatepluginlib): the newest version that the update URL offers, as the app's parser reads it.
package org.lzh.framework.updatepluginlib.model;

public class Update {

    private int versionCode;
    private String versionName;
    private String updateContent;
    private String updateUrl;
    private boolean forced;

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getUpdateContent() {
        return updateContent;
    }

    /** Where the new package is downloaded (opened in the browser). */
    public String getUpdateUrl() {
        return updateUrl;
    }

    /** A forced update cannot be put off. */
    public boolean isForced() {
        return forced;
    }
}
