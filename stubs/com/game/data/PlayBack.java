// Plain stand-in for the host game server framework (served by no registry): only what the extension calls.
package com.game.data;

import com.taurus.core.entity.ITArray;
import com.taurus.core.entity.ITObject;
import com.taurus.core.entity.TArray;
import com.taurus.core.entity.TObject;

/**
 * 回放记录
 */
public class PlayBack {
    public ITArray cmdList = TArray.newInstance();

    public void addCommand(String cmd, int seat, ITObject data) {
        TObject command = TObject.newInstance();
        command.put("cmd", cmd);
        command.putInt("seat", seat);
        command.putTObject("data", data);
        cmdList.addTObject(command);
    }

    public void addResult(ITObject data) {
        addCommand("result", 0, data);
    }
}
