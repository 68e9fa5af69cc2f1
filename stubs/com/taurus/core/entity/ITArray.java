// Plain stand-in for the host game server framework (served by no registry): only what the extension calls.
package com.taurus.core.entity;

public interface ITArray {

    void addInt(int value);

    void addTObject(ITObject value);

    int getInt(int index);

    int size();
}
