/*
 * Server-side message handlers for one game room of a draw-and-discard card game (the source
 * comments name draws, discards, chi/peng/gang calls and wins). Two routed entry points, keys 612
 * and 611, only hand client requests to the sending player's state machine. Every other public
 * method is called by game logic: it updates shared room or player state (active seat, hands,
 * discard records, scores), then sends a TObject message to one player or to the whole room, and
 * most also append a matching command to the room's EXPlayBack record. Many single-player sends
 * repeat one fallback: when the player has no sender, the session manager's player list is
 * searched for the same playerid, and that entry's sender is adopted before sending.
 * getRoomResultData builds the per-round report that both roomResult and roomTotalResult send on
 * key 817.
 */
package extend.mj;

import com.game.GameController;
import com.game.Global;
import com.game.Util;
import com.game.data.Player;
import com.game.player.state.PlayerWaitState;
import com.taurus.core.entity.ITArray;
import com.taurus.core.entity.ITObject;
import com.taurus.core.entity.TArray;
import com.taurus.core.entity.TObject;
import com.taurus.core.routes.ActionKey;
import com.taurus.permanent.data.Session;

import extend.mj.tip.Tip;
import extend.mj.tip.TipManager;
import extend.mj.uitl.CardUtil;

import java.util.Iterator;
import java.util.Map;

public class EXGameController extends GameController {

    /**
     * Routed handler for client key 612. Apart from debug logging, it only forwards the request to
     * the player's state machine as an "action" event. The state machine is responsible for
     * checking the chosen tip id.
     */
    @ActionKey("612")
    public void RouterAction(Session sender, ITObject params, int gid, final Player owner) {
        if (Global.loggerDebug) {
            // An id of 0 is logged as a pass. Any other id is looked up in the player's tip map
            // and logged only when present, so an unknown id adds no log line and throws nothing
            // here. The EXPlayer cast is done only on this debug path.
            int id = params.getInt("id");
            if (id == 0) {
                Global.logger.info(owner + " pass!");
            } else {
                TipManager tipMgr = ((EXPlayer) owner).tipMgr;
                if (tipMgr.tipMap.containsKey(id)) {
                    Tip tip = tipMgr.tipMap.get(id);
                    Global.logger.info(owner + " select_action type:" + tip.group_type + " card:" + tip.card);
                }
            }
        }


        // This runs whether or not debug logging is on, and for every id, including 0 and ids that
        // are not in the tip map.
        owner.stateMachine.execute("action", 0, params);
    }


    @ActionKey("611")
    public void RouterDisCard(Session sender, ITObject params, int gid, final Player owner) {
        // Routed handler for client key 611. It passes the raw params unchanged to the player's
        // state machine as a "discard" event, with no validation here.
        owner.stateMachine.execute("discard", 0, params);
    }

    /**************************************
     * Action
     **************************************/

    /**
     * 切换行动座位
     *
     * @param owner
     * @param activeSeat
     */
    public void changeActiveSeat(EXRoom owner, int activeSeat) {
        // The room's activeSeat is stored before the broadcast, so any later handler (getCard,
        // openKongEvent, the result builder) already reads the new seat. Every client then
        // receives the seat number on key 820.
        owner.activeSeat = activeSeat;
        ITObject param = new TObject();
        param.putInt("seat", activeSeat);
        // 通知所有玩家，标明轮到谁行动（座位号）
        owner.broadCastToClient(0, "820", param);
    }

