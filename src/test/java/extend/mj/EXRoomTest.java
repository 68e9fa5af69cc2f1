/*
 * Drives whole turns through server.handle, sending discard (611) and action (612) commands to a
 * four-seat room with two rounds, and checks what each seat receives. It covers the opening deal,
 * passing the turn after a discard, an empty wall ending first a round and then the game,
 * dismissal, and taking or passing a tip set up by discardToTip.
 */
package extend.mj;

import static extend.mj.TestRooms.*;
import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.taurus.core.entity.TArray;

import extend.mj.tip.Tip;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;

class EXRoomTest {
    private static final Gson GSON = new Gson();

    @Test
    void startDealsEveryHandAndOpensTheBankersDiscard() {
        EXRoom room = start(2, 2);
        for (int seat = 1; seat <= 4; seat++) {
            JsonObject deal = event(room, seat, "811");
            assertEquals(GSON.toJson(player(room, seat).cardInhand), deal.get("card_list").toString());
            // The banker holds 14 tiles and the others 13, leaving 108 - 53 = 55 in the wall.
            assertEquals(seat == 1 ? 14 : 13, deal.getAsJsonArray("card_list").size());
            assertEquals(55, deal.get("left_count").getAsInt());
            assertEquals(1, deal.get("round").getAsInt());
            assertEquals(1, event(room, seat, "820").get("seat").getAsInt());
            // Only the banker receives 813, the discard prompt sent on entering the discard state.
            assertEquals(seat == 1 ? Arrays.asList("811", "820", "813") : Arrays.asList("811", "820"), cmds(room, seat));
        }
    }

    @Test
    void discardPassesTheTurnAndIgnoresOtherDiscards() throws Exception {
        EXRoom room = start(2, 2);
        EXPlayer banker = player(room, 1);
        clearEvents(room);
        // A discard from a seat that isn't acting, and a card the banker doesn't hold, are both
        // dropped with no event.
        send(room, 2, "611", "card", player(room, 2).cardInhand.get(0));
        send(room, 1, "611", "card", 999);
        for (int seat = 1; seat <= 4; seat++) {
            assertTrue(cmds(room, seat).isEmpty());
        }
        assertEquals(14, banker.cardInhand.size());

        int card = banker.cardInhand.get(0);
        int copies = Collections.frequency(banker.cardInhand, card);
        send(room, 1, "611", "card", card);
        // Only one copy leaves the hand, even when the banker holds several.
        assertEquals(copies - 1, Collections.frequency(banker.cardInhand, card));
        assertEquals(Collections.singletonList(card), banker.outcardList);
        assertEquals(Arrays.asList("OutCard", "GetCard"), replay(room));
        EXPlayer next = player(room, 2);
        for (int seat = 1; seat <= 4; seat++) {
            assertEquals("{\"seat\":1,\"card\":" + card + "}", event(room, seat, "812").toString());
            assertEquals(2, event(room, seat, "820").get("seat").getAsInt());
            JsonObject draw = event(room, seat, "819");
            // Only the drawing seat sees its tile; the other seats get 0 in the same 819 event.
            assertEquals(seat == 2 ? next.drawCard : 0, draw.get("card").getAsInt());
            // One less than the 55 left after the deal.
            assertEquals(54, draw.get("left_count").getAsInt());
            assertEquals(seat == 2 ? Arrays.asList("812", "820", "819", "813") : Arrays.asList("812", "820", "819"), cmds(room, seat));
        }
        assertTrue(next.cardInhand.contains(next.drawCard));
    }

