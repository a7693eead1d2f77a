/*
 * Runs the local side of device binding, heartbeat and robot authorization, using
 * IdentityTokenStore for stored credentials and a fresh IdentityApiClient for each call. Each
 * operation first loads the stored session and device data, then confirms the signed-in account
 * with me, and only then makes the one request that changes state. Every outcome, including
 * failures, comes back as a State holding a status and a message, never as an exception. All
 * operations are synchronized on the instance, so they never interleave reads and writes on the
 * shared store.
 */
package cn.cyranex.ui;

import java.io.IOException;
import java.security.GeneralSecurityException;

/** Orchestrates device binding, heartbeat and robot authorization without exposing credential tokens. */
final class IdentityDevices {
    private final IdentityTokenStore store;
    /**
     * A client is built for each operation from the stored API base, so a changed base takes
     * effect on the next call.
     */
    private final IdentityAuth.Clients clients;

    IdentityDevices(IdentityTokenStore store, IdentityAuth.Clients clients) {
        this.store = store;
        this.clients = clients;
    }

    /**
     * Storage failure is reported as false, so a caller cannot tell a missing credential from
     * storage that is unavailable.
     */
    synchronized boolean hasDeviceCredential() {
        try { return store.loadDevice() != null; } catch (GeneralSecurityException exception) { return false; }
    }

    /**
     * The heartbeat is sent only when the stored owner matches the current account and,
     * afterwards, only when the response is for the stored device id. The status in the result is
     * always the server's, never a locally assumed one.
     */
    synchronized State heartbeat() {
        try {
            IdentityTokenStore.UserSession user = store.loadUser(System.currentTimeMillis());
            String device = store.loadDevice();
            String localId = store.loadDeviceId();
            String boundOwner = store.loadDeviceOwnerId();
            // If any stored value is missing, the method returns before building a client, so no
            // network request is made.
            if (user == null || device == null || localId == null || boundOwner == null) {
                return new State("unverified", "需先登录并认领本机设备。");
            }
            IdentityApiClient client = clients.create(new ApiConfig(store.loadApiBase()));
            IdentityApiClient.User current = client.me(user.accessToken);
            // Checking the owner before the heartbeat means a device bound to one account is never
            // refreshed while a different account is signed in.
            if (!boundOwner.equals(current.id)) {
                return new State("unverified", "当前账号与本机设备归属不符；未发送心跳。");
            }
            IdentityApiClient.UserDevice status = client.heartbeat(device);
            if (!localId.equals(status.id)) {
                return new State("unverified", "心跳响应设备标识不匹配；状态未更新。");
            }
            return new State(status.status, "服务端设备状态：" + status.status
                + "。打开账号面板会自动心跳，也可手动刷新。");
        } catch (GeneralSecurityException exception) {
            return new State("storage_error", "安全存储暂不可用；未确认心跳状态。");
        } catch (IdentityApiClient.ApiException exception) {
            return new State("unverified", "心跳未获授权，服务端状态码：" + exception.status + "。不会伪报在线。");
        } catch (IOException exception) {
            return new State("unverified", "无法核验服务端心跳；请检查网络，不会伪报在线。");
        } catch (IllegalArgumentException exception) {
            return new State("unverified", "请检查 HTTPS API 配置。");
        }
    }

