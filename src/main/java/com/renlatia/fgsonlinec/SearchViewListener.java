package com.renlatia.fgsonlinec;

import com.miguelcatalan.materialsearchview.MaterialSearchView;

public final class SearchViewListener implements MaterialSearchView.f_2 {
    @Override
    public final void a() {
    }

    @Override
    public final void b() {
    }
}
