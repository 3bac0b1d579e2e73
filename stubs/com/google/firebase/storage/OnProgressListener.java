// Stand-in for the Firebase interface com.google.firebase.storage.OnProgressListener: told the
// bytes moved so far while an upload or download runs.
package com.google.firebase.storage;

public interface OnProgressListener<ProgressT> {
    void onProgress(ProgressT snapshot);
}
