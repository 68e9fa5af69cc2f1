/*
 * Holds one seat's per-round mahjong state on top of the framework Player: hand, drawn card,
 * discards, pending tips, win data and QS records. EXRoom.startGame calls clear on every player
 * before dealing. clear resets all of this state except win_count and total_score, so those carry
 * over between rounds.
 */
package extend.mj;

import com.game.data.Player;
import com.game.data.Room;

import extend.mj.tip.TipManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EXPlayer extends Player {
    public TipManager tipMgr = new TipManager();
    public List<Integer> cardInhand = new ArrayList<>();
    public int drawCard;
    /**
     * Set when a claimed tip is carried out, so the player's next turn goes straight to
     * discarding; EXRoom.turn resets it after one use.
     */
    public boolean skipDraw;
    public List<Integer> outcardList = new ArrayList<>();
    public boolean autoOutCard;
    public int winCard;
    /**
     * Null until a win is recorded; clear sets it back to null instead of emptying it.
     */
    public Map<Integer, WinCardType> winMap;
    public List<QSLog> qsList = new ArrayList<>();
    public List<Integer> llsCardRecord = new ArrayList<>();
    public int piaoNiao;
    public boolean tianting;
    public int winer;
    public int win_count;
    public boolean fengding;

    public EXPlayer(int playerid, Room room) {
        super(playerid, room);
    }

    @Override
    public EXRoom getRoom() {
        return (EXRoom) room;
    }

    /**
     * 每局开始时重置本局数据
     */
    public void clear() {
        tipMgr.tipMap.clear();
        cardInhand.clear();
        drawCard = 0;
        skipDraw = false;
        outcardList.clear();
        autoOutCard = false;
        winCard = 0;
        winMap = null;
        qsList.clear();
        llsCardRecord.clear();
        piaoNiao = 0;
        tianting = false;
        winer = 0;
        fengding = false;
        // Sets every existing round_log entry to zero in place and keeps the keys, because
        // EXRoom.pay reads and updates those keys.
        score.round_log.replaceAll((type, value) -> 0);
        score.round_score = 0;
    }
}