    /**
     * 摸牌
     *
     * @param player
     * @param leftCount
     */
    public void getCard(EXPlayer player, int leftCount) {
        // This copy goes to the other seats and carries card 0 in place of the drawn card, so the
        // real card value travels only in param, which is sent to the drawer alone. Both copies
        // carry the same seat and left_count.
        ITObject otherParam = new TObject();
        otherParam.putInt("card", 0);
        otherParam.putInt("seat", player.room.activeSeat);
        otherParam.putInt("left_count", leftCount);

        ITObject param = new TObject();
        param.putInt("card", player.drawCard);
        param.putInt("seat", player.room.activeSeat);
        param.putInt("left_count", leftCount);
        
        // These diagnostics always print to standard output. They are not gated by
        // Global.loggerDebug, unlike the logger calls.
        System.out.println("getCard - Attempting to send GAME_EVT_DRAW to player: " + player.playerid + 
                          ", isConnect: " + player.isConnect + 
                          ", sender: " + player.sender);
        
        // Try to send event even if sender is null, with recovery attempt
        if (player.sender == null) {
            System.out.println("getCard - Cannot send event, sender is null for player: " + player.playerid);
            // Try to get sender from SessionManager
            for (Player p : Global.sessionMgr.getPlayerList()) {
                // A session-list entry matches only on the same playerid and a non-null sender.
                // The first match wins, and its sender replaces the missing one on this player
                // object.
                if (p != null && p.playerid == player.playerid && p.sender != null) {
                    System.out.println("getCard - Found matching session for player: " + player.playerid);
                    // Adopting the sender and setting isConnect to true means later sends to this
                    // player take the direct path instead of searching again.
                    player.sender = p.sender;
                    player.isConnect = true;
                    player.sendEvent("819", param);
                    System.out.println("getCard - Recovered and sent GAME_EVT_DRAW to player: " + player.playerid);
                    break;
                }
            }
        } else {
            // When a sender exists but isConnect is false, the flag is forced back to true before
            // sending. A player marked disconnected therefore still receives the card.
            if (!player.isConnect) {
                System.out.println("getCard - Restoring connection for player: " + player.playerid);
                player.isConnect = true;
            }
            player.sendEvent("819", param);
            System.out.println("getCard - Successfully sent GAME_EVT_DRAW to player: " + player.playerid);
        }

        // The drawn card enters the hand after the send attempt, even when no sender was found and
        // nothing was sent. The server-side hand therefore always grows by one per call; for
        // example, a 13-card hand becomes 14.
        player.cardInhand.add(player.drawCard);
        if (Global.loggerDebug) {
            String text = player + " drawcard[" + player.drawCard + "]";
            Global.logger.info(text);
        }
        // Unlike the other broadcasts in this class, which pass 0, this one passes the drawer's
        // playerid as the first argument, and it uses the masked otherParam. The playback command
        // records the real card and the active seat.
        player.room.broadCastToClient(player.playerid, "819", otherParam);
        ((EXPlayBack) player.getRoom().playBackData).addGetCardCommand(player.room.activeSeat, player.drawCard, leftCount);
    }

    /**
     * 出牌
     *
     * @param player
     * @param discard
     */
    public void outCard(EXPlayer player, int discard) {
        // The discard is broadcast and recorded for playback first. Then the room state is set:
        // activeCard holds the discarded card, lastDiscardSeat holds its seat, and
        // currenDiscardSeat is cleared to 0 until discardTipEvent sets it again for the next
        // discarder.
        ITObject param = new TObject();
        param.putInt("seat", player.seat);
        param.putInt("card", discard);
        player.room.broadCastToClient(0, "812", param);
        EXRoom room = player.getRoom();
        ((EXPlayBack) room.playBackData).addOutCardCommand(player.seat, discard);
        room.activeCard = discard;
        room.lastDiscardSeat = player.seat;
        room.currenDiscardSeat = 0;
        // The discard is appended to the player's own discard history. Then one copy (count 1) is
        // removed from the hand, so a hand holding two of that card keeps one.
        player.outcardList.add(discard);
        Util.removeCard(player.cardInhand, discard, 1);
        if (Global.loggerDebug) {
            String text = player + " outcard[" + discard + "]";
            Global.logger.info(text);
        }
    }

    /**
     * 操作手牌（杠，碰，吃）
     *
     * @param player
     * @param card
     * @param type
     * @param from_seat
     * @param opcardArray
     * @param opengang
     */
    public void actionCard(EXPlayer player, int card, int type, int from_seat, ITArray opcardArray, boolean opengang) {
        // Only announces and records a chi/peng/gang call. Hands, discard lists and the active
        // seat are not changed here, so the caller must update them itself.
        ITObject paramBroadCast = new TObject();
        paramBroadCast.putInt("playerid", player.playerid);
        paramBroadCast.putInt("card", card);
        paramBroadCast.putInt("type", type);
        paramBroadCast.putInt("from_seat", from_seat);
        // The opcard array is added only when one is given. opengang is always present, so clients
        // can rely on that key but not on opcard.
        if (opcardArray != null) {
            paramBroadCast.putTArray("opcard", opcardArray);
        }
        paramBroadCast.putBoolean("opengang", opengang);

        EXRoom room = player.getRoom();
        if (Global.loggerDebug) {
            String text = String.format("%s from_seat:%d card:%d type:%d opengang:%b", player, from_seat, card, type, opengang);
            Global.logger.info(text);
        }
        room.broadCastToClient(0, "815", paramBroadCast);
        ((EXPlayBack) room.playBackData).addActionCommand(player.seat, type, card, from_seat, opcardArray, opengang);
    }

