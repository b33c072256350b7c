/* Stand-in for Play services' PendingResult: the call runs in await(). */
package com.google.android.gms.common.api;

public interface PendingResult<T> {

    T await();
}
