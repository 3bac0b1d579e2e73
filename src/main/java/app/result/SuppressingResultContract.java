package app.result;

import android.content.Intent;

import androidx.activity.result.c_2;

public final class SuppressingResultContract extends c_2 {
  @Override
  public void P(Throwable primary, Throwable suppressed) {
    primary.addSuppressed(suppressed);
  }

  @Override
  public Object I(int i, Intent intent) {
    return new androidx.activity.result.a_2(i, intent);
  }
}
