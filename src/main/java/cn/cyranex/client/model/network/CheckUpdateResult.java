/*
 * Reply of GET /appUpdate/checkUpdate/{app}: {code, message, data}.
 */
package cn.cyranex.client.model.network;

import cn.cyranex.client.model.AppUpdate;

public final class CheckUpdateResult {
    public Integer code;
    public String message;
    public AppUpdate data;
}
