/*
 * Lists the tiles revealed after a kong; getTObject wraps them as draw_list, which EXPlayBack
 * nests under info.
 */
package extend.mj;

import com.game.Util;
import com.taurus.core.entity.ITObject;
import com.taurus.core.entity.TObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 杠后开出的牌
 */
public class OpenKong {
    public List<Integer> drawList = new ArrayList<>();

    public ITObject getTObject() {
        ITObject param = new TObject();
        param.putTArray("draw_list", Util.toTArray(drawList));
        return param;
    }
}
