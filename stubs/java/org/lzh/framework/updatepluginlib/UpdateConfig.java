// Stand-in of UpdatePlugin (org.lzh.framework.updatepluginlib): the update check's global settings (URL and response parser), set once by the app.
package org.lzh.framework.updatepluginlib;

import org.lzh.framework.updatepluginlib.base.UpdateParser;

public final class UpdateConfig {

    private static final UpdateConfig CONFIG = new UpdateConfig();

    private String url;
    private UpdateParser updateParser;

    private UpdateConfig() {
    }

    public static UpdateConfig getConfig() {
        return CONFIG;
    }

    /** The URL that UpdateBuilder.check() asks with a GET. */
    public UpdateConfig setUrl(String url) {
        this.url = url;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public UpdateConfig setUpdateParser(UpdateParser updateParser) {
        this.updateParser = updateParser;
        return this;
    }

    public UpdateParser getUpdateParser() {
        return updateParser;
    }
}
