/*
 * Holds the screen-capture (MediaProjection) grant used below API 30 to take screenshots for
 * the cache-cleanup text search. Set when the user grants it, cleared when it stops working.
 */
package cn.cyranex.client.activity;

import android.media.projection.MediaProjection;

public final class ProjectionHolder {
    public static MediaProjection projection;

    private ProjectionHolder() {
    }
}
