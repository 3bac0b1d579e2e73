// Stand-in for the barteksc android-pdf-viewer interface
// com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener: told the page count once a
// document has loaded.
package com.github.barteksc.pdfviewer.listener;

public interface OnLoadCompleteListener {
    void loadComplete(int nbPages);
}
