// Plain stand-in for the host game server framework (served by no registry): only what the extension calls.
package com.game.data;

import com.taurus.core.entity.ITObject;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class Room {
    public String roomid;
    public ITObject config;
    public Map<Integer, Player> playerMapById = new LinkedHashMap<>();
    public Map<Integer, Player> playerMapBySeat = new LinkedHashMap<>();
    public int activeSeat;
    public int bankerSeat = 1;
    public int round;
    public PlayBack playBackData;
    public int xi_pai_score;
    public int an_chou_score;

    public Room(String roomid, ITObject config) {
        this.roomid = roomid;
        this.config = config;
    }

    /**
     * 发给除 playerid 外的所有玩家（0：所有玩家）
     */
    public void broadCastToClient(int playerid, String cmd, ITObject param) {
        for (Player player : playerMapById.values()) {
            if (player.playerid != playerid) {
                player.sendEvent(cmd, param);
            }
        }
    }

    public abstract void startGame();

    public abstract void dismiss();
}
