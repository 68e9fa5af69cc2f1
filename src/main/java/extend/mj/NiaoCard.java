/*
 * Pairs a drawn niao tile with the seat it landed on; toMP turns it into the card-and-seat object
 * sent to clients and nested in QSLog.
 */
package extend.mj;

import com.taurus.core.entity.ITObject;
import com.taurus.core.entity.TObject;

/**
 * 鸟牌：card 中的座位 seat
 */
public class NiaoCard {
    public int card;
    public int seat;

    public NiaoCard(int card, int seat) {
        this.card = card;
        this.seat = seat;
    }

    public ITObject toMP() {
        ITObject param = new TObject();
        param.putInt("card", card);
        param.putInt("seat", seat);
        return param;
    }
}
