/*
 * Tracks an app user's sign-in against a configured HTTPS backend and turns each action into a
 * State made of a Stage, the API base, an optional username and a user-facing message. Each
 * synchronized entry point (configure, restore, register, login, logout) first clears
 * verifiedOwnerId and reloads the API base from IdentityTokenStore. It then builds a fresh
 * IdentityApiClient through Clients for that base and maps server, network and storage outcomes to
 * a Stage. verifiedOwnerId is set only after the server confirms the user and the stored device
 * owner, if any, matches. hasVerifiedSession therefore reflects only the most recent call.
 */
package cn.cyranex.ui;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.security.GeneralSecurityException;

import javax.net.ssl.SSLException;

final class IdentityAuth {
    private final IdentityTokenStore store;
    private final Clients clients;
    /**
     * An empty value means no API is configured. It is reloaded before every server call because
     * api() builds its client from whatever base currently holds.
     */
    private String base = "";
    private String verifiedOwnerId;

    IdentityAuth(IdentityTokenStore store, Clients clients) {
        this.store = store;
        this.clients = clients;
    }

    /**
     * Hands out a new IdentityDevices sharing the same store and client factory, without checking
     * whether a session is verified.
     */
    synchronized IdentityDevices devices() {
        return new IdentityDevices(store, clients);
    }

    synchronized boolean hasVerifiedSession() {
        return verifiedOwnerId != null;
    }

    synchronized State configure(String proposed) {
        verifiedOwnerId = null;
        try {
            // The base is loaded before configureApi so that, if that call throws, the catch can
            // tell whether a backend was already configured. Empty gives CONFIGURE, otherwise
            // UNVERIFIED.
            base = store.loadApiBase();
            store.configureApi(proposed);
            base = store.loadApiBase();
            // A stored session is never trusted here. It only picks UNVERIFIED over SIGNED_OUT,
            // and verification is left to restore.
            if (store.loadUser(System.currentTimeMillis()) == null) {
                return state(Stage.SIGNED_OUT, "API 地址已保存。请登录或核验已有会话。");
            }
            return state(Stage.UNVERIFIED, "API 地址已保存。请登录或核验已有会话。");
        } catch (IllegalArgumentException e) {
            return state(base.isEmpty() ? Stage.CONFIGURE : Stage.UNVERIFIED,
                    "请输入有效的 HTTPS API 地址。已有账号或设备凭据时不能切换后端。");
        } catch (GeneralSecurityException e) {
            return storageError();
        }
    }

    synchronized State restore() {
        verifiedOwnerId = null;
        try {
            base = store.loadApiBase();
            if (base.isEmpty()) {
                return state(Stage.CONFIGURE, "请先明确配置测试后端的 HTTPS API 地址，原型网站不是 API。");
            }
            // Given the current time, loadUser yields null when no session is stored or the stored
            // one has expired.
            IdentityTokenStore.UserSession user = store.loadUser(System.currentTimeMillis());
            if (user == null) {
                return state(Stage.SIGNED_OUT, "尚未登录，或本地会话已过期。");
            }
            try {
                IdentityApiClient.User remote = api().me(user.accessToken);
                String owner = store.loadDeviceOwnerId();
                // On an owner mismatch the session is kept but left unverified, so the device
                // credentials of the other account are not overwritten.
                if (owner != null && !owner.equals(remote.id)) {
                    return state(Stage.UNVERIFIED, "账号与本机已有设备归属不一致。请先处理设备绑定，不会覆盖设备凭据。");
                }
                verifiedOwnerId = remote.id;
                return new State(Stage.VERIFIED, base, remote.username, "账号已由服务端核验。此状态不代表设备在线。");
            } catch (IdentityApiClient.ApiException e) {
                // Only a 401 discards the local session. Any other status, or a network error,
                // keeps it and reports UNVERIFIED.
                if (e.status == 401) {
                    store.clearUser();
                    return state(Stage.SIGNED_OUT, "会话已失效，请重新登录。设备凭据保持不变。");
                }
                return state(Stage.UNVERIFIED, apiMessage(e.status, false));
            } catch (IOException e) {
                return state(Stage.UNVERIFIED, networkMessage(e));
            }
        } catch (GeneralSecurityException e) {
            return storageError();
        }
    }

    synchronized State register(String username, String passphrase) {
        return authenticate(username, passphrase, true);
    }

    synchronized State login(String username, String passphrase) {
        return authenticate(username, passphrase, false);
    }

