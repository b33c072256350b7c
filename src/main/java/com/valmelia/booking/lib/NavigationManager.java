package com.valmelia.booking.lib;

import android.content.Context;
import android.content.Intent;

import com.valmelia.booking.lib.ui.activities.home.HomeActivity;

public class NavigationManager {

    /**
     * The home (pickup) screen. With clearStack the screens below it are closed.
     */
    public static Intent getHomeIntent(Context context, boolean clearStack) {
        Intent intent = new Intent(context, HomeActivity.class);
        if (clearStack) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        return intent;
    }
}