    /**
     * 发牌
     *
     * @param owner
     */
    public void dealCard(EXRoom owner) {
        // The first pass deals every hand before any message is sent. This way left_count in the
        // second pass reflects the deck after all hands are removed. For example, with four seats,
        // 14 + 13 + 13 + 13 = 53 cards are gone before any player is told the count.
        for (Map.Entry<Integer, Player> entry : owner.playerMapById.entrySet()) {
            EXPlayer player = (EXPlayer) entry.getValue();
            // The banker's seat receives 14 cards and every other seat 13. The banker therefore
            // starts with a full hand instead of drawing.
            player.cardInhand = owner.card.deal(player, owner.bankerSeat == player.seat ? 14 : 13);
            if (owner.bankerSeat == player.seat) {
                // The banker's last dealt card becomes drawCard, and skipDraw is set. For example,
                // with a 14-card hand, drawCard is the element at index 13.
                player.drawCard = player.cardInhand.get(player.cardInhand.size() - 1);
                player.skipDraw = true;
            }
            if (Global.loggerDebug) {
                String text = player + " cardlist:" + player.cardInhand;
                Global.logger.info(text);
            }
        }

        // The second pass sends each player only their own hand, along with the banker seat, the
        // remaining deck count and the round number.
        for (Map.Entry<Integer, Player> entry : owner.playerMapById.entrySet()) {
            EXPlayer player = (EXPlayer) entry.getValue();
            ITObject param = new TObject();
            ITArray card_list = Util.toTArray(player.cardInhand);
            param.putTArray("card_list", card_list);
            param.putInt("bank_seat", player.room.bankerSeat);
            param.putInt("left_count", owner.card.getCount());
            param.putInt("round", owner.round);
            
            System.out.println("dealCard - Attempting to send GAME_EVT_PLAYER_DEAL to player: " + player.playerid + 
                              ", isConnect: " + player.isConnect + 
                              ", sender: " + player.sender);
            
            // Try to send event even if sender is null, with recovery attempt
            if (player.sender == null) {
                System.out.println("dealCard - Cannot send event, sender is null for player: " + player.playerid);
                // Try to get sender from SessionManager
                for (Player p : Global.sessionMgr.getPlayerList()) {
                    if (p != null && p.playerid == player.playerid && p.sender != null) {
                        System.out.println("dealCard - Found matching session for player: " + player.playerid);
                        player.sender = p.sender;
                        player.isConnect = true;
                        player.sendEvent("811", param);
                        System.out.println("dealCard - Recovered and sent GAME_EVT_PLAYER_DEAL to player: " + player.playerid);
                        // The loop uses break rather than return, so the deal continues for the
                        // remaining players and this player's state change below still runs, even
                        // after a recovery.
                        break;
                    }
                }
            } else {
                if (!player.isConnect) {
                    System.out.println("dealCard - Restoring connection for player: " + player.playerid);
                    player.isConnect = true;
                }
                player.sendEvent("811", param);
                System.out.println("dealCard - Successfully sent GAME_EVT_PLAYER_DEAL to player: " + player.playerid);
            }

            // Every dealt player is moved to PlayerWaitState, including a player whose deal
            // message could not be sent because no sender was found.
            player.stateMachine.changeState(Global.getState(PlayerWaitState.class));
        }
    }

    /**
     * 吃碰杠胡提示事件
     *
     * @param player
     */
    public void tipEvent(EXPlayer player) {
        // The tip payload comes straight from the player's TipManager. It is logged as JSON on
        // every call, with no Global.loggerDebug check, and then sent to this player alone on key
        // 814.
        ITObject param = player.tipMgr.toMP();
        Global.logger.info(param.toJson());
        
        System.out.println("tipEvent - Attempting to send GAME_EVT_FZTIPS to player: " + player.playerid + 
                          ", isConnect: " + player.isConnect + 
                          ", sender: " + player.sender);
        
        // Try to send event even if sender is null, with recovery attempt
        if (player.sender == null) {
            System.out.println("tipEvent - Cannot send event, sender is null for player: " + player.playerid);
            // Try to get sender from SessionManager
            for (Player p : Global.sessionMgr.getPlayerList()) {
                if (p != null && p.playerid == player.playerid && p.sender != null) {
                    System.out.println("tipEvent - Found matching session for player: " + player.playerid);
                    player.sender = p.sender;
                    player.isConnect = true;
                    player.sendEvent("814", param);
                    System.out.println("tipEvent - Recovered and sent GAME_EVT_FZTIPS to player: " + player.playerid);
                    // Returning here ends the method after a recovered send. When no session entry
                    // matches, the loop simply ends and nothing is sent.
                    return;
                }
            }
        } else {
            if (!player.isConnect) {
                System.out.println("tipEvent - Restoring connection for player: " + player.playerid);
                player.isConnect = true;
            }
            player.sendEvent("814", param);
            System.out.println("tipEvent - Successfully sent GAME_EVT_FZTIPS to player: " + player.playerid);
        }
    }

