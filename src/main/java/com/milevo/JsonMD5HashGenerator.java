/*
 * Keeps MD5 hashes of generated JSON strings: a hex digest per key, plus one running digest over
 * every string in call order. The instance is a lazily created singleton shared by all callers, so
 * its state builds up until reset. toJsonString reports both as {"each_table": ..., "overall":
 * ...} in pretty-printed JSON.
 */
package com.milevo;

import com.google.common.collect.Maps;

import java.io.IOException;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;
import org.codehaus.jackson.map.ObjectMapper;

public class JsonMD5HashGenerator {
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private MessageDigest md_ = DigestUtils.getMd5Digest();
    /**
     * The tree map sorts keys ignoring case, so a key that differs from an earlier one only in
     * case replaces that entry.
     */
    private Map<String, String> innerMD5HashMap_ = Maps.newTreeMap(String.CASE_INSENSITIVE_ORDER);

    private JsonMD5HashGenerator() {}

    public static JsonMD5HashGenerator getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void reset() {
        innerMD5HashMap_ = Maps.newTreeMap(String.CASE_INSENSITIVE_ORDER);
        md_.reset();
    }

    public void putAndStoreMD5hash(String key, String jsonString) {
        // The running digest depends on call order, and getBytes uses the platform default
        // charset.
        md_.update(jsonString.getBytes());

        // A fresh digest gives this string its own hash, independent of the running one.
        MessageDigest md = DigestUtils.getMd5Digest();
        md.update(jsonString.getBytes());
        byte[] each_hash = md.digest();
        innerMD5HashMap_.put(key, Hex.encodeHexString(each_hash));
    }

    private Map<String, Object> generateMD5HashMap() {
        LinkedHashMap<String, Object> map = Maps.newLinkedHashMap();

        map.put("each_table", innerMD5HashMap_);

        try {
            // Digesting a clone leaves md_ untouched, so more strings can be added and the report
            // generated again.
            map.put("overall", Hex.encodeHexString(((MessageDigest) md_.clone()).digest()));
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }

        return map;
    }

    public String toJsonString() throws IOException {
        return MAPPER.writerWithDefaultPrettyPrinter().writeValueAsString(generateMD5HashMap());
    }

    private static class SingletonHolder {
        private static final JsonMD5HashGenerator INSTANCE = new JsonMD5HashGenerator();
    }
}
