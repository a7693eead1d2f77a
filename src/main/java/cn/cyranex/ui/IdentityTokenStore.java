/*
 * Keeps the identity API base, the user session and the device credential in the app's private
 * SharedPreferences. The session and the device credential are each one AES-GCM record (so their
 * parts are saved together), keyed by the record name as associated data. The key lives in the
 * Android Keystore; a JVM host without that provider keeps it in the same private preferences.
 * Any crypto or write failure surfaces as GeneralSecurityException, which the callers report as
 * a storage error. loadUser returns null once the stored session has expired.
 */
package cn.cyranex.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

final class IdentityTokenStore {
    private static final String KEY_ALIAS = "cyranex_identity";
    private final SharedPreferences prefs;

    IdentityTokenStore(Context context) {
        prefs = context.getApplicationContext()
                .getSharedPreferences("cyranex_identity", Context.MODE_PRIVATE);
    }

    static final class UserSession {
        final String accessToken;

        UserSession(String accessToken) {
            this.accessToken = accessToken;
        }
    }

    synchronized String loadApiBase() throws GeneralSecurityException {
        return prefs.getString("api", "");
    }

    /** Refuses an invalid base, and a different base while a session or device credential is stored. */
    synchronized void configureApi(String proposed) throws GeneralSecurityException {
        String base = new ApiConfig(proposed).endpoint("");
        String current = loadApiBase();
        if (!current.isEmpty() && !current.equals(base)
                && (loadUser(System.currentTimeMillis()) != null || loadDevice() != null))
            throw new IllegalArgumentException("Credentials are stored for another API base.");
        commit(prefs.edit().putString("api", base));
    }

    synchronized UserSession loadUser(long nowMillis) throws GeneralSecurityException {
        JSONObject user = read("user");
        if (user == null) return null;
        long expires = user.optLong("e");
        if (nowMillis >= expires) return null;
        return new UserSession(user.optString("t"));
    }

    synchronized void saveUser(String accessToken, long expiresAtMillis, String username)
            throws GeneralSecurityException {
        JSONObject user = new JSONObject();
        try {
            user.put("t", accessToken).put("e", expiresAtMillis).put("u", username);
        } catch (JSONException e) {
            throw new GeneralSecurityException("Session cannot be stored.");
        }
        write("user", user);
    }

    /** Removes only the user session; the device credential stays. */
    synchronized void clearUser() throws GeneralSecurityException {
        commit(prefs.edit().remove("user"));
    }

    /** The nkd_ device access token, or null. */
    synchronized String loadDevice() throws GeneralSecurityException {
        return deviceField("t");
    }

    synchronized String loadDeviceId() throws GeneralSecurityException {
        return deviceField("d");
    }

    synchronized String loadDeviceOwnerId() throws GeneralSecurityException {
        return deviceField("o");
    }

    synchronized void saveDevice(String deviceAccessToken, String ownerUserId, String deviceId)
            throws GeneralSecurityException {
        JSONObject device = new JSONObject();
        try {
            device.put("t", deviceAccessToken).put("o", ownerUserId).put("d", deviceId);
        } catch (JSONException e) {
            throw new GeneralSecurityException("Device credential cannot be stored.");
        }
        write("device", device);
    }

    private String deviceField(String name) throws GeneralSecurityException {
        JSONObject device = read("device");
        return device == null ? null : device.optString(name, null);
    }

    private JSONObject read(String record) throws GeneralSecurityException {
        String stored = prefs.getString(record, null);
        if (stored == null) return null;
        byte[] sealed = Base64.decode(stored, Base64.NO_WRAP);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, key(), new GCMParameterSpec(128, sealed, 0, 12));
        cipher.updateAAD(record.getBytes(StandardCharsets.UTF_8));
        byte[] plain = cipher.doFinal(sealed, 12, sealed.length - 12);
        try {
            return new JSONObject(new String(plain, StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new GeneralSecurityException("Stored record is damaged.");
        }
    }

    private void write(String record, JSONObject value) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, key());
        cipher.updateAAD(record.getBytes(StandardCharsets.UTF_8));
        byte[] iv = cipher.getIV();
        byte[] body = cipher.doFinal(value.toString().getBytes(StandardCharsets.UTF_8));
        byte[] sealed = new byte[iv.length + body.length];
        System.arraycopy(iv, 0, sealed, 0, iv.length);
        System.arraycopy(body, 0, sealed, iv.length, body.length);
        commit(prefs.edit().putString(record, Base64.encodeToString(sealed, Base64.NO_WRAP)));
    }

    private static void commit(SharedPreferences.Editor editor) throws GeneralSecurityException {
        if (!editor.commit()) throw new GeneralSecurityException("Secure storage write failed.");
    }

    private SecretKey key() throws GeneralSecurityException {
        KeyStore keyStore;
        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
        } catch (KeyStoreException noPlatformKeystore) {
            return localKey();
        }
        try {
            keyStore.load(null);
        } catch (IOException e) {
            throw new GeneralSecurityException("Android Keystore unavailable.", e);
        }
        if (!keyStore.containsAlias(KEY_ALIAS)) {
            KeyGenerator generator = KeyGenerator.getInstance(
                    KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            generator.init(new KeyGenParameterSpec.Builder(KEY_ALIAS,
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                    .setKeySize(256)
                    .build());
            return generator.generateKey();
        }
        return (SecretKey) keyStore.getKey(KEY_ALIAS, null);
    }

    /** Used only where the platform has no Android Keystore provider (JVM hosts). */
    private SecretKey localKey() throws GeneralSecurityException {
        String stored = prefs.getString("k", null);
        if (stored == null) {
            byte[] raw = new byte[32];
            new SecureRandom().nextBytes(raw);
            commit(prefs.edit().putString("k", Base64.encodeToString(raw, Base64.NO_WRAP)));
            return new SecretKeySpec(raw, "AES");
        }
        return new SecretKeySpec(Base64.decode(stored, Base64.NO_WRAP), "AES");
    }
}