    private State authenticate(String username, String passphrase, boolean registering) {
        verifiedOwnerId = null;
        try {
            base = store.loadApiBase();
            if (base.isEmpty()) return state(Stage.CONFIGURE, "请先配置 HTTPS API 地址。");
            // A live local session blocks both registration and login, so a new login can never
            // silently replace an existing token.
            if (store.loadUser(System.currentTimeMillis()) != null)
                return state(Stage.UNVERIFIED, "已有本地会话，请先核验或退出，不能直接覆盖。");
            try {
                if (registering) {
                    api().register(username, passphrase);
                    return state(Stage.SIGNED_OUT, "注册成功，请使用刚才的账号登录。口令不会保存在表单或本地。");
                }
                IdentityApiClient.Session session = api().login(username, passphrase);
                String owner = store.loadDeviceOwnerId();
                if (owner != null && !owner.equals(session.user.id)) {
                    // Each refusal after a successful login revokes the just-issued token, best
                    // effort, so no unsaved session stays valid on the server.
                    revokeNewSession(session.accessToken);
                    return state(Stage.SIGNED_OUT, "本机设备属于其他账号，请先处理设备绑定；未保存新会话。");
                }
                // A session whose expiry is at or before the local clock would be discarded by
                // loadUser straight away, so it is revoked instead of saved.
                if (session.expiresAtMillis <= System.currentTimeMillis()) {
                    revokeNewSession(session.accessToken);
                    return state(Stage.SIGNED_OUT, "服务端返回的会话已过期，请检查设备时间或联系管理员。");
                }
                try {
                    store.saveUser(session.accessToken, session.expiresAtMillis, session.user.username);
                } catch (GeneralSecurityException saveFailure) {
                    revokeNewSession(session.accessToken);
                    // Rethrown so the outer catch reports STORAGE_ERROR after the revoke attempt.
                    throw saveFailure;
                }
                verifiedOwnerId = session.user.id;
                return new State(Stage.VERIFIED, base, session.user.username, "登录成功；设备状态需单独核验。");
            } catch (IdentityApiClient.ApiException e) {
                return state(Stage.SIGNED_OUT, apiMessage(e.status, true));
            } catch (IOException e) {
                return state(Stage.SIGNED_OUT, networkMessage(e));
            } catch (IllegalArgumentException e) {
                return state(Stage.SIGNED_OUT, "用户名需为 3–32 位字母、数字或下划线；口令需为 12–128 个字符。");
            }
        } catch (GeneralSecurityException e) {
            return storageError();
        }
    }

    private void revokeNewSession(String accessToken) {
        // Failures are swallowed so the caller's original outcome message stands.
        try { api().logout(accessToken); } catch (IOException | IdentityApiClient.ApiException ignored) {}
    }

    synchronized State logout() {
        verifiedOwnerId = null;
        try {
            base = store.loadApiBase();
            IdentityTokenStore.UserSession user = store.loadUser(System.currentTimeMillis());
            if (user != null) {
                // The server is asked to revoke before anything is cleared locally. A 401 counts
                // as already revoked and falls through to clearUser. Other API errors and IO
                // errors keep the local session so logout can be retried.
                try { api().logout(user.accessToken); }
                catch (IdentityApiClient.ApiException e) {
                    if (e.status != 401) return state(Stage.UNVERIFIED, apiMessage(e.status, false));
                }
                catch (IOException e) {
                    return state(Stage.UNVERIFIED,
                            "退出未完成：" + networkMessage(e) + " 本地会话保留，请重试服务端撤销。");
                }
            }
            store.clearUser();
            return state(base.isEmpty() ? Stage.CONFIGURE : Stage.SIGNED_OUT,
                    "已退出账号；设备凭据未清除，退出不等于解绑。");
        } catch (GeneralSecurityException e) {
            return storageError();
        }
    }

    /**
     * A new client is created per call, bound to the current base.
     */
    private IdentityApiClient api() { return clients.create(new ApiConfig(base)); }

    private State state(Stage stage, String message) {
        // The username is left null. Only the two VERIFIED paths build a State carrying one.
        return new State(stage, base, null, message);
    }

    private State storageError() {
        return state(Stage.STORAGE_ERROR, "安全存储暂不可用或已损坏。请重试；不会因暂时错误自动清空凭据。");
    }

    /**
     * Checks run in order 401, 409, 429, any status of 500 or above, then 400. Anything else, such
     * as 403, gets the generic text. The login flag changes only the 401 wording.
     */
    private static String apiMessage(int status, boolean login) {
        if (status == 401) return login ? "用户名或口令不正确。" : "会话未获授权，请重新核验。";
        if (status == 409) return "账号已存在或当前状态冲突，请检查后重试。";
        if (status == 429) return "请求过于频繁，请稍后再试，不会自动重复提交。";
        if (status >= 500) return "服务端暂时不可用，请稍后重试。";
        if (status == 400) return "请求未通过服务端校验，请检查输入。";
        return "请求失败，请检查后端配置或联系管理员。";
    }

    private static String networkMessage(IOException e) {
        // SocketTimeoutException and SSLException are IOException subclasses, so they are tested
        // before the generic fallback.
        if (e instanceof SocketTimeoutException) return "连接或响应超时，请稍后重试。";
        if (e instanceof SSLException) return "HTTPS 证书或安全连接校验失败，不会绕过校验。";
        return "网络不可用，或响应不符合协议。请检查网络和后端后重试。";
    }

    /**
     * Factory that api() and devices() use to obtain clients.
     */
    interface Clients { IdentityApiClient create(ApiConfig config); }

    static final class State {
        final Stage stage; final String apiBase; final String username; final String message;
        State(Stage stage, String apiBase, String username, String message) {
            this.stage = stage; this.apiBase = apiBase; this.username = username; this.message = message;
        }
    }
    /**
     * Only restore and login produce VERIFIED. STORAGE_ERROR never clears stored credentials.
     */
    enum Stage { CONFIGURE, SIGNED_OUT, VERIFIED, UNVERIFIED, STORAGE_ERROR }
}
