/*
 * Waits for the acting player to discard. Entering sends the discard prompt, and only a discard
 * command naming a card the player holds is accepted; anything else is ignored and the state
 * stays. An accepted discard parks the player in the wait state, has the controller play the card,
 * and lets the room pass play on.
 */
package extend.mj.player.state;

import com.game.Global;
import com.game.data.Player;
import com.game.player.state.PlayerWaitState;
import com.game.state.StateBase;
import com.taurus.core.entity.ITObject;

import extend.mj.EXGameController;
import extend.mj.EXPlayer;

/**
 * 出牌状态：等待玩家打出手中的一张牌
 */
public class EXPlayerDiscardState extends StateBase {

    @Override
    public void enter(Player owner) {
        ((EXGameController) Global.gameCtr).discardTipEvent((EXPlayer) owner);
    }

    @Override
    public void execute(Player owner, String cmd, int gid, ITObject params) {
        if (!"discard".equals(cmd)) {
            return;
        }
        EXPlayer player = (EXPlayer) owner;
        int card = params.getInt("card");
        if (!player.cardInhand.contains(card)) {
            return;
        }
        // Done before outCard and afterDiscard, because those can give this same player a new
        // state, such as the next round's banker turn after an empty wall. Setting wait afterwards
        // would overwrite that state.
        owner.stateMachine.changeState(Global.getState(PlayerWaitState.class));
        ((EXGameController) Global.gameCtr).outCard(player, card);
        player.getRoom().afterDiscard(player);
    }
}