    /**
     * Steps run in a fixed order: me, createDevice, claim, saveDevice. Nothing is stored unless
     * every step succeeds, and no step is retried. Binding is refused when a device credential
     * already exists, so the store holds at most one device.
     */
    synchronized State bind(String name) {
        try {
            IdentityTokenStore.UserSession user = store.loadUser(System.currentTimeMillis());
            if (user == null) { return new State("signed_out", "请先登录并核验账号。"); }
            if (store.loadDevice() != null) { return new State("unverified", "本机已有设备凭据，请核验或撤销后再认领。"); }

            IdentityApiClient client = clients.create(new ApiConfig(store.loadApiBase()));
            IdentityApiClient.User current = client.me(user.accessToken);
            IdentityApiClient.Binding binding = client.createDevice(user.accessToken, name);
            IdentityApiClient.Claim claim = client.claim(binding.bindingToken);
            // The claim response must name the device that was just created, or the device token
            // is discarded unsaved.
            if (!binding.device.id.equals(claim.device.id)) { return new State("unverified", "认领响应与设备记录不一致，未保存凭据。"); }
            // The owner id comes from me, not from the claim. These three values are what
            // heartbeat and claimRobot later require.
            store.saveDevice(claim.deviceAccessToken, current.id, claim.device.id);
            // The returned status is the server's claim status; being online is confirmed only by
            // a later heartbeat.
            return new State(claim.device.status, "设备已认领；在线状态须由服务端心跳确认。");
        } catch (GeneralSecurityException exception) {
            return new State("storage_error", "安全存储不可用，未确认凭据保存成功。");
        } catch (IdentityApiClient.ApiException exception) {
            return new State("unverified", "认领未完成，服务端状态码：" + exception.status + "。不会自动重复认领。");
        } catch (IOException exception) {
            return new State("unverified", "无法核验认领结果；请检查网络，不会自动重复创建或消费认领凭据。");
        } catch (IllegalArgumentException exception) {
            return new State("unverified", "请检查设备名称与 HTTPS API 配置。");
        }
    }

    synchronized State claimRobot(String code) {
        // The code's format is checked before any storage or network access, and null is rejected
        // here as well. Unlike heartbeat, this method does not need the stored device id.
        if (code == null || !code.matches(IdentityDefinition.SCHEMA_AUTHORIZATIONTOKEN_PATTERN)) {
            return new State("unverified", "授权码格式不正确，请从控制台重新复制。");
        }
        try {
            IdentityTokenStore.UserSession user = store.loadUser(System.currentTimeMillis());
            String device = store.loadDevice();
            String boundOwner = store.loadDeviceOwnerId();
            if (user == null || device == null || boundOwner == null) {
                return new State("unverified", "需先登录并认领本机设备，再授权机器人。");
            }
            IdentityApiClient client = clients.create(new ApiConfig(store.loadApiBase()));
            IdentityApiClient.User current;
            // A refused session check is the session's fault, not the authorization code's.
            try { current = client.me(user.accessToken); }
            catch (IdentityApiClient.ApiException exception) {
                return new State("unverified", "会话未获授权，服务端状态码：" + exception.status + "；请重新核验账号后再授权机器人。");
            }
            if (!boundOwner.equals(current.id)) {
                return new State("unverified", "当前账号与本机设备归属不符；未提交授权。");
            }
            IdentityApiClient.Robot robot = client.claimRobot(device, code);
            // Only the exact status "authorized" counts as success; any other value is reported as
            // unverified.
            if (!"authorized".equals(robot.status)) {
                return new State("unverified", "服务端未确认机器人授权；请刷新控制台核验。");
            }
            return new State(robot.status, "机器人已授权：" + robot.robotId + "。可在 console.example 查看。");
        } catch (GeneralSecurityException exception) {
            return new State("storage_error", "安全存储暂不可用；未确认授权状态。");
        } catch (IdentityApiClient.ApiException exception) {
            // Status codes 401 (bad, expired or used code) and 403 (robot owned by another
            // account) get specific messages; any other code gets a generic message.
            if (exception.status == 401) { return new State("unverified", "授权码无效、已过期或已被使用；请重新生成。"); }
            if (exception.status == 403) { return new State("unverified", "这个机器人属于其他账号，未完成授权。"); }
            return new State("unverified", "机器人授权未完成，服务端状态码：" + exception.status + "。");
        } catch (IOException exception) {
            return new State("unverified", "无法核验授权结果；请检查网络，不会自动重试。");
        } catch (IllegalArgumentException exception) {
            return new State("unverified", "请检查 HTTPS API 配置。");
        }
    }

    /**
     * Holds the result of an operation. status is either a server value or one of the local values
     * "unverified", "signed_out" or "storage_error", and message is the text shown to the user.
     */
    static final class State {
        final String status;
        final String message;

        State(String status, String message) {
            this.status = status;
            this.message = message;
        }
    }
}
