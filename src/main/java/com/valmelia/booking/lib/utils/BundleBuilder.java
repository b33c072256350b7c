/*
 * A fluent builder that fills one Bundle. Each put returns the builder so calls can chain, and
 * build hands out that same bundle, so puts made after build still change it.
 */
package com.valmelia.booking.lib.utils;

import android.os.Bundle;

import org.apache.commons.lang3.StringUtils;

public class BundleBuilder {

    private final Bundle bundle = new Bundle();

    public BundleBuilder put(String key, String value) {
        bundle.putString(key, value);
        return this;
    }

    public BundleBuilder put(String key, int value) {
        bundle.putInt(key, value);
        return this;
    }

    public BundleBuilder put(String key, long value) {
        bundle.putLong(key, value);
        return this;
    }

    /**
     * A null or empty value is skipped. The key then stays absent, or keeps an earlier value,
     * instead of holding "".
     */
    public BundleBuilder putNotEmpty(String key, String value) {
        if (StringUtils.isNotEmpty(value)) {
            bundle.putString(key, value);
        }
        return this;
    }

    public Bundle build() {
        return bundle;
    }
}
