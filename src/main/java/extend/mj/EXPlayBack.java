/*
 * Records one round's replay. Each method packs one game event's fields into a TObject and appends
 * it through the inherited addCommand, under a command name and the acting seat. EXRoom.startGame
 * makes a new instance for every round, so a log never spans two rounds.
 */
package extend.mj;

import com.game.data.PlayBack;
import com.taurus.core.entity.ITArray;
import com.taurus.core.entity.ITObject;
import com.taurus.core.entity.TObject;

public class EXPlayBack extends PlayBack {

    /**
     * 摸牌
     */
    public void addGetCardCommand(int seat, int card, int left_count) {
        // left_count is the wall size after the draw, as EXRoom.turn passes it.
        ITObject data = new TObject();
        data.putInt("card", card);
        data.putInt("left_count", left_count);
        addCommand("GetCard", seat, data);
    }

    /**
     * 出牌
     */
    public void addOutCardCommand(int seat, int card) {
        ITObject data = new TObject();
        data.putInt("card", card);
        addCommand("OutCard", seat, data);
    }

    /**
     * 吃碰杠
     */
    public void addActionCommand(int seat, int type, int card, int from_seat, ITArray opcard, boolean opengang) {
        // opcard holds the hand tiles used by the claim; opengang is stored beside them unchanged.
        ITObject data = new TObject();
        data.putInt("type", type);
        data.putInt("card", card);
        data.putInt("from_seat", from_seat);
        data.putTArray("opcard", opcard);
        data.putBoolean("opengang", opengang);
        addCommand("Action", seat, data);
    }

    /**
     * 胡牌
     */
    public void addWinCardCommand(int seat, boolean zimo) {
        ITObject data = new TObject();
        data.putBoolean("zimo", zimo);
        addCommand("Win", seat, data);
    }

    /**
     * 鸟牌
     */
    public void addNiaoCommand(int seat, ITObject param) {
        // param is stored as given, so the caller decides the keys of the Niao entry.
        addCommand("Niao", seat, param);
    }

    /**
     * QS胡
     */
    public void addQSWinCardCommand(int seat, int type, ITArray winList) {
        // winList is the client-form list of QS win types, as CardUtil.toMPData_WinMap builds it.
        ITObject data = new TObject();
        data.putInt("type", type);
        data.putTArray("win_list", winList);
        addCommand("QSWin", seat, data);
    }

    /**
     * 摸杠
     */
    public void addOpenKongCommand(int seat, int left_count, OpenKong ok) {
        // ok must not be null, because its getTObject result is nested under info.
        ITObject data = new TObject();
        data.putInt("left_count", left_count);
        data.putTObject("info", ok.getTObject());
        addCommand("OpenKong", seat, data);
    }
}
