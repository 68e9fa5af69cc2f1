/*
 * Holds a player's pending tips, keyed by id. EXRoom.afterDiscard stops at a seat whose map is not
 * empty, and the tip state clears the map once a choice is made. toMP lists the tips as tip_list
 * in insertion order, which LinkedHashMap keeps, and leaves out each tip's winMap.
 */
package extend.mj.tip;

import com.taurus.core.entity.ITArray;
import com.taurus.core.entity.ITObject;
import com.taurus.core.entity.TArray;
import com.taurus.core.entity.TObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 玩家当前的提示，由规则逻辑填入 tipMap
 */
public class TipManager {
    public Map<Integer, Tip> tipMap = new LinkedHashMap<>();

    public ITObject toMP() {
        ITArray tipList = new TArray();
        for (Tip tip : tipMap.values()) {
            ITObject param = new TObject();
            param.putInt("id", tip.id);
            param.putInt("card", tip.card);
            param.putInt("type", tip.type);
            param.putInt("group_type", tip.group_type);
            param.putTArray("opcard", tip.opcard);
            tipList.addTObject(param);
        }
        ITObject param = new TObject();
        param.putTArray("tip_list", tipList);
        return param;
    }
}
