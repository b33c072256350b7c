package com.valmelia.booking.lib.ui;

/**
 * Marks a screen that may be shown while nobody is signed in.
 */
public interface AccessibleForAnonymous {
}
