/*
 * Supplies MaterialSearchView show and close callbacks that both do nothing.
 */
package com.renlatia.fgsonlinec.teacher.single_group;

import com.miguelcatalan.materialsearchview.MaterialSearchView;

public final class SearchViewListener implements MaterialSearchView.SearchViewListener {
    @Override
    public void onSearchViewShown() {

    }

    @Override
    public void onSearchViewClosed() {

    }
}