    /**
     * 出牌提示事件
     *
     * @param player
     */
    public void discardTipEvent(EXPlayer player) {
        // currenDiscardSeat is set to this seat before the send is attempted, so the room records
        // whose discard is awaited even when the message cannot be delivered.
        player.getRoom().currenDiscardSeat = player.seat;
        ITObject param = new TObject();
        // The auto flag tells the client whether the player is set to discard automatically.
        param.putBoolean("auto", player.autoOutCard);
        
        System.out.println("discardTipEvent - PlayerNick: " + (player.nick != null ? player.nick : "NULL") + 
                          ", PlayerId: " + player.playerid + ", Seat: " + player.seat + 
                          ", isConnect: " + player.isConnect + 
                          ", SenderNotNull: " + (player.sender != null));
        
        // This method checks for a non-null sender first and the recovery search second, the
        // reverse of the other tip methods. The outcome for each case is the same.
        if (player.sender != null) {
            // Always ensure isConnect is true when sender is valid
            if (!player.isConnect) {
                System.out.println("discardTipEvent - Restoring connection for player: " + player.playerid);
                player.isConnect = true;
            }
            System.out.println("discardTipEvent - About to send event to player: " + player.playerid + ", nick: " + (player.nick != null ? player.nick : "NULL"));
            player.sendEvent("813", param);
            System.out.println("discardTipEvent - Successfully sent event to player: " + player.playerid);
        } else {
            System.out.println("discardTipEvent - Cannot send event, sender is null for player: " + player.playerid);
            
            // Try to recover connection by checking SessionManager
            System.out.println("discardTipEvent - Checking SessionManager for player: " + player.playerid);
            // Recovery looks through every player known to the session manager for the same
            // playerid with a live sender. When none is found, no prompt is sent and no error is
            // raised.
            for (Player p : Global.sessionMgr.getPlayerList()) {
                if (p != null && p.playerid == player.playerid && p.sender != null) {
                    System.out.println("discardTipEvent - Found matching session for player: " + player.playerid);
                    player.sender = p.sender;
                    player.isConnect = true;
                    player.sendEvent("813", param);
                    System.out.println("discardTipEvent - Recovered and sent event to player: " + player.playerid);
                    return;
                }
            }
        }
    }

    /**
     * 胡牌事件
     *
     * @param player
     * @param from_seat
     */
    public void winEvent(EXPlayer player, int from_seat) {
        // The whole current hand is sent to every seat, together with the winning card, the
        // winning seat and the seat the win came from. The playback command records only the seat,
        // with false as its flag.
        ITArray cardArray = TArray.newInstance();
        for (int card : player.cardInhand) {
            cardArray.addInt(card);
        }
        ITObject param = new TObject();
        param.putTArray("card", cardArray);
        param.putInt("seat", player.seat);
        param.putInt("from_seat", from_seat);
        param.putInt("win_card", player.winCard);
        ITArray winArray = CardUtil.toMPData_WinMap(player.winMap);
        // win_list is added only when CardUtil returns a non-null array for the player's winMap.
        if (winArray != null) {
            param.putTArray("win_list", winArray);
        }

        EXRoom room = player.getRoom();
        room.broadCastToClient(0, "816", param);
        ((EXPlayBack) room.playBackData).addWinCardCommand(player.seat, false);
    }

    /**
     * 尝试恢复玩家连接
     * @param player 需要恢复连接的玩家
     */
    private void tryRecoverConnection(EXPlayer player) {
        // Acts only when the player already has a sender. With a null sender it returns at once,
        // changing nothing.
        if (player.sender == null) {
            System.out.println("tryRecoverConnection - Player sender is null, cannot recover connection for PlayerId: " + player.playerid);
            return;
        }
        
        // 从SessionManager获取session
        Player sessionPlayer = Global.sessionMgr.getPlayer(player.sender);
        // When the session manager does not know this sender, the first session-list entry with
        // the same playerid and a live sender replaces it. The method returns without touching
        // isConnect when no entry matches.
        if (sessionPlayer == null) {
            System.out.println("tryRecoverConnection - No session found in SessionManager for PlayerId: " + player.playerid);
            
            // 尝试从全局session列表中查找玩家
            for (Player p : Global.sessionMgr.getPlayerList()) {
                if (p != null && p.playerid == player.playerid && p.sender != null) {
                    System.out.println("tryRecoverConnection - Found player in global session list, restoring connection");
                    player.sender = p.sender;
                    player.isConnect = true;
                    break;
                }
            }
            return;
        }
        
        // 如果isConnect状态不正确，尝试恢复
        if (!player.isConnect) {
            // When the sender is known to the session manager, only the isConnect flag is
            // corrected to true.
            player.isConnect = true;
            System.out.println("tryRecoverConnection - Restored connection status for PlayerId: " + player.playerid);
        }
    }
    
    /**
     * 安全地发送事件到玩家，处理sender为null的情况
     * @param player 目标玩家
     * @param cmd 事件命令
     * @param param 事件参数
     */
    private void safeSendEvent(EXPlayer player, String cmd, ITObject param) {
        // Sends directly only when a sender exists and isConnect is true. Otherwise it runs
        // tryRecoverConnection and tries once more, and it drops the event silently if that second
        // check still fails.
        System.out.println("safeSendEvent - Attempting to send event to player: " + player.playerid + ", cmd: " + cmd + ", isConnect: " + player.isConnect + ", sender: " + player.sender);
        // 如果sender有效且isConnect为true，直接发送事件
        if (player.sender != null && player.isConnect) {
            player.sendEvent(cmd, param);
            System.out.println("safeSendEvent - Successfully sent event to player: " + player.playerid);
        } else {
            System.out.println("safeSendEvent - Failed to send event, Player: " + player.playerid + ", isConnect: " + player.isConnect + ", Sender: " + player.sender);
            
            // 尝试恢复连接
            tryRecoverConnection(player);
            
            // 如果恢复后sender有效且isConnect为true，再次尝试发送
            if (player.sender != null && player.isConnect) {
                player.sendEvent(cmd, param);
                System.out.println("safeSendEvent - Successfully sent event after recovery to player: " + player.playerid);
            }
        }
    }
    
