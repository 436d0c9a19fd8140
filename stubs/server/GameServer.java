// Stand-in for the game's matchmaking server ("game server"), which can't be had here: a plain one over
// the in-memory Firebase database, run beside the app in its process and on its main thread. It reads
// the players' commands under cmd/<uid> of the main database ("m~seat~name~avatar~server~country~33~0"
// to join the quick-match queue of that seat, "...~1" to leave it), consuming each. A queue is seated
// when four players wait, or when its first player has waited WAIT_MILLIS: computer players fill the
// empty seats (flag true: the host device plays them). It also turns each private room R/<id> whose
// host starts it (s = 2) into a game of the room's players. A game is written to G/<gid> in the database
// of the first player's server (server "1" is the main database, any other id the database of the
// FirebaseApp of that name): s = 2, d = the seed, O/u the players' levels, stats and countries (from S/<uid>),
// O/P each seat's status; then each player's match to ps/<uid> of the main database (read as MatchData).
package server;

import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseApp;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

public final class GameServer {

    /** How long a quick-match queue waits for more players before computer players fill it. */
    private static final long WAIT_MILLIS = 5000;
    private static final int SEATS = 4;
    /** Names and avatars of the computer players. */
    private static final String[][] COMPUTERS = {{"Alex", "2"}, {"Sam", "3"}, {"Robin", "4"}};
    private static GameServer running;

    private final DatabaseReference main = FirebaseDatabase.getInstance().getReference();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /** The players waiting in each queue: uid, name, avatar, server, country. */
    private final Map<String, List<String[]>> waiting = new HashMap<>();
    private final Set<String> startedRooms = new HashSet<>();
    private final ValueEventListener commands = listener(this::onCommands);
    private final ValueEventListener rooms = listener(this::onRooms);

    private GameServer() {
    }

    /** Starts the server over the main database of this process (stopping one started before). */
    public static synchronized void start() {
        stop();
        running = new GameServer();
        running.main.child("cmd").addValueEventListener(running.commands);
        running.main.child("R").addValueEventListener(running.rooms);
    }

    public static synchronized void stop() {
        if (running != null) {
            running.main.child("cmd").removeEventListener(running.commands);
            running.main.child("R").removeEventListener(running.rooms);
            running.handler.removeCallbacksAndMessages(null);
            running = null;
        }
    }

    private void onCommands(DataSnapshot snapshot) {
        if (!(snapshot.getValue() instanceof Map)) {
            return;
        }
        for (Map.Entry<?, ?> command : ((Map<?, ?>) snapshot.getValue()).entrySet()) {
            String uid = (String) command.getKey();
            main.child("cmd").child(uid).removeValue();
            String[] fields = String.valueOf(command.getValue()).split("~", -1);
            if (fields.length < 8 || !fields[0].equals("m")) {
                continue;
            }
            String queueKey = fields[1];
            List<String[]> queue = waiting.computeIfAbsent(queueKey, key -> new ArrayList<>());
            queue.removeIf(player -> player[0].equals(uid));
            if (fields[7].equals("0")) {
                queue.add(new String[]{uid, fields[2], fields[3], fields[4], fields[5]});
                if (queue.size() == SEATS) {
                    seat(queueKey);
                } else if (queue.size() == 1) {
                    handler.postDelayed(() -> seat(queueKey), WAIT_MILLIS);
                }
            }
        }
    }

    private void seat(String queueKey) {
        List<String[]> players = waiting.remove(queueKey);
        if (players == null || players.isEmpty()) {
            return;
        }
        for (int i = players.size(); i < SEATS; i++) {
            players.add(new String[]{null, COMPUTERS[i - 1][0], COMPUTERS[i - 1][1], players.get(0)[3], ""});
        }
        startGame(players);
    }

    private void onRooms(DataSnapshot snapshot) {
        if (!(snapshot.getValue() instanceof Map)) {
            return;
        }
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) snapshot.getValue()).entrySet()) {
            Map<?, ?> room = (Map<?, ?>) entry.getValue();
            if (!Long.valueOf(2).equals(room.get("s")) || !startedRooms.add((String) entry.getKey())) {
                continue;
            }
            List<String[]> players = new ArrayList<>();
            for (int i = 1; i <= SEATS; i++) {
                String uid = text(room.get("p" + i));
                if (!uid.isEmpty()) {
                    players.add(new String[]{uid, text(room.get("p" + i + "n")), text(room.get("p" + i + "a")),
                            text(room.get("p" + i + "s")), text(room.get("c" + i))});
                }
            }
            if (players.size() >= 2) {
                startGame(players);
            }
        }
    }

    /** Reads the players' stats, then writes the game and each player's match. */
    private void startGame(List<String[]> players) {
        main.child("S").addListenerForSingleValueEvent(listener(stats -> {
            Map<?, ?> allStats = stats.getValue() instanceof Map ? (Map<?, ?>) stats.getValue() : Collections.emptyMap();
            String server = players.get(0)[3].isEmpty() ? "1" : players.get(0)[3];
            DatabaseReference database = server.equals("1") ? main : FirebaseDatabase.getInstance(FirebaseApp.getInstance(server)).getReference();
            DatabaseReference game = database.child("G").push();
            Map<String, Object> profiles = new HashMap<>();
            Map<String, Object> seats = new HashMap<>();
            Map<String, Object> match = new HashMap<>();
            for (int i = 1; i <= players.size(); i++) {
                String[] player = players.get(i - 1);
                Map<?, ?> stat = player[0] != null && allStats.get(player[0]) instanceof Map ? (Map<?, ?>) allStats.get(player[0]) : Collections.emptyMap();
                profiles.put("l" + i, stat.get("l") != null ? stat.get("l") : 1);
                profiles.put("v" + i, text(stat.get("v")));
                profiles.put("c" + i, player[4]);
                profiles.put("cm" + i, stat.get("cm"));
                profiles.put("m" + i, stat.get("mm"));
                seats.put("p" + i, Collections.singletonMap("s", 1));
                match.put("n" + i, player[1]);
                match.put("av" + i, player[2]);
                match.put("c" + i, player[4]);
                match.put("flag" + i, player[0] == null);
            }
            Map<String, Object> others = new HashMap<>();
            others.put("u", profiles);
            others.put("P", seats);
            Map<String, Object> node = new HashMap<>();
            node.put("s", 2);
            node.put("d", (long) new SecureRandom().nextInt(Integer.MAX_VALUE));
            node.put("O", others);
            game.setValue(node);

            match.put("id", game.getKey());
            match.put("s", Long.parseLong(server));
            match.put("m", false);
            match.put("count", players.size());
            for (int i = 1; i <= players.size(); i++) {
                if (players.get(i - 1)[0] != null) {
                    Map<String, Object> own = new HashMap<>(match);
                    own.put("w", "p" + i);
                    main.child("ps").child(players.get(i - 1)[0]).setValue(own);
                }
            }
        }));
    }

    private static String text(Object value) {
        return value == null ? "" : value.toString();
    }

    private static ValueEventListener listener(Consumer<DataSnapshot> onData) {
        return new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                onData.accept(snapshot);
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        };
    }
}
