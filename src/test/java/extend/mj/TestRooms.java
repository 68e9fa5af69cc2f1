/*
 * Builds a four-seat room through EXMainServer.createRoom, using niao_type, niao 2 and maxRound as
 * config, and starts it. Helpers look up players by seat, send commands through server.handle, and
 * read results back. Each player's sender keeps its event strings, a command code followed by a
 * space and JSON, and each replay entry is a map with a cmd key. The server and the global session
 * manager are static and replaced on every start.
 */
package extend.mj;

import com.game.Global;
import com.game.SessionManager;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.taurus.core.entity.ITObject;
import com.taurus.core.entity.TObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A room of four made by EXMainServer and MainServer.createRoom, as the start makes it.
 */
final class TestRooms {
    static EXMainServer server;

    static EXRoom start(int niaoType, int maxRound) {
        // A new session manager per room keeps sessions registered by an earlier test from being
        // found.
        Global.sessionMgr = new SessionManager();
        server = new EXMainServer();
        ITObject config = TObject.newInstance();
        config.putInt("niao_type", niaoType);
        config.putInt("niao", 2);
        config.putInt("maxRound", maxRound);
        EXRoom room = (EXRoom) server.createRoom("1", config, 4);
        room.startGame();
        return room;
    }

    static EXPlayer player(EXRoom room, int seat) {
        return (EXPlayer) room.playerMapBySeat.get(seat);
    }

    static void send(EXRoom room, int seat, String cmd, String key, int value) throws Exception {
        ITObject params = TObject.newInstance();
        params.putInt(key, value);
        server.handle(player(room, seat), cmd, params);
    }

    static void clearEvents(EXRoom room) {
        for (int seat = 1; seat <= 4; seat++) {
            player(room, seat).sender.events.clear();
        }
    }

    /** The commands the seat has received, in order. */
    static List<String> cmds(EXRoom room, int seat) {
        List<String> cmds = new ArrayList<>();
        for (String event : player(room, seat).sender.events) {
            // Splits only at the first space, so a JSON payload that contains spaces stays whole.
            cmds.add(event.split(" ", 2)[0]);
        }
        return cmds;
    }

    /** The payload of the last event cmd the seat received. */
    static JsonObject event(EXRoom room, int seat, String cmd) {
        JsonObject payload = null;
        for (String event : player(room, seat).sender.events) {
            String[] parts = event.split(" ", 2);
            // Later matches overwrite earlier ones, so the last such event is returned, or null if
            // there is none.
            if (parts[0].equals(cmd)) {
                payload = JsonParser.parseString(parts[1]).getAsJsonObject();
            }
        }
        return payload;
    }

    /** The commands of the room's replay, in order. */
    static List<Object> replay(EXRoom room) {
        List<Object> cmds = new ArrayList<>();
        // Each replay command is read as a map and only its cmd value is kept.
        for (Object command : (List<?>) room.playBackData.cmdList) {
            cmds.add(((Map<?, ?>) command).get("cmd"));
        }
        return cmds;
    }
}
