// Plain stand-in for the host game server framework (served by no registry): only what the extension calls.
package com.game.state;

import com.game.data.Player;
import com.taurus.core.entity.ITObject;

public class StateMachine {
    private final Player owner;
    private StateBase currentState;

    public StateMachine(Player owner) {
        this.owner = owner;
    }

    public void changeState(StateBase state) {
        if (currentState != null) {
            currentState.exit(owner);
        }
        currentState = state;
        state.enter(owner);
    }

    public void execute(String cmd, int gid, ITObject params) {
        if (currentState != null) {
            currentState.execute(owner, cmd, gid, params);
        }
    }
}
