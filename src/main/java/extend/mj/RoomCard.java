/*
 * Builds the wall from codes of the form suit * 100 + rank, three suits of ranks 1 to 9 with four
 * copies each, 108 tiles in all. It shuffles them once, then deals and draws from the end of the
 * list. After a four-seat deal of 14 + 13 + 13 + 13 tiles, 55 remain.
 */
package extend.mj;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 牌墙：三门 1-9 各四张，洗好后从尾部摸牌
 */
public class RoomCard {
    public List<Integer> cardList = new ArrayList<>();

    public RoomCard() {
        for (int suit = 1; suit <= 3; suit++) {
            for (int rank = 1; rank <= 9; rank++) {
                for (int i = 0; i < 4; i++) {
                    cardList.add(suit * 100 + rank);
                }
            }
        }
        Collections.shuffle(cardList);
    }

    /**
     * 发牌
     */
    public List<Integer> deal(EXPlayer player, int num) {
        // Takes num tiles in pop order, so the wall shrinks by num.
        List<Integer> list = new ArrayList<>();
        for (int i = 0; i < num; i++) {
            list.add(pop());
        }
        return list;
    }

    /**
     * 摸一张牌
     */
    public int pop() {
        // Removes the last element by index. An empty list throws IndexOutOfBoundsException, so
        // callers check getCount first, as turn does.
        return cardList.remove(cardList.size() - 1);
    }

    /**
     * 剩余牌数
     */
    public int getCount() {
        return cardList.size();
    }
}
