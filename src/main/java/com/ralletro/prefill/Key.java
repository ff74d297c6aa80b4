/*
 * Contract for cache keys: each key writes its identity into a MessageDigest to form its
 * disk-cache key, and overrides equals and hashCode so equal keys match. Strings are encoded with
 * the UTF-8 constant.
 */
package com.ralletro.prefill;

import java.nio.charset.Charset;
import java.security.MessageDigest;

public interface Key {
    String STRING_CHARSET_NAME = "UTF-8";

    Charset CHARSET = Charset.forName(STRING_CHARSET_NAME);

    void updateDiskCacheKey(MessageDigest messageDigest);

    boolean equals(Object other);

    int hashCode();
}
