/*
 * Turns an AppBarLayout's vertical offset callbacks into three coarse states (fully expanded,
 * fully collapsed, or in between) and reports each change of state to registered listeners. wrap
 * attaches one offset listener at construction, and mCurrentState filters repeats so listeners
 * hear transitions rather than every scroll step.
 */
package com.valmelia.booking.lib.utils;

import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppBarLayoutHelper {

    public interface StateListener {

        enum State {EXPANDED, COLLAPSED, IDLE}

        void onStateChanged(StateListener.State state);
    }

    /**
     * Starts null, so the first offset callback always reports a state.
     */
    private StateListener.State mCurrentState;

    /**
     * Copy-on-write lets listeners be added or removed during dispatch without
     * ConcurrentModificationException.
     */
    private List<StateListener> mStateListeners = new CopyOnWriteArrayList<>();

    public static AppBarLayoutHelper wrap(@NonNull AppBarLayout layout) {
        return new AppBarLayoutHelper(layout);
    }

    private AppBarLayoutHelper(@NonNull AppBarLayout layout) {
        layout.addOnOffsetChangedListener((appBarLayout, verticalOffset) -> {
            // Offset 0 is fully expanded; offsets grow negative while collapsing, so with a scroll
            // range of 300, offset -300 gives COLLAPSED and -120 gives IDLE.
            if (verticalOffset == 0) {
                if (mCurrentState != StateListener.State.EXPANDED) {
                    onStateChanged(StateListener.State.EXPANDED);
                }
            } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
                if (mCurrentState != StateListener.State.COLLAPSED) {
                    onStateChanged(StateListener.State.COLLAPSED);
                }
            } else {
                if (mCurrentState != StateListener.State.IDLE) {
                    onStateChanged(StateListener.State.IDLE);
                }
            }
        });
    }

    private void onStateChanged(StateListener.State state) {
        mCurrentState = state;
        for (StateListener listener : mStateListeners) {
            listener.onStateChanged(state);
        }
    }

    public void addStateListener(@NonNull StateListener listener) {
        mStateListeners.add(listener);
    }

    public void removeStateListener(@NonNull StateListener listener) {
        mStateListeners.remove(listener);
    }

}
