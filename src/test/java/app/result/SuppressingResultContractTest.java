/*
 * Checks three things about the contract. It passes its input Intent through unchanged, it wraps
 * the result code and data without copying, and it attaches a suppressed exception to a primary
 * one.
 */
package app.result;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.result.ActivityResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SuppressingResultContractTest {
    @Test
    public void startsTheGivenIntentAndKeepsTheResult() {
        SuppressingResultContract contract = new SuppressingResultContract();
        Intent input = new Intent("pick");
        // assertSame requires the very same Intent object, not a copy.
        assertSame(input, contract.createIntent(RuntimeEnvironment.getApplication(), input));
        Intent data = new Intent().putExtra("answer", 42);
        ActivityResult result = contract.parseResult(Activity.RESULT_OK, data);
        assertEquals(Activity.RESULT_OK, result.getResultCode());
        assertSame(data, result.getData());

        Exception primary = new Exception("first");
        Exception suppressed = new Exception("second");
        contract.addSuppressed(primary, suppressed);
        // The primary must then list exactly the second exception as suppressed.
        assertArrayEquals(new Throwable[]{suppressed}, primary.getSuppressed());
    }
}
