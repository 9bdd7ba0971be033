/*
 * A StateListDrawable that shows the same mask for every given state set and tints it by state. On
 * each state change the first state set that matches picks the color at the same index, applied as
 * a MULTIPLY filter; when none matches, the filter is cleared.
 */
package ru.alleno.apwnd.graphics.proxy;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.StateSet;

public class MaskedStateListDrawable extends StateListDrawable {

    private final int[/*states*/][/*values*/] states;
    private final int[/*ColorValue*/] colors;

    public MaskedStateListDrawable(Drawable mask, int[][] states, int[] colors) {
        // mutate the mask so that setting a color filter does not affect
        // other drawables sharing its state
        mask.mutate();
        this.states = states;
        this.colors = colors;
        // Every state set maps to the same mask instance, so only the color filter tells the
        // states apart.
        for (int[] i : this.states)
            addState(i, mask);
    }

    @Override
    protected boolean onStateChange(int[] stateSet) {
        if (states != null) {
            int i = 0;
            for (int[] s : states) {
                if (StateSet.stateSetMatches(s, stateSet)) {
                    // colors must be at least as long as states, since i indexes it in step with
                    // the loop.
                    super.setColorFilter(colors[i], PorterDuff.Mode.MULTIPLY);
                    return super.onStateChange(stateSet);
                }
                i++;
            }
            super.clearColorFilter();
        }
        return super.onStateChange(stateSet);
    }
    
    @Override
    public boolean isStateful() {
        // Always reporting stateful makes the owning view pass state changes to onStateChange.
        return true;
    }

}
