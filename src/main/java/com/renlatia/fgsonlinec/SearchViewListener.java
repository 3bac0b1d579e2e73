/*
 * Show and close callbacks for the search view that do nothing; ChooseSchool registers this
 * listener.
 */
package com.renlatia.fgsonlinec;

import com.miguelcatalan.materialsearchview.MaterialSearchView;

public final class SearchViewListener implements MaterialSearchView.SearchViewListener {
    @Override
    public final void onSearchViewShown() {
    }

    @Override
    public final void onSearchViewClosed() {
    }
}
