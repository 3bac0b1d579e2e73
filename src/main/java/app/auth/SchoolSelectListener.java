package app.auth;

import android.app.Activity;
import android.view.View;

public final class SchoolSelectListener implements View.OnClickListener {
    public final SchoolListAdapter adapter;
    public final int position;

    public SchoolSelectListener(SchoolListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onClick(View v) {
        AppState s = AppState.INSTANCE;
        s.schoolSelected = true;
        // The position captured at bind time is looked up in the list now on screen, which may be
        // a filtered list.
        s.selectedSchool = new String[]{
                adapter.schools.get(position).getName(),
                adapter.schools.get(position).getSchoolId()
        };
        ((Activity) adapter.context).finish();
    }
}
