package drawable;

import static org.junit.Assert.assertSame;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.StateSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StateDrawableTest {
    @Test
    public void picksTheChildOfTheCurrentStateElseTheWildcard() {
        StateDrawable drawable = new StateDrawable(null, null);
        Drawable pressed = new ColorDrawable(Color.RED);
        Drawable normal = new ColorDrawable(Color.BLUE);
        drawable.state.drawables[0] = pressed;
        drawable.state.stateSets[0] = new int[]{android.R.attr.state_pressed};
        drawable.state.drawables[1] = normal;
        drawable.state.stateSets[1] = StateSet.WILD_CARD;
        drawable.state.numChildren = 2;

        drawable.setState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled});
        assertSame(pressed, drawable.getCurrent());
        drawable.setState(new int[]{android.R.attr.state_enabled});
        assertSame(normal, drawable.getCurrent());
    }
}
