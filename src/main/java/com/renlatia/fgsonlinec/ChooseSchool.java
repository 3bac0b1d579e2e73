/*
 * Shows the list of schools to pick from in a ViewPager whose only page is a SchoolListFragment,
 * under a toolbar with a MaterialSearchView. Each change to the search text filters that
 * fragment's adapter. The menu's add item opens the AddSchool form and closes this screen, but it
 * is hidden when the menu is built. A speech result with request code 9999 fills in the search
 * query.
 */
package com.renlatia.fgsonlinec;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import app.auth.SchoolListFragment;

import com.miguelcatalan.materialsearchview.MaterialSearchView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

public class ChooseSchool extends AppCompatActivity {
    public ViewPager viewPager;
    public MaterialSearchView searchView;
    public Toolbar toolbar;


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_school);

        viewPager = findViewById(R.id.view_pager);
        // The fragment is added to the adapter's list before setAdapter, so the pager sees a count
        // of one from the start.
        SchoolPagerAdapter schoolPagerAdapter = new SchoolPagerAdapter(this.getSupportFragmentManager());
        SchoolListFragment schoolListFragment = new SchoolListFragment();
        schoolPagerAdapter.fragments.add(schoolListFragment);
        viewPager.setAdapter(schoolPagerAdapter);

        searchView = findViewById(R.id.search_view);
        // Voice search is turned off in the view, though onActivityResult still accepts a
        // recognizer result.
        searchView.setVoiceSearch(false);
        searchView.setCursorDrawable(R.drawable.custom_c);
        searchView.setEllipsize(true);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle("Select your school");

        // Asks for the options menu to be rebuilt now that the toolbar is the action bar.
        invalidateOptionsMenu();


        searchView.setOnSearchViewListener(new SearchViewListener());
    }


    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result with code 9999 is handled. The first, best-ranked match becomes
        // the query without being submitted, and other codes go to the superclass.
        if (requestCode == 9999 && resultCode == RESULT_OK) {
            ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            //If Match found
            if (matches != null && matches.size() > 0) {
                String searchWrd = matches.get(0);
                if (!TextUtils.isEmpty(searchWrd)) {
                    searchView.setQuery(searchWrd, false);
                }
            }

            return;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void onBackPressed() {
        finish();
    }


    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = this.getMenuInflater();
        inflater.inflate(R.menu.menu_choose_school, menu);

        // The add item is hidden, so AddSchool cannot be reached from the menu as built here.
        menu.findItem(R.id.add).setVisible(false);


        MenuItem item = menu.findItem(R.id.search);


        // setMenuItem ties the toolbar's search icon to the search view, which opens when the icon
        // is tapped.
        searchView = findViewById(R.id.search_view);
        searchView.setMenuItem(item);


        MaterialSearchView.OnQueryTextListener searchQueryTextListener = new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit handling to the search view's default behaviour.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // instantiateItem returns the fragment already held for page 0. The cast assumes
                // that page is a SchoolListFragment, and each keystroke re-filters its adapter.
                Fragment currentFragment = (Fragment) viewPager.getAdapter().instantiateItem(viewPager, 0);
                ((SchoolListFragment) currentFragment).adapter.getFilter().filter(query);
                return false;
            }
        };

        searchView.setOnQueryTextListener(searchQueryTextListener);


        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.add:
                // Finishing after the start means that going back from AddSchool does not return
                // to this screen.
                Intent i = new Intent(this, AddSchool.class);
                startActivity(i);
                finish();

                break;
        }


        return true;
    }


    @Override
    public final void onStart() {
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        super.onStart();
    }


    /**
     * Backed by a list that the activity fills. The count and the pages come straight from it, so
     * a position past the list end throws.
     */
    public final class SchoolPagerAdapter extends FragmentPagerAdapter {
        public final ArrayList<Fragment> fragments;


        public SchoolPagerAdapter(FragmentManager fm) {
            super(fm);

            fragments = new ArrayList<>();
        }

        @Override
        public final int getCount() {
            return fragments.size();
        }


        @Override
        public final Fragment getItem(int position) {
            return fragments.get(position);
        }
    }


}
