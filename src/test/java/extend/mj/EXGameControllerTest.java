/*
 * Checks the controller's event methods against a real four-seat room from TestRooms. It covers QS
 * and banban win scoring with niao, which win types count as big wins, and whether each event
 * reaches the right seats with the right JSON. Results are read back from each seat's recorded
 * events and from the replay command list, so the assertions pin both the payloads and the replay
 * order.
 */
package extend.mj;

import static extend.mj.TestRooms.*;
import static org.junit.jupiter.api.Assertions.*;

import com.game.Global;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.taurus.core.entity.ITArray;
import com.taurus.core.entity.TArray;
import com.taurus.permanent.data.Session;

import extend.mj.tip.Tip;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class EXGameControllerTest {
    private static final Gson GSON = new Gson();

    private static EXGameController controller() {
        return (EXGameController) Global.gameCtr;
    }

    private static WinCardType winType(int type, int value, int score, ITArray opcard) {
        WinCardType wct = new WinCardType();
        wct.type = type;
        wct.value = value;
        wct.score = score;
        wct.opcard = opcard;
        return wct;
    }

    /** A QS tip: type 1 twice at 3, type 21 once at 2 with six cards. */
    private static Tip qsTip() {
        // Type 7 marks a QS tip, and group_type 5 is what the 823 broadcast reports as type. The
        // LinkedHashMap keeps type 21 at index 1 of the serialized list.
        ITArray six = TArray.newInstance();
        for (int card = 101; card <= 106; card++) {
            six.addInt(card);
        }
        Tip tip = new Tip();
        tip.id = 1;
        tip.type = 7;
        tip.group_type = 5;
        tip.winMap = new LinkedHashMap<>();
        tip.winMap.put(1, winType(1, 2, 3, null));
        tip.winMap.put(21, winType(21, 1, 2, six));
        return tip;
    }

    /** A room whose wall gives 101 (hits the winner at seat 2) then 102 (hits seat 3) as niao. */
    private static EXRoom qsRoom(int niaoType) {
        // The deal has already run, so pushing 102 and then 101 onto the end makes the first pop
        // return 101.
        EXRoom room = start(niaoType, 2);
        room.card.cardList.add(102);
        room.card.cardList.add(101);
        clearEvents(room);
        return room;
    }

    private static void assertScores(EXRoom room, int[] qs, int[] niao) {
        for (int seat = 1; seat <= 4; seat++) {
            EXPlayer player = player(room, seat);
            assertEquals(qs[seat - 1], player.score.round_log.get(2));
            assertEquals(niao[seat - 1], player.score.round_log.get(3));
            assertEquals(qs[seat - 1] + niao[seat - 1], player.score.total_score);
            // Each seat received exactly one event, the 823 QS-win broadcast.
            assertEquals(Collections.singletonList("823"), cmds(room, seat));
        }
        EXPlayer winner = player(room, 2);
        assertEquals(Arrays.asList(101, 102, 103, 104, 105, 106), winner.llsCardRecord);
        assertEquals(1, winner.qsList.size());
        assertEquals(1, winner.qsList.get(0).id);
        // qsList stores the amount each other player paid, not the winner's gain.
        assertEquals(8, winner.qsList.get(0).score);
        assertEquals("QSWin", replay(room).get(replay(room).size() - 1));
    }

    @Test
    void qsWinScoresAndDrawsNiaoOnlyForNiaoType2() {
        // Each other player pays 2 × 3 + 1 × 2 = 8 from the two win types' value and score, so the
        // winner gains 3 × 8 = 24.
        int[] qs = {-8, 24, -8, -8};
        // Both niao types use the same tip; only type 2 draws and charges niao.
        for (int niaoType : new int[] {2, 1}) {
            EXRoom room = qsRoom(niaoType);
            controller().qsWinEvent(player(room, 2), qsTip());
            JsonObject win = event(room, 1, "823");
            assertEquals(5, win.get("type").getAsInt());
            assertEquals(2, win.get("seat").getAsInt());
            assertEquals("[101,102,103,104,105,106]", win.getAsJsonArray("data").get(1).getAsJsonObject().get("opcard").toString());
            if (niaoType == 2) {
                assertEquals("[{\"card\":101,\"seat\":2},{\"card\":102,\"seat\":3}]", win.get("niao").toString());
                // Tile 101 hits the winner, so seats 1, 3 and 4 pay 8 each; tile 102 hits seat 3,
                // which pays 8 more. Seat 3 ends at -16 and the winner at +32.
                assertScores(room, qs, new int[] {-8, 32, -16, -8});
            } else {
                // Without niao type 2, no niao key is sent and round_log type 3 stays zero for
                // every seat.
                assertFalse(win.has("niao"));
                assertScores(room, qs, new int[4]);
            }
        }
    }

    @Test
    void banbanWinScoresNiaoWithoutSendingThem() {
        EXRoom room = qsRoom(2);
        controller().banbanWinEvent(player(room, 2), qsTip());
        // Two niao are drawn and charged, but unlike qsWinEvent the broadcast leaves them out.
        assertFalse(event(room, 1, "823").has("niao"));
        assertEquals(2, player(room, 2).qsList.get(0).niaoList.size());
        assertScores(room, new int[] {-8, 24, -8, -8}, new int[] {-8, 32, -16, -8});
    }

    @Test
    void bigWinsAreTypes1To10And12To14() {
        for (int type = 0; type <= 15; type++) {
            // In the range 1 to 14 only type 11 is not a big win; 0 and 15 are outside the range.
            assertEquals(type >= 1 && type <= 14 && type != 11, new EXGameController().isDaHu(type));
        }
        Map<Integer, WinCardType> winMap = new LinkedHashMap<>();
        winMap.put(1, winType(1, 2, 0, null));
        winMap.put(11, winType(11, 3, 0, null));
        winMap.put(12, winType(12, 1, 0, null));
        assertEquals(3, new EXGameController().getDaHuNum(winMap));
    }

    @Test
    void tipEventsListThePlayersTips() {
        EXRoom room = start(2, 2);
        EXPlayer player = player(room, 2);
        clearEvents(room);
        controller().qsTipEvent(player);
        // The 822 event is sent even with no tips, with types null.
        assertTrue(event(room, 2, "822").get("types").isJsonNull());
        player.tipMgr.tipMap.put(1, qsTip());
        controller().tipEvent(player);
        controller().qsTipEvent(player);
        // Both events go only to the player with tips; 822 is sent again after the tip is added.
        assertEquals(Arrays.asList("822", "814", "822"), cmds(room, 2));
        assertTrue(cmds(room, 1).isEmpty());
        assertEquals("[{\"id\":1,\"card\":0,\"type\":7,\"group_type\":5,\"opcard\":null}]", event(room, 2, "814").get("tip_list").toString());
        // types lists the QS tip's winMap without opcard, unlike the 823 broadcast.
        assertEquals("[{\"type\":1,\"value\":2,\"score\":3},{\"type\":21,\"value\":1,\"score\":2}]", event(room, 2, "822").get("types").toString());
    }

    @Test
    void winAndNiaoAreBroadcastAndRecorded() {
        EXRoom room = start(2, 2);
        EXPlayer player = player(room, 2);
        clearEvents(room);
        controller().winEvent(player, 1);
        // With winMap null, win_list is left out of the event.
        assertFalse(event(room, 1, "816").has("win_list"));
        player.winCard = 105;
        player.winMap = new LinkedHashMap<>();
        player.winMap.put(1, winType(1, 1, 2, null));
        controller().winEvent(player, 1);
        JsonObject win = event(room, 3, "816");
        // card carries the winner's whole hand, matching cardInhand.
        assertEquals(GSON.toJson(player.cardInhand), win.get("card").toString());
        assertEquals(105, win.get("win_card").getAsInt());
        assertEquals(1, win.get("from_seat").getAsInt());
        assertEquals("[{\"type\":1,\"value\":1,\"score\":2}]", win.get("win_list").toString());

        room.niao.add(new NiaoCard(104, 4));
        controller().sendNiaoEvt(player, 2);
        // niao comes from room.niao, and start_seat is the second argument of sendNiaoEvt.
        assertEquals("{\"niao\":[{\"card\":104,\"seat\":4}],\"start_seat\":2}", event(room, 4, "821").toString());
        // Each winEvent call adds a Win replay entry, and sendNiaoEvt adds Niao.
        assertEquals(Arrays.asList("Win", "Win", "Niao"), replay(room).subList(0, 3));
    }

    @Test
    void singleEventsReachTheRightPlayers() {
        EXRoom room = start(2, 2);
        EXPlayer player = player(room, 3);
        clearEvents(room);
        OpenKong ok = new OpenKong();
        ok.drawList.add(101);
        ok.drawList.add(102);
        controller().openKongEvent(player, 50, ok);
        controller().haidiTipEvent(player);
        controller().tingTipEvent(player);
        controller().tingEvent(player);
        player.tianting = true;
        controller().tingEvent(player);
        controller().piaoNiaoTipEvent(player);
        player.piaoNiao = 2;
        controller().piaoNiaoEvent(player);
        // The tip events 825, 835 and 833 reach only seat 3. 836 appears once, because tingEvent
        // broadcasts only on the call made after tianting is set.
        assertEquals(Arrays.asList("824", "825", "835", "836", "833", "834"), cmds(room, 3));
        assertEquals(Arrays.asList("824", "836", "834"), cmds(room, 1));
        assertEquals("{\"info\":{\"draw_list\":[101,102]},\"seat\":1,\"left_count\":50}", event(room, 1, "824").toString());
        assertEquals(3, event(room, 1, "836").get("seat").getAsInt());
        assertEquals("{\"seat\":3,\"num\":2}", event(room, 1, "834").toString());
        assertEquals("OpenKong", replay(room).get(0));
    }

    @Test
    void drawReachesAPlayerWithoutSenderThroughTheSessionManager() {
        // With sender null and the player disconnected, getCard finds the session registered under
        // id 2, attaches it to the player and marks the player connected. The draw event then
        // arrives on that session.
        EXRoom room = start(2, 2);
        EXPlayer player = player(room, 2);
        Session session = new Session(2);
        EXPlayer reconnected = new EXPlayer(2, room);
        reconnected.sender = session;
        Global.sessionMgr.addPlayer(session, reconnected);
        player.sender = null;
        player.isConnect = false;
        player.drawCard = 105;
        controller().getCard(player, 40);
        assertSame(session, player.sender);
        assertTrue(player.isConnect);
        assertEquals(Collections.singletonList("819 {\"card\":105,\"seat\":1,\"left_count\":40}"), session.events);
    }
}
