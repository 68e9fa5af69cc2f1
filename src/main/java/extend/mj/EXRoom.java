/*
 * Runs the round loop for one table. startGame resets the round fields, builds a new shuffled wall
 * and replay, clears every player, has the controller deal, then gives the banker a turn. turn
 * draws a tile (unless skipDraw is set) and puts the seat in the discard state. After a discard,
 * afterDiscard either moves the first seat holding tips into the tip state or turns to the next
 * seat. A draw from an empty wall ends the round, which starts the next round or, once maxRound is
 * reached, sends the totals.
 */
package extend.mj;

import com.game.Global;
import com.game.data.Player;
import com.game.data.Room;
import com.taurus.core.entity.ITObject;

import extend.mj.player.state.EXPlayerDiscardState;
import extend.mj.player.state.EXPlayerTipState;

import java.util.ArrayList;
import java.util.List;

public class EXRoom extends Room {
    public RoomCard card;
    public int currenDiscardSeat;
    public int activeCard;
    /**
     * Read by the tip state to find where a claim came from and whose next seat gets the turn;
     * startGame resets it to 0.
     */
    public int lastDiscardSeat;
    public List<NiaoCard> niao = new ArrayList<>();
    public boolean liuju;

    public EXRoom(String roomid, ITObject config) {
        super(roomid, config);
    }

    private EXGameController controller() {
        return (EXGameController) Global.gameCtr;
    }

    /**
     * 开局：洗牌、发牌，庄家先行动
     */
    @Override
    public void startGame() {
        // round is raised before dealing, so the first start makes it 1, and endRound compares the
        // round just finished with maxRound.
        round++;
        currenDiscardSeat = 0;
        activeCard = 0;
        lastDiscardSeat = 0;
        niao.clear();
        liuju = false;
        card = new RoomCard();
        playBackData = new EXPlayBack();
        for (Player player : playerMapById.values()) {
            ((EXPlayer) player).clear();
        }
        controller().dealCard(this);
        turn(bankerSeat);
    }

    /**
     * 解散
     */
    @Override
    public void dismiss() {
        controller().roomTotalResult(this, true);
    }

    /**
     * 下一个座位
     */
    public int nextSeat(int seat) {
        // Seats run from 1 to n and wrap around: with four seats, 4 % 4 + 1 = 1 and 2 % 4 + 1 = 3.
        return seat % playerMapBySeat.size() + 1;
    }

    /**
     * 轮到座位行动：摸牌（skipDraw 时不摸）后出牌；该摸牌时牌墙已空则流局
     */
    public void turn(int seat) {
        EXPlayer player = (EXPlayer) playerMapBySeat.get(seat);
        controller().changeActiveSeat(this, seat);
        // A claiming player already holds its tiles, so it gets no draw and no empty-wall check.
        // skipDraw is cleared here so that it covers only one turn.
        if (player.skipDraw) {
            player.skipDraw = false;
        } else if (card.getCount() == 0) {
            // The round ends only when a draw is due and the wall is empty; in that case the
            // discard state is never entered.
            liuju = true;
            endRound();
            return;
        } else {
            player.drawCard = card.pop();
            controller().getCard(player, card.getCount());
        }
        player.stateMachine.changeState(Global.getState(EXPlayerDiscardState.class));
    }

    /**
     * 出牌之后：按座位顺序第一个有提示的玩家进入提示状态，没有则轮到下家
     */
    public void afterDiscard(EXPlayer player) {
        // Walks the other seats in order, starting after the discarder and stopping before
        // reaching it again: with four seats and discarder 3 it checks 4, 1, 2. Only the first
        // seat whose tipMap is not empty is asked.
        for (int seat = nextSeat(player.seat); seat != player.seat; seat = nextSeat(seat)) {
            Player other = playerMapBySeat.get(seat);
            if (!((EXPlayer) other).tipMgr.tipMap.isEmpty()) {
                other.stateMachine.changeState(Global.getState(EXPlayerTipState.class));
                return;
            }
        }
        // With no tips pending, the seat after the discarder takes a normal turn.
        turn(nextSeat(player.seat));
    }

    /**
     * 一局结束：未到最后一局时发本局结果并开下一局
     */
    private void endRound() {
        // With maxRound 2, the second round's end sends the total result instead of dealing again.
        if (round >= config.getInt("maxRound")) {
            controller().roomTotalResult(this, false);
        } else {
            controller().roomResult(this);
            // startGame runs inside turn's call chain, and turn returns right after endRound.
            startGame();
        }
    }

    /**
     * from 付给 to 分数，记在 round_log 的 type 项
     */
    private void pay(Player from, Player to, int type, int score) {
        // Both players must already have a round_log entry for type, because the get result is
        // unboxed. Whatever from loses, to gains, so the sum of scores across players stays the
        // same.
        from.score.round_log.put(type, from.score.round_log.get(type) - score);
        from.score.round_score -= score;
        from.score.total_score -= score;
        to.score.round_log.put(type, to.score.round_log.get(type) + score);
        to.score.round_score += score;
        to.score.total_score += score;
    }

    /**
     * QS胡得分：其他每位玩家付 score
     */
    public void addQSScore(EXPlayer player, int score, int id, QSLog qs_log) {
        for (Player other : playerMapById.values()) {
            if (other != player) {
                // round_log type 2 holds the QS payments: with four players and score 8, each
                // other player loses 8 and the winner gains 24.
                pay(other, player, 2, score);
            }
        }
        qs_log.id = id;
        // score adds up the amount each other player paid, and niao_qsWin charges that amount
        // again for each niao hit.
        qs_log.score += score;
    }

    /**
     * QS胡抓鸟：从胡牌者数起，点数落在胡牌者时其他每位玩家再付一次，落在别人时该玩家再付一次
     */
    public void niao_qsWin(EXPlayer player, int id, QSLog qs_log) {
        // config niao sets how many tiles are popped, so the wall must still hold at least that
        // many.
        int num = config.getInt("niao");
        for (int i = 0; i < num; i++) {
            int niaoCard = card.pop();
            // Counts from the winner's seat by the tile's rank, card % 100. With the winner at
            // seat 2 and four seats, 101 gives (1 + 0) % 4 + 1 = 2 and 102 gives (1 + 1) % 4 + 1 =
            // 3.
            int seat = (player.seat - 1 + niaoCard % 100 - 1) % playerMapBySeat.size() + 1;
            qs_log.niaoList.add(new NiaoCard(niaoCard, seat));
            for (Player other : playerMapById.values()) {
                // A hit on the winner charges every other player; a hit on another seat charges
                // only that player. Each charge is qs_log.score, booked to round_log type 3: with
                // score 8, tile 101 then tile 102 cost seats 1 and 4 8 each and seat 3 16, so the
                // winner gains 32.
                if (other != player && (seat == player.seat || seat == other.seat)) {
                    pay(other, player, 3, qs_log.score);
                }
            }
        }
    }

    /**
     * 搬搬胡抓鸟：与QS胡相同
     */
    public void banban_qsWin(EXPlayer player, int id, QSLog qs_log) {
        niao_qsWin(player, id, qs_log);
    }
}
