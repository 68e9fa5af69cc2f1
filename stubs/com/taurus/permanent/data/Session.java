// Plain stand-in for the host game server framework (served by no registry): only what the extension calls.
package com.taurus.permanent.data;

import com.taurus.core.entity.ITObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个客户端连接：收到的事件记在 events 中并打印
 */
public class Session {
    public int id;
    public List<String> events = new ArrayList<>();

    public Session(int id) {
        this.id = id;
    }

    public void send(String cmd, ITObject param) {
        String event = cmd + " " + (param == null ? null : param.toJson());
        events.add(event);
        System.out.println("player " + id + " <- " + event);
    }
}
