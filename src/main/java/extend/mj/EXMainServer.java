/*
 * Plugs this mahjong variant into MainServer: each factory override returns this package's
 * controller, room or player subclass. The casts to EXGameController, EXRoom and EXPlayer
 * elsewhere in the package assume objects were built through these overrides.
 */
package extend.mj;

import com.game.GameController;
import com.game.MainServer;
import com.game.data.Player;
import com.game.data.Room;
import com.taurus.core.entity.ITObject;

public class EXMainServer extends MainServer {

    @Override
    public GameController newController() {
        return new EXGameController();
    }

    @Override
    public Room newRoom(String roomid, ITObject config) {
        return new EXRoom(roomid, config);
    }

    @Override
    public Player newPlayer(int playerid, Room room) {
        return new EXPlayer(playerid, room);
    }
}