    /**
     * 广播鸟牌
     *
     * @param player
     * @param drawCardSeat  抓鸟牌起始座位
     */
    public void sendNiaoEvt(EXPlayer player, int drawCardSeat) {
        // Every entry of room.niao is serialised, in list order, and broadcast on key 821. The
        // same param object is stored in playback under the caller's seat.
        EXRoom room = player.getRoom();
        ITObject param = new TObject();
        ITArray arr = new TArray();
        for (int i = 0; i < room.niao.size(); i++) {
            arr.addTObject(room.niao.get(i).toMP());
        }
        param.putTArray("niao", arr);
        // start_seat is the seat from which drawing begins, as the parameter comment says.
        param.putInt("start_seat", drawCardSeat);
        room.broadCastToClient(0, "821", param);
        ((EXPlayBack) room.playBackData).addNiaoCommand(player.seat, param);
    }

    /**
     * QS胡提示事件
     *
     * @param player
     */
    public void qsTipEvent(EXPlayer player) {
        // The whole tip set is sent, but the win types come only from whichever tip entry the tip
        // map's iterator yields first. Later tips' winMaps are not included.
        ITObject param = player.tipMgr.toMP();
        ITArray types = null;
        Iterator<Map.Entry<Integer, Tip>> iter = player.tipMgr.tipMap.entrySet().iterator();
        // With an empty tip map, types stays null and is still put under "types".
        if (iter.hasNext()) {
            Map.Entry<Integer, Tip> entry = iter.next();
            Map<Integer, WinCardType> winCardTypeMap = entry.getValue().winMap;
            types = CardUtil.toMPData_WinMap(winCardTypeMap);
        }
        param.putTArray("types", types);
        
        System.out.println("qsTipEvent - Attempting to send GAME_EVT_QSTIP to player: " + player.playerid + 
                          ", isConnect: " + player.isConnect + 
                          ", sender: " + player.sender);
        
        // Try to send event even if sender is null, with recovery attempt
        if (player.sender == null) {
            System.out.println("qsTipEvent - Cannot send event, sender is null for player: " + player.playerid);
            // Try to get sender from SessionManager
            for (Player p : Global.sessionMgr.getPlayerList()) {
                if (p != null && p.playerid == player.playerid && p.sender != null) {
                    System.out.println("qsTipEvent - Found matching session for player: " + player.playerid);
                    player.sender = p.sender;
                    player.isConnect = true;
                    player.sendEvent("822", param);
                    System.out.println("qsTipEvent - Recovered and sent GAME_EVT_QSTIP to player: " + player.playerid);
                    return;
                }
            }
        } else {
            if (!player.isConnect) {
                System.out.println("qsTipEvent - Restoring connection for player: " + player.playerid);
                player.isConnect = true;
            }
            player.sendEvent("822", param);
            System.out.println("qsTipEvent - Successfully sent GAME_EVT_QSTIP to player: " + player.playerid);
        }
    }

    /**
     * 飘鸟提示事件
     *
     * @param player
     */
    public void piaoNiaoTipEvent(EXPlayer player) {
        // The prompt on key 833 carries no payload (null). It uses the same sender-recovery steps
        // as the other single-player prompts.
        System.out.println("piaoNiaoTipEvent - Attempting to send GAME_EVT_PIAONIAO_TIP to player: " + player.playerid + 
                          ", isConnect: " + player.isConnect + 
                          ", sender: " + player.sender);
        
        // Try to send event even if sender is null, with recovery attempt
        if (player.sender == null) {
            System.out.println("piaoNiaoTipEvent - Cannot send event, sender is null for player: " + player.playerid);
            // Try to get sender from SessionManager
            for (Player p : Global.sessionMgr.getPlayerList()) {
                if (p != null && p.playerid == player.playerid && p.sender != null) {
                    System.out.println("piaoNiaoTipEvent - Found matching session for player: " + player.playerid);
                    player.sender = p.sender;
                    player.isConnect = true;
                    player.sendEvent("833", null);
                    System.out.println("piaoNiaoTipEvent - Recovered and sent GAME_EVT_PIAONIAO_TIP to player: " + player.playerid);
                    return;
                }
            }
        } else {
            if (!player.isConnect) {
                System.out.println("piaoNiaoTipEvent - Restoring connection for player: " + player.playerid);
                player.isConnect = true;
            }
            player.sendEvent("833", null);
            System.out.println("piaoNiaoTipEvent - Successfully sent GAME_EVT_PIAONIAO_TIP to player: " + player.playerid);
        }
    }

