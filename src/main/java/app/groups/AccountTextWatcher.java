/*
 * Hides the account's error text as soon as the watched field's text changes, so a shown error
 * disappears on the first edit. The before and after callbacks do nothing.
 */
package app.groups;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.renlatia.fgsonlinec.teacher.TeacherAccount;

public final class AccountTextWatcher implements TextWatcher {
  public final TeacherAccount account;

  public AccountTextWatcher(final TeacherAccount account) {
    this.account = account;
  }

  @Override
  public final void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        account.errorText.setVisibility(View.GONE);
    }

    @Override
    public final void afterTextChanged(Editable s) {}
}
