// Plain stand-in for the host game server framework (served by no registry): only what the extension calls.
package com.game;

import com.game.data.Player;
import com.taurus.permanent.data.Session;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SessionManager {
    private final Map<Session, Player> players = new LinkedHashMap<>();

    public void addPlayer(Session session, Player player) {
        players.put(session, player);
    }

    public Player getPlayer(Session session) {
        return players.get(session);
    }

    public List<Player> getPlayerList() {
        return new ArrayList<>(players.values());
    }
}
