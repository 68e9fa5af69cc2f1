/*
 * Waits for a player with tips to answer a discard: id 0 passes, and any other id must be in the
 * player's tipMap. Either way the tips are cleared and the player is parked in wait. A pass turns
 * to the seat after the discarder. A chosen tip removes its opcard tiles from the hand, reports
 * the action, and gives this player a turn with no draw.
 */
package extend.mj.player.state;

import com.game.Global;
import com.game.Util;
import com.game.data.Player;
import com.game.player.state.PlayerWaitState;
import com.game.state.StateBase;
import com.taurus.core.entity.ITObject;

import extend.mj.EXGameController;
import extend.mj.EXPlayer;
import extend.mj.EXRoom;
import extend.mj.tip.Tip;

/**
 * 提示状态：等待玩家选择一个提示（id 0 为过）
 */
public class EXPlayerTipState extends StateBase {

    @Override
    public void enter(Player owner) {
        ((EXGameController) Global.gameCtr).tipEvent((EXPlayer) owner);
    }

    @Override
    public void execute(Player owner, String cmd, int gid, ITObject params) {
        if (!"action".equals(cmd)) {
            return;
        }
        EXPlayer player = (EXPlayer) owner;
        int id = params.getInt("id");
        Tip tip = player.tipMgr.tipMap.get(id);
        // An unknown nonzero id is ignored, and the tips and this state remain.
        if (id != 0 && tip == null) {
            return;
        }
        EXRoom room = player.getRoom();
        player.tipMgr.tipMap.clear();
        owner.stateMachine.changeState(Global.getState(PlayerWaitState.class));
        if (tip == null) {
            // A pass skips any later seats with tips, because afterDiscard asked only the first
            // one; the seat after the discarder then draws normally.
            room.turn(room.nextSeat(room.lastDiscardSeat));
            return;
        }
        if (tip.opcard != null) {
            for (int i = 0; i < tip.opcard.size(); i++) {
                // Removes one copy per opcard entry, so opcard 105, 105 takes two 105s from the
                // hand.
                Util.removeCard(player.cardInhand, tip.opcard.getInt(i), 1);
            }
        }
        ((EXGameController) Global.gameCtr).actionCard(player, tip.card, tip.group_type, room.lastDiscardSeat, tip.opcard, false);
        // Set after the action is reported and used up by turn, so this seat goes straight to
        // discarding.
        player.skipDraw = true;
        room.turn(player.seat);
    }
}
