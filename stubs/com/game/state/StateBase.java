// Plain stand-in for the host game server framework (served by no registry): only what the extension calls.
package com.game.state;

import com.game.data.Player;
import com.taurus.core.entity.ITObject;

public class StateBase {

    public void enter(Player owner) {
    }

    public void exit(Player owner) {
    }

    public void execute(Player owner, String cmd, int gid, ITObject params) {
    }
}
