/*
 * Resolves an int result for a client and caches it per key from `client.getMinApkVersion()`
 * in a `SparseIntArray`. -1 marks a key that is not cached. A client whose
 * `requiresGooglePlayServices()` is false always gets 0
 * without touching the cache. A key without a cached entry first looks for a higher cached key
 * holding 0. Only if none is found does it ask `b` to compute the value. Either result is stored,
 * so each key is resolved at most once.
 */
package i2;

import android.content.Context;
import android.util.SparseIntArray;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.internal.Preconditions;

public final class a0_2 {
    public GoogleApiAvailabilityLight b = GoogleApiAvailability.getInstance();
    public final SparseIntArray a = new SparseIntArray();

    public final int a(Context context, Api.Client client) {
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(client);
        if (!client.requiresGooglePlayServices()) {
            return 0;
        }
        int key = client.getMinApkVersion();
        // -1 as the default lets a miss be told apart from any cached value that is not -1.
        int result = this.a.get(key, -1);
        if (result == -1) {
            int index = 0;
            while (true) {
                if (index < this.a.size()) {
                    int keyAt = this.a.keyAt(index);
                    // a higher key that already resolved to 0 makes this one 0 as well
                    if (keyAt > key && this.a.get(keyAt) == 0) {
                        result = 0;
                        break;
                    }
                    index++;
                } else {
                    result = -1;
                    break;
                }
            }
            if (result == -1) {
                result = this.b.isGooglePlayServicesAvailable(context, key);
            }
            // Caches the value whichever way it was found, so later calls for the same key skip
            // the scan and the call to `b`.
            this.a.put(key, result);
        }
        return result;
    }
}