    /**
     * 飘鸟事件
     *
     * @param player
     */
    public void piaoNiaoEvent(EXPlayer player) {
        // Broadcasts the seat and its piaoNiao value to every client. No playback command is
        // recorded for it.
        ITObject param = new TObject();
        param.putInt("seat", player.seat);
        param.putInt("num", player.piaoNiao);
        player.room.broadCastToClient(0, "834", param);
    }

    /**
     * 听牌事件提示
     *
     * @param player
     */
    public void tingTipEvent(EXPlayer player) {
        // The prompt on key 835 carries no payload, like the piaoNiao and haidi prompts.
        System.out.println("tingTipEvent - Attempting to send GAME_EVT_TING_TIP to player: " + player.playerid + 
                          ", isConnect: " + player.isConnect + 
                          ", sender: " + player.sender);
        
        // Try to send event even if sender is null, with recovery attempt
        if (player.sender == null) {
            System.out.println("tingTipEvent - Cannot send event, sender is null for player: " + player.playerid);
            // Try to get sender from SessionManager
            for (Player p : Global.sessionMgr.getPlayerList()) {
                if (p != null && p.playerid == player.playerid && p.sender != null) {
                    System.out.println("tingTipEvent - Found matching session for player: " + player.playerid);
                    player.sender = p.sender;
                    player.isConnect = true;
                    player.sendEvent("835", null);
                    System.out.println("tingTipEvent - Recovered and sent GAME_EVT_TING_TIP to player: " + player.playerid);
                    return;
                }
            }
        } else {
            if (!player.isConnect) {
                System.out.println("tingTipEvent - Restoring connection for player: " + player.playerid);
                player.isConnect = true;
            }
            player.sendEvent("835", null);
            System.out.println("tingTipEvent - Successfully sent GAME_EVT_TING_TIP to player: " + player.playerid);
        }
    }

    /**
     * 听牌通知事件
     *
     * @param player
     */
    public void tingEvent(EXPlayer player) {
        // Nothing is broadcast unless the player's tianting flag is set. Calling this for any
        // other player does nothing.
        if (!player.tianting) {
            return;
        }

        ITObject param = new TObject();
        param.putInt("seat", player.seat);

        player.room.broadCastToClient(0, "836", param);
    }

    /**
     * QS胡事件
     *
     * @param player
     * @param tip
     */
    public void qsWinEvent(EXPlayer player, Tip tip) {
        // Handles a win declared from a tip other than the final hand (the log labels it QS when
        // tip.type is 7, TZ otherwise). It builds a QSLog, scores it, may draw niao, then
        // broadcasts on key 823 and records playback.
        ITObject param = new TObject();
        ITArray winList = CardUtil.toMPData_WinMap(tip.winMap, true);
        param.putTArray("data", winList);
        param.putInt("type", tip.group_type);
        param.putInt("seat", player.seat);
        if (Global.loggerDebug) {
            String text = player + (tip.type == 7 ? " QS" : " TZ") + "Win type " + tip.winMap;
            Global.logger.info(text);
        }

        EXRoom room = player.getRoom();
        // The id is taken before the log is appended, so ids count up from 1. For example, a
        // player's third such win gets id 3, matching its position in qsList.
        int id = player.qsList.size() + 1;
        QSLog qs_log = new QSLog();
        qs_log.winMap = winList;
        player.qsList.add(qs_log);

        for (Map.Entry<Integer, WinCardType> entry : tip.winMap.entrySet()) {
            WinCardType wct = entry.getValue();
            // addQSScore runs once per unit of wct.value. For example, a type with value 2 and
            // score 3 calls it twice with 3. A value of 0 or less adds nothing.
            for (int i = 0; i < wct.value; i++) {
                room.addQSScore(player, wct.score, id, qs_log);
            }

            // For type 21 only, every opcard entry is copied into the player's llsCardRecord.
            if (wct.type == 21) {
                for (int i = 0; i < wct.opcard.size(); i++) {
                    player.llsCardRecord.add(wct.opcard.getInt(i));
                }
            }
        }

        int niao_type = room.config.getInt("niao_type");

        // Only with config niao_type 2 does room.niao_qsWin run. It must run before the loop
        // below, which serialises qs_log.niaoList into the broadcast. Under other niao_type
        // values, the message has no "niao" key.
        if (niao_type == 2) {
            room.niao_qsWin(player, id, qs_log);
            ITArray arr = new TArray();
            for (int i = 0; i < qs_log.niaoList.size(); i++) {
                arr.addTObject(qs_log.niaoList.get(i).toMP());
            }
            param.putTArray("niao", arr);
        }

        // The broadcast and the playback command both use the same winList that was stored in
        // qs_log.
        room.broadCastToClient(0, "823", param);
        ((EXPlayBack) room.playBackData).addQSWinCardCommand(player.seat, tip.group_type, winList);
    }

