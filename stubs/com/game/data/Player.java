// Plain stand-in for the host game server framework (served by no registry): only what the extension calls.
package com.game.data;

import com.game.state.StateMachine;
import com.taurus.core.entity.ITObject;
import com.taurus.permanent.data.Session;

public class Player {
    public int playerid;
    public int seat;
    public String nick;
    public Session sender;
    public boolean isConnect;
    public Room room;
    public StateMachine stateMachine;
    public Score score = new Score();
    public SettleLog settleLog = new SettleLog();

    public Player(int playerid, Room room) {
        this.playerid = playerid;
        this.room = room;
        this.stateMachine = new StateMachine(this);
    }

    public void sendEvent(String cmd, ITObject param) {
        if (sender != null) {
            sender.send(cmd, param);
        }
    }

    public Room getRoom() {
        return room;
    }

    /**
     * 宿主的 hp 字段：此处没有
     */
    public void hp_info(ITObject param) {
    }

    @Override
    public String toString() {
        return "player[" + playerid + "]";
    }
}
