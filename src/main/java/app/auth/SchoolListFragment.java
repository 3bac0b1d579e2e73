package app.auth;

import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.m;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.l_2;

import com.renlatia.fgsonlinec.R;
import com.renlatia.fgsonlinec.model.School;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.ArrayList;
import java.util.List;

public class SchoolListFragment extends m {

    public RecyclerView recyclerView;
    public SchoolListAdapter adapter;
    public ArrayList schools;

    @Override
    public final View E(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        View view = inflater.inflate(R.layout.school_fragment, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.lv);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(1));
        final int[] ATTRS = new int[]{android.R.attr.listDivider};
        TypedArray attributes = l().obtainStyledAttributes(ATTRS);
        Drawable dividerDrawable = attributes.getDrawable(0);
        int marginLeft = v().getDimensionPixelSize(R.dimen.marginLeft);
        int marginRight = v().getDimensionPixelSize(R.dimen.marginRight);
        InsetDrawable insetDivider = new InsetDrawable(dividerDrawable, marginLeft, 0, marginRight, 0);
        attributes.recycle();
        l_2 itemDecoration = new l_2(l());
        itemDecoration.a = insetDivider;
        recyclerView.g(itemDecoration);

        return view;
    }

    @Override
    public final void L() {
        H = true;
        this.adapter = new SchoolListAdapter(l(), schools);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public final void N() {
        H = true;
        schools = new ArrayList<>();
        adapter = new SchoolListAdapter(l(), schools);
        recyclerView.setAdapter(adapter);
        schools.clear();
        FirebaseFirestore.d().b("Schools")
                .l("status", "active")
                .a(new v6.i_2() {
            @Override
            public final void h(Object value, com.google.firebase.firestore.b_2 error) {
                v6.t_2 snapshots = (v6.t_2) value;
                if (snapshots != null) {
                    for (v6.d change : (List<v6.d>) snapshots.h(1)) {
                        // Only newly added documents are appended to the list.
                        if (change.a == 1) {
                            change.b.c();
                            School school = change.b.f(School.class);
                            schools.add(school);
                            adapter.m();
                        }
                    }
                }
            }
        });
    }

    @Override
    public final void P() {
        d0();
    }

    @Override
    public final boolean K(MenuItem item) {
        switch (item.getItemId()) {
            default:
                return false;
        }
    }

}
