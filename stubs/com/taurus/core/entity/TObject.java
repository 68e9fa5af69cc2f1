// Plain stand-in for the host game server framework (served by no registry): only what the extension calls.
package com.taurus.core.entity;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.LinkedHashMap;

public class TObject extends LinkedHashMap<String, Object> implements ITObject {

    private static final Gson GSON = new GsonBuilder().serializeNulls().create();

    public static TObject newInstance() {
        return new TObject();
    }

    public int getInt(String key) {
        return ((Number) get(key)).intValue();
    }

    public void putInt(String key, int value) {
        put(key, value);
    }

    public void putLong(String key, long value) {
        put(key, value);
    }

    public void putBoolean(String key, boolean value) {
        put(key, value);
    }

    public void putTObject(String key, ITObject value) {
        put(key, value);
    }

    public void putTArray(String key, ITArray value) {
        put(key, value);
    }

    public String toJson() {
        return GSON.toJson(this);
    }
}
