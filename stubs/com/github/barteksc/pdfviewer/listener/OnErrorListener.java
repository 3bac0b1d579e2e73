// Stand-in for the barteksc android-pdf-viewer interface
// com.github.barteksc.pdfviewer.listener.OnErrorListener: told why a document could not load.
package com.github.barteksc.pdfviewer.listener;

public interface OnErrorListener {
    void onError(Throwable t);
}
