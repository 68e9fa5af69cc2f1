/*
 * Holds one win pattern's type, value, score and optional opcard for CardUtil to serialize.
 */
package extend.mj;

import com.taurus.core.entity.ITArray;

/**
 * 胡牌类型
 */
public class WinCardType {
    public int type;
    public int value;
    public int score;
    public ITArray opcard;
}