    /**
     * 判断是否大胡
     */
    public boolean isDaHu(int type) {
        // Returns true for types 1 through 10 and 12 through 14. Type 11 and every other value
        // return false.
        switch (type) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 12:
            case 13:
            case 14:
                return true;
        }

        return false;
    }

    /**
     * 获取大胡数量
     *
     * @param winMap
     * @return
     */
    public int getDaHuNum(Map<Integer, WinCardType> winMap) {
        // Sums wct.value over the winMap entries whose type passes isDaHu. For example, type 1
        // with value 2 plus type 11 with value 1 gives 2, because 11 is not counted. The inner
        // loop adds nothing for a value of 0 or less.
        int num = 0;
        for (Map.Entry<Integer, WinCardType> entry : winMap.entrySet()) {
            WinCardType wct = entry.getValue();
            if (isDaHu(wct.type)) {
                for (int i = 0; i < wct.value; i++) {
                    num++;
                }
            }
        }

        return num;
    }

    /**
     * 搬搬胡
     *
     * @param player
     * @param tip
     */
    public void banbanWinEvent(EXPlayer player, Tip tip) {
        // Follows the same scoring and logging path as qsWinEvent, with two differences: with
        // niao_type 2 it calls room.banban_qsWin, and the broadcast never includes a "niao" array.
        ITObject param = new TObject();
        ITArray winList = CardUtil.toMPData_WinMap(tip.winMap, true);
        param.putTArray("data", winList);
        param.putInt("type", tip.group_type);
        param.putInt("seat", player.seat);
        if (Global.loggerDebug) {
            String text = player + (tip.type == 7 ? " QS" : " TZ") + "Win type " + tip.winMap;
            Global.logger.info(text);
        }

        EXRoom room = player.getRoom();
        int id = player.qsList.size() + 1;
        QSLog qs_log = new QSLog();
        qs_log.winMap = winList;
        player.qsList.add(qs_log);

        for (Map.Entry<Integer, WinCardType> entry : tip.winMap.entrySet()) {
            WinCardType wct = entry.getValue();
            for (int i = 0; i < wct.value; i++) {
                room.addQSScore(player, wct.score, id, qs_log);
            }

            if (wct.type == 21) {
                for (int i = 0; i < wct.opcard.size(); i++) {
                    player.llsCardRecord.add(wct.opcard.getInt(i));
                }
            }
        }

        int niao_type = room.config.getInt("niao_type");

        // Any niao results from banban_qsWin are kept in qs_log, which the round result later
        // sends through qsList.
        if (niao_type == 2) {
            room.banban_qsWin(player, id, qs_log);
        }

        room.broadCastToClient(0, "823", param);
        ((EXPlayBack) room.playBackData).addQSWinCardCommand(player.seat, tip.group_type, winList);
    }

    /**
     * 摸杠事件
     *
     * @param player
     * @param cardnum
     * @param ok
     */
    public void openKongEvent(EXPlayer player, int cardnum, OpenKong ok) {
        // Broadcasts a gang draw on key 824. The draw info comes from the OpenKong object,
        // together with the remaining card count.
        ITObject param = new TObject();
        param.putTObject("info", ok.getTObject());
        // The seat sent and recorded is the room's activeSeat, not player.seat, so activeSeat must
        // already point at the drawing player.
        param.putInt("seat", player.room.activeSeat);
        param.putInt("left_count", cardnum);
        if (Global.loggerDebug) {
            String text = player + " openkong " + ok.drawList;
            Global.logger.info(text);
        }
        player.room.broadCastToClient(0, "824", param);
        ((EXPlayBack) player.getRoom().playBackData).addOpenKongCommand(player.room.activeSeat, cardnum, ok);
    }

    /**
     * 海底选择事件
     *
     * @param player
     */
    public void haidiTipEvent(EXPlayer player) {
        // Sends a payload-less prompt on key 825 to this player only, using the same null-sender
        // recovery as the other prompts.
        System.out.println("haidiTipEvent - Attempting to send GAME_EVT_HAIDITIP to player: " + player.playerid + 
                          ", isConnect: " + player.isConnect + 
                          ", sender: " + player.sender);
        
        // Try to send event even if sender is null, with recovery attempt
        if (player.sender == null) {
            System.out.println("haidiTipEvent - Cannot send event, sender is null for player: " + player.playerid);
            // Try to get sender from SessionManager
            for (Player p : Global.sessionMgr.getPlayerList()) {
                if (p != null && p.playerid == player.playerid && p.sender != null) {
                    System.out.println("haidiTipEvent - Found matching session for player: " + player.playerid);
                    player.sender = p.sender;
                    player.isConnect = true;
                    player.sendEvent("825", null);
                    System.out.println("haidiTipEvent - Recovered and sent GAME_EVT_HAIDITIP to player: " + player.playerid);
                    return;
                }
            }
        } else {
            if (!player.isConnect) {
                System.out.println("haidiTipEvent - Restoring connection for player: " + player.playerid);
                player.isConnect = true;
            }
            player.sendEvent("825", null);
            System.out.println("haidiTipEvent - Successfully sent GAME_EVT_HAIDITIP to player: " + player.playerid);
        }
    }

    /**
     * Builds the end-of-round report shared by roomResult and roomTotalResult. It reads each
     * player's round_log by fixed index: 1 is the hu score, 2 the QS score, 3 the niao score and 4
     * the piaoNiao score.
     */
    private ITObject getRoomResultData(EXRoom room) {
        ITObject result = TObject.newInstance();

        result.putBoolean("liuju",room.liuju);
        result.putInt("xipai_score",room.xi_pai_score);
        result.putInt("anchou_score",room.an_chou_score);
        // On a liuju round, every player's win_count is reset to 0 before it is written. The
        // reported counts are therefore all 0, and the reset stays on the player objects
        // afterwards.
        if (room.liuju) {
            for (Map.Entry<Integer, Player> entry : room.playerMapById.entrySet()) {
                EXPlayer p = (EXPlayer) entry.getValue();
                p.win_count = 0;
            }
        }

        // active_player is looked up from playerMapBySeat using activeSeat, so a seat missing from
        // that map would fail here.
        result.putInt("active_player", room.playerMapBySeat.get(room.activeSeat).playerid);
        // Time is in whole Unix seconds (milliseconds divided by 1000).
        result.putLong("time", System.currentTimeMillis() / 1000);
        ITArray niao = new TArray();
        for (int i = 0; i < room.niao.size(); i++) {
            niao.addTObject(room.niao.get(i).toMP());
        }
        result.putTArray("niao", niao);
        ITArray info = new TArray();

        for (Map.Entry<Integer, Player> entry : room.playerMapById.entrySet()) {
            EXPlayer player = (EXPlayer) entry.getValue();
            ITObject param = new TObject();
            param.putInt("seat", player.seat);
            param.putInt("win_card", player.winCard);
            param.putBoolean("is_win", player.winer == 1);
            param.putInt("win_count", player.win_count);
            param.putInt("hu_score", player.score.round_log.get(1));
            param.putInt("niao_score", player.score.round_log.get(3));
            param.putInt("qs_score", player.score.round_log.get(2));

            ITArray qs_info_list = TArray.newInstance();
            for (QSLog qsLog : player.qsList) {
                qs_info_list.addTObject(qsLog.toMP());
            }
            param.putTArray("qs_info_list", qs_info_list);
            param.putInt("piao_niao_score", player.score.round_log.get(4));
            param.putBoolean("fengding", player.fengding);
            param.putInt("round_score", player.score.round_score);
            param.putInt("total_score", player.score.total_score);

            ITArray card_list = Util.toTArray(player.cardInhand);
            param.putTArray("hand_card", card_list);

            ITArray winArray = CardUtil.toMPData_WinMap(player.winMap);
            if (winArray != null) {
                param.putTArray("win_list", winArray);
            }

            // hp_info adds further fields to the same per-player object before it is appended to
            // info_list.
            player.hp_info(param);

            info.addTObject(param);
        }

        result.putTArray("info_list", info);

        return result;
    }

    /**
     * 一局结果
     *
     * @param room
     */
    public void roomResult(EXRoom room) {
        // Sends a single round's result on key 817 with type 0, after storing the same data in the
        // playback record.
        ITObject param = TObject.newInstance();
        param.putInt("type", 0);
        ITObject data = getRoomResultData(room);

        room.playBackData.addResult(data);

        param.putTObject("result", data);

        room.broadCastToClient(0, "817", param);
    }

    /**
     * 局结算结果
     *
     * @param room
     */
    public void roomTotalResult(EXRoom room, boolean dismiss) {
        // Sends the final totals on the same key 817. Type 1 is a normal end and includes one last
        // round result, which is also stored in playback. Type 2 is a dismissal and omits the
        // round result.
        ITObject data = TObject.newInstance();
        data.putLong("time", System.currentTimeMillis() / 1000);

        ITObject result = TObject.newInstance();
        result.putInt("type", dismiss ? 2 : 1);
        if (!dismiss) {
            ITObject resultData = getRoomResultData(room);
            room.playBackData.addResult(resultData);
            result.putTObject("result", resultData);
        }

        ITArray info = new TArray();

        for (Map.Entry<Integer, Player> entry : room.playerMapById.entrySet()) {
            EXPlayer player = (EXPlayer) entry.getValue();
            ITObject param = new TObject();
            param.putInt("seat", player.seat);
            // Each player's settle log and total score are included in both cases.
            ITObject log = player.settleLog.toTObject();
            param.putTObject("settle_log", log);
            param.putInt("total_score", player.score.total_score);

            player.hp_info(param);

            info.addTObject(param);
        }
        data.putTArray("info_list", info);

        result.putTObject("total_result", data);

        room.broadCastToClient(0, "817", result);
    }
}
