package extend.mj;

import static extend.mj.TestRooms.*;
import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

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
            assertEquals(seat == 1 ? 14 : 13, deal.getAsJsonArray("card_list").size());
            assertEquals(55, deal.get("left_count").getAsInt());
            assertEquals(1, deal.get("round").getAsInt());
            assertEquals(1, event(room, seat, "820").get("seat").getAsInt());
            assertEquals(seat == 1 ? Arrays.asList("811", "820", "813") : Arrays.asList("811", "820"), cmds(room, seat));
        }
    }

    @Test
    void discardPassesTheTurnAndIgnoresOtherDiscards() throws Exception {
        EXRoom room = start(2, 2);
        EXPlayer banker = player(room, 1);
        clearEvents(room);
        send(room, 2, "611", "card", player(room, 2).cardInhand.get(0));
        send(room, 1, "611", "card", 999);
        for (int seat = 1; seat <= 4; seat++) {
            assertTrue(cmds(room, seat).isEmpty());
        }
        assertEquals(14, banker.cardInhand.size());

        int card = banker.cardInhand.get(0);
        int copies = Collections.frequency(banker.cardInhand, card);
        send(room, 1, "611", "card", card);
        assertEquals(copies - 1, Collections.frequency(banker.cardInhand, card));
        assertEquals(Collections.singletonList(card), banker.outcardList);
        assertEquals("{\"cmd\":\"OutCard\",\"seat\":1,\"data\":{\"card\":" + card + "}}",
                GSON.toJson(((java.util.List<?>) room.playBackData.cmdList).get(0)));
        EXPlayer next = player(room, 2);
        for (int seat = 1; seat <= 4; seat++) {
            assertEquals("{\"seat\":1,\"card\":" + card + "}", event(room, seat, "812").toString());
            assertEquals(2, event(room, seat, "820").get("seat").getAsInt());
            JsonObject draw = event(room, seat, "819");
            assertEquals(seat == 2 ? next.drawCard : 0, draw.get("card").getAsInt());
            assertEquals(54, draw.get("left_count").getAsInt());
            assertEquals(seat == 2 ? Arrays.asList("812", "820", "819", "813") : Arrays.asList("812", "820", "819"), cmds(room, seat));
        }
        assertTrue(next.cardInhand.contains(next.drawCard));
    }

    @Test
    void emptyWallEndsTheRoundThenTheGame() throws Exception {
        EXRoom room = start(2, 2);
        player(room, 3).win_count = 2;
        room.card.cardList.clear();
        clearEvents(room);
        send(room, 1, "611", "card", player(room, 1).cardInhand.get(0));
        JsonObject end = event(room, 1, "817");
        assertEquals(0, end.get("type").getAsInt());
        JsonObject result = end.getAsJsonObject("result");
        assertTrue(result.get("liuju").getAsBoolean());
        assertEquals(2, result.get("active_player").getAsInt());
        for (JsonElement info : result.getAsJsonArray("info_list")) {
            assertEquals(0, info.getAsJsonObject().get("win_count").getAsInt());
        }
        assertEquals(2, event(room, 1, "811").get("round").getAsInt());
        assertEquals(14, player(room, 1).cardInhand.size());

        room.card.cardList.clear();
        clearEvents(room);
        send(room, 1, "611", "card", player(room, 1).cardInhand.get(0));
        end = event(room, 1, "817");
        assertEquals(1, end.get("type").getAsInt());
        assertTrue(end.has("result") && end.has("total_result"));
        assertFalse(cmds(room, 1).contains("811"));
    }

    @Test
    void dismissSendsTheTotalsOnly() {
        EXRoom room = start(2, 2);
        room.dismiss();
        JsonObject end = event(room, 4, "817");
        assertEquals(2, end.get("type").getAsInt());
        assertTrue(end.has("total_result"));
        assertFalse(end.has("result"));
    }
}
