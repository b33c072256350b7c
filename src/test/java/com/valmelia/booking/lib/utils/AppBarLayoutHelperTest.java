/*
 * Checks that the listener added through AppBarLayoutHelper.wrap reports each expanded, middle or
 * collapsed state once per change. It does this by feeding a measured AppBarLayout a run of
 * offsets through the layout's non-public dispatch method.
 */
package com.valmelia.booking.lib.utils;

import android.support.design.widget.AppBarLayout;
import android.support.v7.view.ContextThemeWrapper;
import android.view.View;

import com.valmelia.booking.lib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AppBarLayoutHelperTest {

    @Test
    public void tellsEachStateOnceAsTheOffsetMoves() throws Exception {
        AppBarLayout layout = new AppBarLayout(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));
        // One 100 px child that scrolls gives the layout a total scroll range of 100, so an offset
        // of -100 means fully collapsed.
        AppBarLayout.LayoutParams params = new AppBarLayout.LayoutParams(AppBarLayout.LayoutParams.MATCH_PARENT, 100);
        params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL);
        layout.addView(new View(layout.getContext()), params);
        layout.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        layout.layout(0, 0, 400, 100);

        List<AppBarLayoutHelper.StateListener.State> states = new ArrayList<>();
        AppBarLayoutHelper.wrap(layout).addStateListener(states::add);

        // The layout tells its listeners of each offset as its behaviour moves it.
        Method dispatch = AppBarLayout.class.getDeclaredMethod("dispatchOffsetUpdates", int.class);
        // The method is not public, so it is opened by reflection.
        dispatch.setAccessible(true);
        // Traced: 0 gives EXPANDED, the repeated 0 gives nothing, -40 gives IDLE, -60 gives
        // nothing as it is still in between, -100 gives COLLAPSED, and its repeat gives nothing.
        for (int offset : new int[]{0, 0, -40, -60, -100, -100}) {
            dispatch.invoke(layout, offset);
        }

        assertEquals(Arrays.asList(AppBarLayoutHelper.StateListener.State.EXPANDED,
                AppBarLayoutHelper.StateListener.State.IDLE,
                AppBarLayoutHelper.StateListener.State.COLLAPSED), states);
    }
}
