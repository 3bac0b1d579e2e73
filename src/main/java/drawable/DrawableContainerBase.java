/*
 * Keeps one selected child from a shared state object and forwards drawing, bounds, alpha, color
 * filter and opacity to it. Selecting a child copies this drawable's bounds and state into it.
 * Subclasses supply the copy of the state.
 */
package drawable;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A drawable that shows one of its children at a time; the children live in a shared
 * {@link ContainerState}.
 */
public abstract class DrawableContainerBase extends Drawable {
    /**
     * Must be set before selectDrawable runs, because that method reads the child count from it.
     */
    public ContainerState containerState;
    /**
     * -1 means nothing is selected; selecting -1 while nothing is selected returns false.
     */
    public int currentIndex = -1;
    public Drawable currentDrawable;
    /**
     * The child shown before the latest switch; it is kept here but not drawn by this class.
     */
    public Drawable lastDrawable;

    public void setConstantState(ContainerState state) {
        containerState = state;
    }

    public abstract ContainerState cloneConstantState();

    public void initializeDrawable(Drawable drawable) {
        // A child picked after a resize or state change still matches this drawable's size and
        // state.
        drawable.setBounds(getBounds());
        drawable.setState(getState());
    }

    /** Shows the child at index, or nothing for an index outside the children. */
    public boolean selectDrawable(int index) {
        // For the same index nothing changes, and false tells the caller that no redraw was asked
        // for.
        if (index == currentIndex) {
            return false;
        }
        lastDrawable = currentDrawable;
        currentIndex = index;
        // An index out of range still becomes the current index but shows nothing, e.g. with 3
        // children, index 3 or -2 gives null.
        currentDrawable = index >= 0 && index < containerState.numChildren ? containerState.getChild(index) : null;
        if (currentDrawable != null) {
            initializeDrawable(currentDrawable);
        }
        invalidateSelf();
        return true;
    }

    @Override
    public Drawable getCurrent() {
        return currentDrawable;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        // Only the shown child follows new bounds; the others get them when they are selected.
        if (currentDrawable != null) {
            currentDrawable.setBounds(bounds);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (currentDrawable != null) {
            currentDrawable.draw(canvas);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        // Alpha and color filter are passed on, not stored, so a child selected later does not get
        // them.
        if (currentDrawable != null) {
            currentDrawable.setAlpha(alpha);
        }
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        if (currentDrawable != null) {
            currentDrawable.setColorFilter(colorFilter);
        }
    }

    @Override
    public int getOpacity() {
        // When nothing is shown, the drawable counts as transparent.
        return currentDrawable == null ? PixelFormat.TRANSPARENT : currentDrawable.getOpacity();
    }

    /** The children: the first numChildren slots of drawables. */
    public abstract static class ContainerState extends Drawable.ConstantState {
        public Drawable[] drawables;
        public int numChildren;

        public ContainerState(ContainerState orig, DrawableContainerBase owner, Resources res) {
            if (orig != null) {
                // The array is copied, so its slots can change apart from orig's, but the child
                // drawables themselves are shared.
                drawables = orig.drawables.clone();
                numChildren = orig.numChildren;
            } else {
                // Ten empty slots and no children to begin with.
                drawables = new Drawable[10];
            }
        }

        public Drawable getChild(int index) {
            // No range check here; selectDrawable checks the index before calling.
            return drawables[index];
        }

        public void mutate() {
        }

        @Override
        public int getChangingConfigurations() {
            return 0;
        }
    }
}
