/*
 * Turns a win-type map into the client array of type, value and score objects, in the map's
 * iteration order. opcard is added only when asked for, and a null map gives null instead of an
 * empty array.
 */
package extend.mj.uitl;

import com.taurus.core.entity.ITArray;
import com.taurus.core.entity.ITObject;
import com.taurus.core.entity.TArray;
import com.taurus.core.entity.TObject;

import extend.mj.WinCardType;

import java.util.Map;

public class CardUtil {

    /**
     * 胡牌类型转为客户端数据
     */
    public static ITArray toMPData_WinMap(Map<Integer, WinCardType> map) {
        return toMPData_WinMap(map, false);
    }

    /**
     * 胡牌类型转为客户端数据，opcard 为 true 时带上操作牌
     */
    public static ITArray toMPData_WinMap(Map<Integer, WinCardType> map, boolean opcard) {
        if (map == null) {
            return null;
        }
        ITArray list = new TArray();
        for (WinCardType wct : map.values()) {
            ITObject param = new TObject();
            param.putInt("type", wct.type);
            param.putInt("value", wct.value);
            param.putInt("score", wct.score);
            if (opcard) {
                // Stored as given, so an entry without opcard carries a null under that key.
                param.putTArray("opcard", wct.opcard);
            }
            list.addTObject(param);
        }
        return list;
    }
}
