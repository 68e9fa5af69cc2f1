// Plain stand-in for the host game server framework (served by no registry): only what the extension calls.
package com.game;

import com.game.data.Player;
import com.game.data.Room;
import com.taurus.core.entity.ITObject;
import com.taurus.core.entity.TObject;
import com.taurus.core.routes.ActionKey;
import com.taurus.permanent.data.Session;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;

/**
 * 扩展的启动类：建房、入座，把客户端请求交给控制器
 */
public abstract class MainServer {

    public MainServer() {
        Global.gameCtr = newController();
    }

    public abstract GameController newController();

    public abstract Room newRoom(String roomid, ITObject config);

    public abstract Player newPlayer(int playerid, Room room);

    /**
     * 建房并按座位 1..playerNum 入座
     */
    public Room createRoom(String roomid, ITObject config, int playerNum) {
        Room room = newRoom(roomid, config);
        for (int seat = 1; seat <= playerNum; seat++) {
            Player player = newPlayer(seat, room);
            player.seat = seat;
            player.nick = "player" + seat;
            player.sender = new Session(seat);
            player.isConnect = true;
            room.playerMapById.put(player.playerid, player);
            room.playerMapBySeat.put(seat, player);
            Global.sessionMgr.addPlayer(player.sender, player);
        }
        return room;
    }

    /**
     * 把请求交给 @ActionKey 为 cmd 的控制器方法
     */
    public void handle(Player player, String cmd, ITObject params) throws ReflectiveOperationException {
        for (Method method : Global.gameCtr.getClass().getMethods()) {
            ActionKey key = method.getAnnotation(ActionKey.class);
            if (key != null && key.value().equals(cmd)) {
                method.invoke(Global.gameCtr, player.sender, params, 0, player);
            }
        }
    }

    private static ITObject toParams(String[] pairs, int from) {
        ITObject params = TObject.newInstance();
        for (int i = from; i < pairs.length; i++) {
            String[] pair = pairs[i].split("=");
            params.putInt(pair[0], Integer.parseInt(pair[1]));
        }
        return params;
    }

    /**
     * args: 扩展类名, key=value 房间配置; 标准输入: "playerid cmd key=value ..." 或 "dismiss"
     */
    public static void main(String[] args) throws Exception {
        MainServer server = (MainServer) Class.forName(args[0]).getDeclaredConstructor().newInstance();
        Room room = server.createRoom("1", toParams(args, 1), 4);
        room.startGame();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            String[] words = line.trim().split("\\s+");
            if (words[0].equals("dismiss")) {
                room.dismiss();
            } else if (words.length >= 2) {
                server.handle(room.playerMapById.get(Integer.parseInt(words[0])), words[1], toParams(words, 2));
            }
        }
    }
}
