// Stand-in of UpdatePlugin (org.lzh.framework.updatepluginlib): turns the update URL's response body into an Update (null: none offered).
package org.lzh.framework.updatepluginlib.base;

import org.lzh.framework.updatepluginlib.model.Update;

public interface UpdateParser {

    Update parse(String response) throws Exception;
}
