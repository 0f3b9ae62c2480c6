// Stand-in of Logan (com.dianping.logan): the app's uploader of a log file; Logan.s hands it the file of the asked day.
package com.dianping.logan;

import java.io.File;

public abstract class SendLogRunnable implements Runnable {

    private File mLogFile;

    void setLogFile(File logFile) {
        mLogFile = logFile;
    }

    /** Sends the log file; call finish() when done with it. */
    public abstract void sendLog(File logFile);

    @Override
    public void run() {
        if (mLogFile != null) {
            sendLog(mLogFile);
        }
    }

    /** Deletes the copy of the log that was handed to sendLog. */
    protected void finish() {
        if (mLogFile != null) {
            mLogFile.delete();
            mLogFile = null;
        }
    }
}
