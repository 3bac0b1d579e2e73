// Stand-in for the view com.miguelcatalan.materialsearchview.MaterialSearchView: a search bar
// (text field, voice button if asked, close button) that its menu item opens over the toolbar.
// Every change of the text reaches OnQueryTextListener.onQueryTextChange, the keyboard's search
// action onQueryTextSubmit; opening and closing reach the SearchViewListener. No suggestions list.
package com.miguelcatalan.materialsearchview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

public class MaterialSearchView extends FrameLayout {
    public static final int REQUEST_VOICE = 9999;

    private final LinearLayout searchBar;
    private final EditText searchText;
    private final ImageButton voiceButton;
    private OnQueryTextListener onQueryTextListener;
    private SearchViewListener searchViewListener;
    private String lastQuery = "";
    private boolean searchOpen;

    public interface OnQueryTextListener {
        boolean onQueryTextSubmit(String query);

        boolean onQueryTextChange(String newText);
    }

    public interface SearchViewListener {
        void onSearchViewShown();

        void onSearchViewClosed();
    }

    public MaterialSearchView(Context context) {
        this(context, null);
    }

    public MaterialSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        searchText = new EditText(context);
        searchText.setSingleLine(true);
        searchText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String query = s.toString();
                if (!query.equals(lastQuery) && onQueryTextListener != null) {
                    onQueryTextListener.onQueryTextChange(query);
                }
                lastQuery = query;
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        searchText.setOnEditorActionListener((view, actionId, event) -> {
            submitQuery();
            return true;
        });
        voiceButton = new ImageButton(context);
        voiceButton.setImageResource(android.R.drawable.ic_btn_speak_now);
        voiceButton.setContentDescription("Voice search");
        voiceButton.setVisibility(GONE);
        voiceButton.setOnClickListener(view -> ((Activity) getContext()).startActivityForResult(
                new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                        .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM), REQUEST_VOICE));
        ImageButton closeButton = new ImageButton(context);
        closeButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        closeButton.setContentDescription("Close search");
        closeButton.setOnClickListener(view -> closeSearch());
        searchBar = new LinearLayout(context);
        searchBar.setBackgroundColor(Color.WHITE);
        searchBar.addView(searchText, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        searchBar.addView(voiceButton);
        searchBar.addView(closeButton);
        searchBar.setVisibility(GONE);
        addView(searchBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnQueryTextListener(OnQueryTextListener listener) {
        onQueryTextListener = listener;
    }

    public void setOnSearchViewListener(SearchViewListener listener) {
        searchViewListener = listener;
    }

    /** The menu item opens the search bar. */
    public void setMenuItem(MenuItem menuItem) {
        menuItem.setOnMenuItemClickListener(item -> {
            showSearch();
            return true;
        });
    }

    public void setQuery(CharSequence query, boolean submit) {
        searchText.setText(query);
        if (query != null) {
            searchText.setSelection(searchText.length());
        }
        if (submit) {
            submitQuery();
        }
    }

    public void setHint(CharSequence hint) {
        searchText.setHint(hint);
    }

    /** Shows the voice button when asked and the device has a speech recogniser. */
    public void setVoiceSearch(boolean voiceSearch) {
        Intent recognize = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        boolean available = !getContext().getPackageManager().queryIntentActivities(recognize, 0).isEmpty();
        // The voice button keeps this visibility while text is typed; the library hides it
        // whenever the field holds text and shows it again when the field is empty.
        voiceButton.setVisibility(voiceSearch && available ? VISIBLE : GONE);
    }

    public void setCursorDrawable(int drawable) {
        // Below API 29 the drawable is ignored here, while the library tries to set it by
        // reflection on the TextView's cursor field whatever the API level.
        if (Build.VERSION.SDK_INT >= 29) {
            searchText.setTextCursorDrawable(drawable);
        }
    }

    public void setEllipsize(boolean ellipsize) {
        searchText.setEllipsize(ellipsize ? TextUtils.TruncateAt.END : null);
    }

    public boolean isSearchOpen() {
        return searchOpen;
    }

    public void showSearch() {
        if (searchOpen) {
            return;
        }
        searchText.setText(null);
        searchBar.setVisibility(VISIBLE);
        searchText.requestFocus();
        searchOpen = true;
        if (searchViewListener != null) {
            searchViewListener.onSearchViewShown();
        }
    }

    public void closeSearch() {
        if (!searchOpen) {
            return;
        }
        searchText.setText(null);
        searchText.clearFocus();
        searchBar.setVisibility(GONE);
        searchOpen = false;
        if (searchViewListener != null) {
            searchViewListener.onSearchViewClosed();
        }
    }

    /** A listener that does not take the submitted query closes the search. */
    private void submitQuery() {
        CharSequence query = searchText.getText();
        if (query != null && TextUtils.getTrimmedLength(query) > 0) {
            if (onQueryTextListener == null || !onQueryTextListener.onQueryTextSubmit(query.toString())) {
                closeSearch();
            }
        }
    }
}
