/*
 * Both callbacks are empty, so opening or closing the search view does nothing extra.
 */
package com.renlatia.fgsonlinec.teacher;

import com.miguelcatalan.materialsearchview.MaterialSearchView;

public final class SearchViewListener implements MaterialSearchView.SearchViewListener {
    @Override
    public void onSearchViewShown() {
    }

    @Override
    public void onSearchViewClosed() {
    }
}