    @Test
    void emptyWallEndsTheRoundThenTheGame() throws Exception {
        EXRoom room = start(2, 2);
        player(room, 3).win_count = 2;
        // With the wall empty, seat 2's turn ends the round right after seat 1 discards.
        room.card.cardList.clear();
        clearEvents(room);
        send(room, 1, "611", "card", player(room, 1).cardInhand.get(0));
        JsonObject end = event(room, 1, "817");
        assertEquals(0, end.get("type").getAsInt());
        JsonObject result = end.getAsJsonObject("result");
        assertTrue(result.get("liuju").getAsBoolean());
        // Seat 2 is the seat whose turn found the wall empty.
        assertEquals(2, result.get("active_player").getAsInt());
        for (JsonElement info : result.getAsJsonArray("info_list")) {
            assertEquals(0, info.getAsJsonObject().get("win_count").getAsInt());
        }
        // Round 1 is below maxRound 2, so the type 0 result is followed by a new deal for round 2.
        assertEquals(2, event(room, 1, "811").get("round").getAsInt());
        assertEquals(14, player(room, 1).cardInhand.size());

        room.card.cardList.clear();
        clearEvents(room);
        send(room, 1, "611", "card", player(room, 1).cardInhand.get(0));
        end = event(room, 1, "817");
        // Round 2 reaches maxRound, so type 1 carries both result and total_result and no new deal
        // follows.
        assertEquals(1, end.get("type").getAsInt());
        assertTrue(end.has("result") && end.has("total_result"));
        assertFalse(cmds(room, 1).contains("811"));
    }

    @Test
    void dismissSendsTheTotalsOnly() {
        EXRoom room = start(2, 2);
        room.dismiss();
        JsonObject end = event(room, 4, "817");
        // Dismissing sends type 2 with the totals only.
        assertEquals(2, end.get("type").getAsInt());
        assertTrue(end.has("total_result"));
        assertFalse(end.has("result"));
    }

    /** The banker discards 105 while player 2 holds a pong tip for it. */
    private static EXRoom discardToTip() throws Exception {
        EXRoom room = start(2, 2);
        // Setting the banker's first tile to 105 makes discarding 105 legal; seat 2 gets two 105s
        // for the pong.
        player(room, 1).cardInhand.set(0, 105);
        EXPlayer player = player(room, 2);
        player.cardInhand.set(0, 105);
        player.cardInhand.set(1, 105);
        Tip tip = new Tip();
        tip.id = 1;
        tip.group_type = 2;
        tip.card = 105;
        tip.opcard = TArray.newInstance();
        tip.opcard.addInt(105);
        tip.opcard.addInt(105);
        // Storing the tip directly makes afterDiscard stop at seat 2.
        player.tipMgr.tipMap.put(1, tip);
        clearEvents(room);
        send(room, 1, "611", "card", 105);
        assertEquals("{\"tip_list\":[{\"id\":1,\"card\":105,\"type\":0,\"group_type\":2,\"opcard\":[105,105]}]}",
                event(room, 2, "814").toString());
        // Seat 2 gets the tip prompt instead of a turn.
        assertFalse(cmds(room, 2).contains("820"));
        return room;
    }

    @Test
    void actionCarriesOutTheChosenTipWithoutADraw() throws Exception {
        EXRoom room = discardToTip();
        EXPlayer player = player(room, 2);
        int copies = Collections.frequency(player.cardInhand, 105);
        clearEvents(room);
        // Id 9 is not in tipMap, so nothing is sent and the tip stays.
        send(room, 2, "612", "id", 9);
        assertTrue(cmds(room, 2).isEmpty());

        send(room, 2, "612", "id", 1);
        // Two 105s leave the hand, one for each opcard entry.
        assertEquals(copies - 2, Collections.frequency(player.cardInhand, 105));
        assertTrue(player.tipMgr.tipMap.isEmpty());
        for (int seat = 1; seat <= 4; seat++) {
            JsonObject action = event(room, seat, "815");
            assertEquals(105, action.get("card").getAsInt());
            assertEquals(2, action.get("type").getAsInt());
            assertEquals(1, action.get("from_seat").getAsInt());
            assertEquals("[105,105]", action.get("opcard").toString());
        }
        // After 815, seat 2 gets its turn (820) and the discard prompt (813) but no 819, because
        // skipDraw skips the draw.
        assertEquals(Arrays.asList("815", "820", "813"), cmds(room, 2));
        assertEquals(2, event(room, 1, "820").get("seat").getAsInt());
    }

    @Test
    void actionZeroPassesToTheNextSeat() throws Exception {
        EXRoom room = discardToTip();
        clearEvents(room);
        // Passing clears the tip and turns to the seat after the discarder, which is seat 2
        // itself, so it draws normally.
        send(room, 2, "612", "id", 0);
        assertTrue(player(room, 2).tipMgr.tipMap.isEmpty());
        assertEquals(Arrays.asList("820", "819", "813"), cmds(room, 2));
        assertEquals(player(room, 2).drawCard, event(room, 2, "819").get("card").getAsInt());
    }
}
