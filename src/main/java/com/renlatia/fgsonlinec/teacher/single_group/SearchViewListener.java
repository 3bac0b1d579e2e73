package com.renlatia.fgsonlinec.teacher.single_group;

import com.miguelcatalan.materialsearchview.MaterialSearchView;

/**
 * Both callbacks are intentionally empty. onCreate attaches this as a no-op listener.
 */
public final class SearchViewListener implements MaterialSearchView.f_2 {
    @Override
    public void a() {

    }

    @Override
    public void b() {

    }
}
