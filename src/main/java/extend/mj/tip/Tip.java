/*
 * One offered action: id keys it in TipManager.tipMap and is what the client sends back; opcard
 * lists the hand tiles it uses.
 */
package extend.mj.tip;

import com.taurus.core.entity.ITArray;

import extend.mj.WinCardType;

import java.util.Map;

/**
 * 吃碰杠胡提示：type 7 为QS
 */
public class Tip {
    public int id;
    public int card;
    public int type;
    public int group_type;
    public ITArray opcard;
    public Map<Integer, WinCardType> winMap;
}
