// Plain stand-in for the host game server framework (served by no registry): only what the extension calls.
package com.taurus.core.entity;

public interface ITObject {

    int getInt(String key);

    void putInt(String key, int value);

    void putLong(String key, long value);

    void putBoolean(String key, boolean value);

    void putTObject(String key, ITObject value);

    void putTArray(String key, ITArray value);

    String toJson();
}
