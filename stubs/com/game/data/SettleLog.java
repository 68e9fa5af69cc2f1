// Plain stand-in for the host game server framework (served by no registry): only what the extension calls.
package com.game.data;

import com.taurus.core.entity.ITObject;
import com.taurus.core.entity.TObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 玩家整场的各项计数
 */
public class SettleLog extends LinkedHashMap<String, Integer> {

    public ITObject toTObject() {
        ITObject log = TObject.newInstance();
        for (Map.Entry<String, Integer> entry : entrySet()) {
            log.putInt(entry.getKey(), entry.getValue());
        }
        return log;
    }
}
