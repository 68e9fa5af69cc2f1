/*
 * Records one QS win for its winner. EXRoom.addQSScore sets id and adds to score, niao_qsWin
 * appends the drawn niao tiles, and toMP serializes all four fields for the client.
 */
package extend.mj;

import com.taurus.core.entity.ITArray;
import com.taurus.core.entity.ITObject;
import com.taurus.core.entity.TArray;
import com.taurus.core.entity.TObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 一次QS胡的记录；score 为其他每位玩家所付
 */
public class QSLog {
    public int id;
    public ITArray winMap;
    public List<NiaoCard> niaoList = new ArrayList<>();
    /**
     * The amount each other player paid, not what the winner gained: 8 in the tests, while the
     * winner gains 24.
     */
    public int score;

    public ITObject toMP() {
        ITObject param = new TObject();
        param.putInt("id", id);
        param.putTArray("win_list", winMap);
        ITArray niao = new TArray();
        for (NiaoCard niaoCard : niaoList) {
            niao.addTObject(niaoCard.toMP());
        }
        param.putTArray("niao", niao);
        param.putInt("score", score);
        return param;
    }
}
