// Plain stand-in for the host game server framework (served by no registry): only what the extension calls.
package com.game;

import com.taurus.core.entity.ITArray;
import com.taurus.core.entity.TArray;

import java.util.List;

public class Util {

    /**
     * 从列表中移除至多 num 张 card
     */
    public static void removeCard(List<Integer> list, int card, int num) {
        for (int i = 0; i < num && list.remove(Integer.valueOf(card)); i++) {
        }
    }

    public static ITArray toTArray(List<Integer> list) {
        ITArray array = TArray.newInstance();
        for (int card : list) {
            array.addInt(card);
        }
        return array;
    }
}
