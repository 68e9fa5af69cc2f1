// Plain stand-in for the host game server framework (served by no registry): only what the extension calls.
package com.game.data;

import java.util.HashMap;
import java.util.Map;

public class Score {
    /** 1 胡, 2 QS, 3 鸟, 4 飘鸟 */
    public Map<Integer, Integer> round_log = new HashMap<>();
    public int round_score;
    public int total_score;

    public Score() {
        for (int i = 1; i <= 4; i++) {
            round_log.put(i, 0);
        }
    }
}
