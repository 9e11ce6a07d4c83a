// Stand-in for the Pgyer SDK's download callback (the stand-in downloads nothing by itself).
package com.pgyersdk.update;

import java.io.File;

public interface DownloadFileListener {
    void downloadFailed();

    void downloadSuccessful(File file);

    void onProgressUpdate(Integer... values);
}
