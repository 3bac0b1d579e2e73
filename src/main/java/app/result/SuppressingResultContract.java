/*
 * Activity result contract that launches the given Intent unchanged and wraps the returned result
 * code and data in an ActivityResult.
 */
package app.result;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.contract.ActivityResultContract;

public final class SuppressingResultContract extends ActivityResultContract<Intent, ActivityResult> {
  /**
   * Attaches suppressed to primary so it is reported with primary's stack trace; the contract
   * methods do not use it.
   */
  public void addSuppressed(Throwable primary, Throwable suppressed) {
    primary.addSuppressed(suppressed);
  }

  @Override
  public Intent createIntent(Context context, Intent input) {
    return input;
  }

  @Override
  public ActivityResult parseResult(int resultCode, Intent intent) {
    return new ActivityResult(resultCode, intent);
  }
}
