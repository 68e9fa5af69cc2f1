// Plain stand-in for the host game server framework (served by no registry): only what the extension calls.
package com.taurus.core.entity;

import java.util.ArrayList;

public class TArray extends ArrayList<Object> implements ITArray {

    public static TArray newInstance() {
        return new TArray();
    }

    public void addInt(int value) {
        add(value);
    }

    public void addTObject(ITObject value) {
        add(value);
    }

    public int getInt(int index) {
        return ((Number) get(index)).intValue();
    }
}
