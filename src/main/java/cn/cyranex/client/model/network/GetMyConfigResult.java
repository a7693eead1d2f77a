/*
 * Reply of GET /robot/robotInfo/get: {code, message, data}.
 */
package cn.cyranex.client.model.network;

import cn.cyranex.client.model.MyConfigBean;

public final class GetMyConfigResult {
    public Integer code;
    public String message;
    public MyConfigBean data;
}
