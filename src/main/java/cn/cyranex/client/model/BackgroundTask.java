/*
 * A Runnable chosen by id. Id 2 is ConfigSession.rateLimiter: one fresh fetch of the robot config,
 * posted by GroupApi.fetchRobotConfig when a response arrived for an outdated scope version.
 */
package cn.cyranex.client.model;

import app.automation.GroupApi;

public final class BackgroundTask implements Runnable {
    public final int id;

    public BackgroundTask(int id) {
        this.id = id;
    }

    @Override
    public final void run() {
        switch (id) {
            case 2:
                GroupApi.fetchRobotConfig(false, false);
                break;
            default:
                break;
        }
    }
}
