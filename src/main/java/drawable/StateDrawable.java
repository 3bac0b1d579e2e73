/*
 * Drawable that shows one child of a DrawableContainerBase, chosen by the view state. Each child
 * has a state set; on each state change the first child whose set matches is selected, falling
 * back to the child that matches StateSet.WILD_CARD. StateDrawableState holds the state sets and
 * is the constant state, so drawables made from it through newDrawable share those sets until
 * mutate copies them. Building from a state and applying a theme also reselect the child.
 */
package drawable;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.StateSet;

public class StateDrawable extends DrawableContainerBase
{
    /**
     * Typed view of containerState, kept in step by setConstantState.
     */
    public StateDrawableState state;
    
    /**
     * Set by mutate so that the state and its sets are copied only once per drawable.
     */
    public boolean mutated;
    
    
    public StateDrawable()
    {
    }
    
    
    public StateDrawable(final StateDrawableState state,
            final Resources res)
    {
        // The given state is copied with this drawable as owner, then the child for the current
        // view state is selected.
        setConstantState(new StateDrawableState(state, this, res));
        onStateChange(this.getState());
    }
    
    
    @Override
    public void setConstantState(final DrawableContainerBase.ContainerState newState)
    {
        this.containerState = newState;
        // An already selected index is looked up again in the new state, so currentDrawable points
        // at that child there.
        int index = this.currentIndex;
        if (index >= 0)
        {
            Drawable drawable = newState.getChild(index);
            currentDrawable = drawable;
            if (drawable != null)
            {
                initializeDrawable(drawable);
            }
        }
        
        lastDrawable = null;
        // Only a StateDrawableState updates the typed field; any other container state leaves the
        // previous one in place.
        if (newState instanceof StateDrawableState)
        {
            state = (StateDrawableState) newState;
        }
    }
    
    
    @Override
    public final void applyTheme(final Resources.Theme theme)
    {
        super.applyTheme(theme);
        // The child is chosen again once the theme is applied.
        onStateChange(this.getState());
    }
    
    
    @Override
    public DrawableContainerBase.ContainerState cloneConstantState()
    {
        return createConstantState();
    }
    
    
    public StateDrawableState createConstantState()
    {
        // The copy shares the stateSets array with this state until one of them calls mutate.
        return new StateDrawableState(state, this, null);
    }
    
    
    @Override
    public boolean isStateful()
    {
        // Always reports stateful, so views pass their state changes to it.
        return true;
    }
    
    
    @Override
    public Drawable mutate()
    {
        if (!mutated)
        {
            super.mutate();
            this.state.mutate();
            mutated = true;
        }
        
        return this;
    }
    
    
    @Override
    public boolean onStateChange(int[] stateSet)
    {
        boolean changed = super.onStateChange(stateSet);
        // Sets are checked in order, so narrower sets must come first: with {pressed} then {}, a
        // pressed view selects child 0 and any other state child 1, since an empty set matches
        // every state.
        int i = state.indexOfMatchingState(stateSet);
        if (i < 0)
        {
            // With no match the wild-card set is tried; if that fails too, i stays -1 and is
            // passed on as is.
            i = state.indexOfMatchingState(StateSet.WILD_CARD);
        }
        
        boolean selected = this.selectDrawable(i);
        // True when either the base class or the selection reported a change, which tells the
        // caller the drawable may look different.
        return (selected || changed);
    }
    
    
    public static class StateDrawableState extends DrawableContainerBase.ContainerState
    {
        
        /**
         * One state set per child, indexed like the children; entries may be null.
         */
        public int[][] stateSets;
        
        
        public StateDrawableState(final StateDrawableState state, final StateDrawable owner,
                final Resources res)
        {
            
            super(state, owner, res);
            
            if (state != null)
            {
                this.stateSets = state.stateSets;
            }
            else
            {
                // A fresh state gets one empty slot for each entry of the base container's
                // drawables array.
                this.stateSets = new int[this.drawables.length][];
            }
        }
        
        
        public final int indexOfMatchingState(final int[] stateSet)
        {
            // Only the first numChildren sets are searched, and the first match wins.
            int length = this.numChildren;
            
            for (int i = 0; i < length; ++i)
            {
                if (StateSet.stateSetMatches(stateSets[i], stateSet))
                {
                    return i;
                }
            }
            
            return -1;
        }
        
        
        // copies every state set so this state no longer shares them
        @Override
        public void mutate()
        {
            int[][] oldSets = this.stateSets;
            int[][] newSets = new int[oldSets.length][];
            
            // Null entries stay null.
            for (int i = oldSets.length - 1; i >= 0; --i)
            {
                newSets[i] = this.stateSets[i] != null
                        ? stateSets[i].clone()
                        : null;
            }
            
            this.stateSets = newSets;
        }
        
        
        @Override
        public Drawable newDrawable()
        {
            // Each new drawable builds its own state from this one in its constructor, and that
            // state shares these state sets.
            return new StateDrawable(this, null);
        }
        
        
        @Override
        public Drawable newDrawable(Resources res)
        {
            return new StateDrawable(this, res);
        }
    }
}
