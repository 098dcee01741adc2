package com.u.securekeys;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Stand-in for the secret-keys runtime. It looks a name up in ProcessedMap by the SHA-256 hex of
 * the name and decodes nothing: a system property securekeys.NAME set on this machine takes the
 * place of the stored value, else the stored value is returned as it is.
 */
public final class SecureEnvironment {

    private SecureEnvironment() {
    }

    public static String getString(String name) {
        Object stored = ProcessedMap.retrieve().get(sha256Hex(name));
        if (stored == null) {
            return null;
        }
        String setting = System.getProperty("securekeys." + name);
        return setting != null ? setting : (String) stored;
    }

    private static String sha256Hex(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
