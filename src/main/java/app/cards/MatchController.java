/*
 * Coordinates a card match with the players of a Firebase Realtime Database, covering both private
 * rooms under "R" and random matchmaking through the "cmd" and "ps" nodes. A room is created with
 * prepareRoom or entered with joinRoom and then watched through roomListener. Random play starts
 * with joinSeat, which clears the user's "ps" entry and then writes a "~"-separated command. The
 * "ps/<uid>" listener learns the game id and server, and assignServer may move all later reads and
 * writes to another database instance. Once "G/<gameId>/s" reaches PLAYING, the seed, opponent
 * stats and players nodes are read, and moves pass through writeMove and listenMove.
 */
package app.cards;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.dalrenex.facex.MainActivity;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.gson.Gson;

import java.security.SecureRandom;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Random;

import org.json.JSONObject;

public class MatchController {

    /**
     * Filled only by opponentStatsListener from the U part of "G/<gameId>/O", and read by
     * getPlayerInfo, which returns null until it is set.
     */
    private app.models.OpponentProfile opponentStats;

    /**
     * Static, so every MatchController instance shares one game id. Each G-path listener and
     * writeMove returns early while it is null or empty, and clearGameId resets it for all
     * instances.
     */
    private static String gameId;
    /**
     * Seat chosen by prepareRoom or joinSeat, later overwritten with the room's B value by
     * roomListener and joinRoom. It is also used to build the commands and the "M_<seat>"
     * matchmaking node name.
     */
    private int seatIndex;

    /**
     * Status value at which the match is treated as started, both on "G/<gameId>/s" and in the
     * room's S field, which startMatch sets to this value.
     */
    private static final int PLAYING = 2;

    private com.google.firebase.database.DatabaseReference database;
    private FirebaseAuth auth;

    /**
     * Receives every event; several paths (roomListener, assignServer, clearPlayerStatus,
     * ExitListener) call it without a null check, so it must be set before those run.
     */
    private MatchCallback callback;

    /**
     * Set only when joinRoom's transaction ends with this user seated in the room.
     */
    private boolean joined;

    /* =======================
       room variables
       ======================= */
    private String roomId;
    /**
     * Last value seen on "G/<gameId>/O/P", replaced wholesale on each playersListener event and
     * passed on to the callback.
     */
    private com.dalrenex.facex.game.HandSet players;
    /**
     * Set from the "ps/<uid>" entry once it carries a game id. getPlayerDetails reads the other
     * seats' avatar, name and country from it, and resetServerRef reads its server id.
     */
    private com.dalrenex.facex.game.MatchData playerStatus;
    /**
     * Becomes true only after createRoomNode's write succeeds; it is never reset here.
     */
    private boolean roomCreated;
    /**
     * Watches "G/<gameId>/s" and keeps the latest integer in status. Reaching PLAYING starts the
     * three one-time or ongoing reads of the match data.
     */
    private final com.google.firebase.database.ValueEventListener statusListener = new com.google.firebase.database.ValueEventListener() {
        @Override
        public void onCancelled(com.google.firebase.database.DatabaseError databaseError) {
            Log.d("###", databaseError.getMessage());
        }

        @Override
        public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {
            Log.d("### ", "statusListener dataSnapshot " + dataSnapshot);
            ToastHelper.getInstance().showToast("Match Status Changed");
            ToastHelper.getInstance().showToast("PLAYER NODE (p in G/O), RECEIVED DATA :\n" + dataSnapshot);
            // A null value or a non-integer payload leaves status and the callback untouched.
            if (dataSnapshot.getValue() != null) {
                Integer value = dataSnapshot.getValue(Integer.class);
                if (value != null) {
                    status = value;
                    if (callback != null) {
                        callback.onMatchStatusChanged(status);
                    }
                    // The callback is told about every status first, and the match-data listeners
                    // are attached only for PLAYING. Each listen method removes its previous
                    // listener, so a repeated PLAYING value does not stack duplicate listeners.
                    if (value == PLAYING) {
                        ToastHelper.getInstance().showToast("Match started");
                        listenMatchSeed();
                        listenOpponentStats();
                        listenPlayers();
                    }
                }
            }
        }

    };

    /**
     * Attached with a single-value read of "G/<gameId>/d", so it fires at most once per
     * listenMatchSeed call and hands the Long seed to the callback.
     */
    private final com.google.firebase.database.ValueEventListener seedListener = new com.google.firebase.database.ValueEventListener() {
        @Override
        public void   onCancelled(com.google.firebase.database.DatabaseError databaseError) {
            Log.d("###", databaseError.getMessage());
        }

        @Override
        public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {
            Log.d("### ", "seedListener dataSnapshot " + dataSnapshot);
            ToastHelper.getInstance().showToast("Match Seed Received");
            ToastHelper.getInstance().showToast("Seed NODE (p in G/O), RECEIVED DATA :\n" + dataSnapshot);
            if (dataSnapshot.getValue() != null) {
                Long value2 = dataSnapshot.getValue(Long.class);
                if (value2 != null) {
                    if (callback != null) {
                        callback.onSeedReceived(value2);
                    }
                }
            }
        }
    };

    /**
     * Value listener on one move node, "G/<gameId>/M/<matchId>/<moveRef>". It fires on every
     * change there, including the write made by writeMove with the same ids, and passes the raw
     * string to setMatchMove.
     */
    private final com.google.firebase.database.ValueEventListener movesListener = new com.google.firebase.database.ValueEventListener() {
        @Override
        public void onCancelled(com.google.firebase.database.DatabaseError databaseError) {
            Log.d("###", databaseError.getMessage());
        }

        @Override
        public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {
            Log.d("### ", "movesListener dataSnapshot " + dataSnapshot);
            ToastHelper.getInstance().showToast("Match Move Received");
            ToastHelper.getInstance().showToast("Seed NODE (p in G/O), RECEIVED DATA :\n" + dataSnapshot);
            if (dataSnapshot.getValue() != null) {
                String value2 = dataSnapshot.getValue(String.class);
                if (value2 != null) {
                    if (callback != null) {
                        callback.setMatchMove(value2);
                    }
                }
            }
        }
    };

    /**
     * Read once per listenOpponentStats call from "G/<gameId>/O". Only a non-null U part replaces
     * opponentStats, so an event without it keeps the previous stats.
     */
    private final com.google.firebase.database.ValueEventListener opponentStatsListener = new com.google.firebase.database.ValueEventListener() {
        @Override
        public void onCancelled(com.google.firebase.database.DatabaseError databaseError) {
            // No-op: this method is required by interface but not used in this implementation
        }

        @Override
        public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {
            Log.d("### ", "userStats dataSnapshot " + dataSnapshot);
            ToastHelper.getInstance().showToast("O NODE, RECEIVED DATA :\n" + dataSnapshot);
            if (dataSnapshot.getKey() != null) {
                com.dalrenex.facex.game.GameState changed = dataSnapshot.getValue(com.dalrenex.facex.game.GameState.class);
                if (changed != null) {
                    if (changed.getU() != null) {
                        opponentStats = changed.getU();
                    }
                }
            }
        }
    };

    /**
     * The refs below are kept so that the matching remove method can detach the listener from
     * exactly the node it was added to, even after database has been swapped to another server.
     */
    private com.google.firebase.database.DatabaseReference roomRef;
    private com.google.firebase.database.DatabaseReference playerStatusRef;
    private com.google.firebase.database.DatabaseReference playersRef;
    /**
     * Deserializes the whole players node each time. A deleted node yields a null players value,
     * which is still forwarded to the callback.
     */
    private final com.google.firebase.database.ValueEventListener playersListener = new com.google.firebase.database.ValueEventListener() {

        @Override
        public void onCancelled(com.google.firebase.database.DatabaseError databaseError) {
            // No-op: this method is required by interface but not used in this implementation
        }

        @Override
        public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {
            players = dataSnapshot.getValue(com.dalrenex.facex.game.HandSet.class);
            Log.d("###", "playersChanged : " + dataSnapshot);
            ToastHelper.getInstance().showToast("P NODE, RECEIVED DATA :\n" + dataSnapshot);
            if (callback != null) {
                callback.onPlayersChanged(players);
            }
        }
    };

    /**
     * Value listener on "R/<roomId>" added by listenRoom. Each change to the room, such as the S
     * update from startMatch or seats filled by joinRoom, arrives here.
     */
    private final com.google.firebase.database.ValueEventListener roomListener = new com.google.firebase.database.ValueEventListener() {
        @Override
        public void onCancelled(com.google.firebase.database.DatabaseError databaseError) {
            // No-op: this method is required by interface but not used in this implementation
        }

        @Override
        public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {
            ToastHelper.getInstance().showToast("ROOM NODE, RECEIVING DATA :\n" + dataSnapshot);
            // Snapshots whose getKey() differs from the current roomId are ignored, so data for an
            // earlier room id does not touch seatIndex. Here callback is used without a null check
            // and must already be set.
            if (dataSnapshot.getValue() != null && Objects.equals(dataSnapshot.getKey(), roomId)) {
                com.dalrenex.facex.game.GameSnapshot changed = dataSnapshot.getValue(com.dalrenex.facex.game.GameSnapshot.class);
                // call only if we are the players
                if (isPlayerInRoom(changed)) {
                    // The room's B field becomes this client's seat whenever the room changes.
                    seatIndex = changed.getB();
                    callback.onRoomUpdated(changed);
                }
            }
        }
    };

    /**
     * Watches "ps/<uid>". An entry whose M flag is set only shows a waiting message. An entry with
     * a game id is stored, its game and server ids are saved to Preferences, and the match is
     * moved to the assigned server.
     */
    private final com.google.firebase.database.ValueEventListener playerStatusListener = new com.google.firebase.database.ValueEventListener() {
        @Override
        public void onCancelled(com.google.firebase.database.DatabaseError databaseError) {
        }

        @Override
        public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {
            ToastHelper.getInstance().showToast("PS NODE, RECEIVED DATA :\n" + dataSnapshot);
            ToastHelper.getInstance().showToast("Player Status Changed. : " + dataSnapshot);
            Log.d("###", "player status : " + dataSnapshot);
            if (dataSnapshot.getValue() != null) {
                com.dalrenex.facex.game.MatchData value = dataSnapshot.getValue(com.dalrenex.facex.game.MatchData.class);
                if (value != null) {
                    if(value.isM()){
                        ToastHelper.getInstance().showToast("waiting for other player");
                        return;
                    }else {
                        if (value.getId() != null) {
                            ToastHelper.getInstance().showToast("Match created.");
                            playerStatus = value;
                            // Saving the ids before assignServer lets them survive even if the
                            // server switch below does not complete.
                            Preferences.getInstance().setLastGameId(value.getId());
                            Preferences.getInstance().setLastServerId(value.getS());
                            // The time sync is stopped here and restarted by assignServer or
                            // onServerAuthenticated against the database the match will use.
                            ServerTimeSync.getInstance().stop();
                            assignServer(value);
                        }
                    }
                }
            }
        }
    };
    /**
     * Latest value from "G/<gameId>/s". It starts at -1, so leaveRoom treats a never-started match
     * as below PLAYING.
     */
    private int status = -1;
    /**
     * Seat key such as "p1" taken from the ps entry's W field. It stays empty until assignServer
     * runs, so abandonMatch and getPlayerDetails only resolve the local seat after that.
     */
    private String localSide = "";

    /**
     * Keeps the starting database and auth. Both fields may later be replaced by
     * onServerAuthenticated, so every path after that point uses the new server.
     */
    public MatchController(Context context, com.google.firebase.database.DatabaseReference database, FirebaseAuth auth) {
        this.database = database;
        this.auth = auth;
    }

    /**
     * Attaches statusListener to "G/<gameId>/s". The old listener is removed before the gameId
     * check, so a null id leaves nothing attached.
     */
    private void listenMatchStatus() {
        removeMatchStatusListener();
        if (gameId == null || gameId.isEmpty()) {
            return;
        }
        matchStatusRef = database.child("G").child(gameId).child("s");
        matchStatusRef.addValueEventListener(statusListener);
    }

    /**
     * Checks whether "R/<roomId>" is free. An empty node is claimed by createRoomNode, while an
     * existing one triggers prepareRoom, which draws a new id and checks again until a free id is
     * found. A null roomId does nothing and no callback fires.
     */
    private void ensureRoom() {
        if(roomId != null) {
            com.google.firebase.database.DatabaseReference roomRef = database.child("R").child(roomId);
            roomRef.addListenerForSingleValueEvent(new com.google.firebase.database.ValueEventListener() {
                @Override
                public void onCancelled(com.google.firebase.database.DatabaseError databaseError) {
                    ToastHelper.getInstance().showPositionedToast("Failed to create room.", false);
                    if (callback != null) {
                        callback.onRoomFailed();
                    }
                }

                @Override
                public void onDataChange(com.google.firebase.database.DataSnapshot snapshot) {
                    ToastHelper.getInstance().showToast("ROOM NODE, RECEIVING DATA :\n" + snapshot);
                    if (snapshot.getValue() == null) {
                        createRoomNode();
                    } else {
                        // prepareRoom replaces roomId and calls this method again, so collisions
                        // are retried with fresh ids rather than overwriting another room.
                        prepareRoom(seatIndex);
                    }
                }
            });
        }
    }

    /**
     * The seed is read once from "G/<gameId>/d". seedRef is still stored so removeSeedListener can
     * cancel a read that has not completed yet.
     */
    private void listenMatchSeed() {
        removeSeedListener();
        if (gameId == null || gameId.isEmpty()) {
            return;
        }
        seedRef = database.child("G").child(gameId).child("d");
        seedRef.addListenerForSingleValueEvent(seedListener);
    }

    /**
     * Chooses the database that carries the match. Server 1 keeps the current connection. Any
     * other id takes the current connection offline, reads that server's app info from Preferences
     * as JSON and opens a second Firebase instance. onServerAuthenticated then finishes the
     * switch.
     */
    private void assignServer(com.dalrenex.facex.game.MatchData ps) {
        Log.e("###","assignedServer : "+ps.getS());
        // Long.parseLong("1") is 1L, so only a ps entry whose S is 1 keeps the match on the
        // current database.
        if (ps.getS() == Long.parseLong("1")) {
            ServerTimeSync.getInstance().start(database.getDatabase());
            gameId = ps.getId();
            localSide = ps.getW();
            // All listeners, including the one on "ps/<uid>", are dropped before the status
            // listener is added, so only "G/<gameId>/s" stays watched afterwards.
            removeAllListeners();
            listenMatchStatus();
            return;
        }
        // The current connection is taken offline before the new server is set up.
        // listenPlayerStatus and onServerAuthenticated bring a connection back online.
        database.getDatabase().goOffline();
        String appInfo = Preferences.getInstance().getAppInfo(String.valueOf(ps.getS()));
        // Without stored app info for that server, or without an activity, the switch stops here.
        // gameId is not set and the current database stays offline.
        if (appInfo != null && callback.getActivity() != null) {
            Gson gson = new Gson(); // Initialize Gson
            JSONObject serverObject = gson.fromJson(appInfo, JSONObject.class); // Convert JSON string to JSONObject
            ShareUtils.initFirebaseWithListener(callback.getActivity(), serverObject, String.valueOf(ps.getS()), (app, database) -> {
                // Set auth and database
                onServerAuthenticated(ps, app, database);
            });
        }
    }

    /**
     * Starts a single read of "G/<gameId>/O" into opponentStats, after removing any read still
     * pending.
     */
    private void listenOpponentStats() {
        removeOpponentListener();
        if (gameId == null || gameId.isEmpty()) {
            return;
        }
        opponentStatsRef = database.child("G").child(gameId).child("O");
        opponentStatsRef.addListenerForSingleValueEvent(opponentStatsListener);
    }

    /**
     * Brings the connection online first, because assignServer may have taken it offline. It then
     * watches "ps/<uid>" for this user's match assignment. It throws NullPointerException when no
     * user is signed in.
     */
    public void listenPlayerStatus() {
        database.getDatabase().goOnline();
        removePlayerStatusListener();
        com.google.firebase.database.DatabaseReference statusRoot = database.child("ps");
        FirebaseUser firebaseUser = auth.getCurrentUser();
        Objects.requireNonNull(firebaseUser);
        playerStatusRef = statusRoot.child(firebaseUser.getUid());
        playerStatusRef.addValueEventListener(playerStatusListener);
    }

    /**
     * Watches "G/<gameId>/O/P" continuously, unlike the seed and stats reads, so each player
     * change reaches onPlayersChanged.
     */
    private void listenPlayers() {
        removePlayersListener();
        if (gameId == null || gameId.isEmpty()) {
            return;
        }
        playersRef = database.child("G").child(gameId).child("O").child("P");
        // keepSynced(false) stops the client from holding this node in sync on its own while no
        // listener is attached.
        playersRef.keepSynced(false);
        playersRef.addValueEventListener(playersListener);
    }
    /**
     * Needs roomId to be set. The listener is swapped, not added twice, when this is called again
     * for the same or another room.
     */
    private void listenRoom() {
        removeRoomListener();
        roomRef = database.child("R").child(roomId);
        roomRef.addValueEventListener(roomListener);
    }

    /**
     * Writes a new room with the creator in seat p1, status 0 and B set to seatIndex. It clears
     * the user's stale ps entry first so an old assignment is not mistaken for this match. It
     * throws when no user is signed in.
     */
    private void createRoomNode() {
        clearPlayerStatus();
        com.dalrenex.facex.game.GameSnapshot room = new com.dalrenex.facex.game.GameSnapshot();
        FirebaseUser firebaseUser = auth.getCurrentUser();
        Objects.requireNonNull(firebaseUser);
        String uid = firebaseUser.getUid();

        // C marks the creator. isHost and joinRoom compare against it, and only that user may
        // later retake seat p1 through joinRoom.
        room.setC(uid);

        room.setP1(uid);
        room.setP1a(Preferences.getInstance().getUserData().getA());
        room.setP1n(Preferences.getInstance().getUserData().getN());
        // P1s holds the server id chosen by findServerId.
        room.setP1s(findServerId());
        room.setC1(Preferences.getInstance().getUserData().getC());
        room.setV1(33);
        room.setB(this.seatIndex);
        room.setS(0);

        Map<String, Object> roomNode = new HashMap<>();
        // updateChildren on "R" with a one-key map writes only "R/<roomId>" and leaves the other
        // rooms untouched.
        roomNode.put(roomId, room);

        ToastHelper.getInstance().showToast("ROOM NODE, SENDING DATA :\n" + new Gson().toJson(roomNode));
        database.child("R").updateChildren(roomNode)
                .addOnCompleteListener(task -> onRoomCreated(task));
    }

    /**
     * Builds an 8-digit id from four random digits followed by the last four digits of the current
     * epoch milliseconds, zero-padded. For example, random digits 3, 0, 7, 1 and a time ending in
     * 234 give "30710234".
     */
    private String generateRoomId() {
        StringBuilder id = new StringBuilder();
        Random randomVal = new SecureRandom();

        // Generate a 4-digit random number as first part
        for (int i = 0; i < 4; i++) {
            id.append(randomVal.nextInt(10));
        }

        // Generate timestamp-based part (4 digits)
        long currentTime = Calendar.getInstance().getTimeInMillis() % 10000; // Last 4 digits

        // Format timestamp as 4-digit number with leading zeros if needed (e.g., "0234")
        id.append(String.format(Locale.ENGLISH, "%04d", currentTime));

        return id.toString().trim();
    }

    /**
     * Counts seats whose uid is non-null and non-empty. For example, p1 and p3 filled with p2 and
     * p4 empty gives 2, and a null room gives 0.
     */
    private int countRoomPlayers(com.dalrenex.facex.game.GameSnapshot room) {
        if (room == null) return 0;
        int count = 0;
        if (room.getP1() != null && !room.getP1().isEmpty()) count++;
        if (room.getP2() != null && !room.getP2().isEmpty()) count++;
        if (room.getP3() != null && !room.getP3().isEmpty()) count++;
        if (room.getP4() != null && !room.getP4().isEmpty()) count++;
        return count;
    }

    private int getStatus() {
        return status;
    }

    /**
     * Returns avatar, name and country in that order, the same order getPlayerDetails uses for the
     * other seats.
     */
    private String[] getLocalPlayerInfo() {
        String name = Preferences.getInstance().getUserData().getN();
        return new String[]{Preferences.getInstance().getUserData().getA(), name, Preferences.getInstance().getUserData().getC()};
    }

    /**
     * Scans the comma-separated ids from Preferences, ignoring blanks, and keeps the last one that
     * has non-empty app info. It falls back to "1". For example, " 1, ,2,3" with app info stored
     * only for 1 and 2 returns "2".
     */
    private String findServerId() {
        String idStr = Preferences.getInstance().getAvailableServerIds();
        String serverId = "1";
        if (idStr != null && !idStr.isEmpty()) {
            String[] serverIds = idStr.split(",");
            if (serverIds.length > 0) {
                for (String id : serverIds) {
                    if (!id.trim().isEmpty()) {
                        String appInfo = Preferences.getInstance().getAppInfo(id.trim());
                        // the last listed server that has app info wins
                        if (appInfo != null && !appInfo.isEmpty()) {
                            serverId = id.trim();
                        }
                    }
                }
            }
        }
        return serverId;
    }

    /**
     * Entry point for random matchmaking; the ps entry is cleared first so the listener added
     * later does not read an old assignment.
     */
    private void registerPlayer(int seatId) {
        com.google.firebase.database.DatabaseReference playerStatusRef = database.child("ps");
        FirebaseUser firebaseUser = auth.getCurrentUser();
        Objects.requireNonNull(firebaseUser);
        // sendCommand runs once this operation on the user's ps entry finishes. It writes nothing
        // unless that task succeeded; otherwise it reports the command as failed.
        playerStatusRef.child(firebaseUser.getUid())
                .removeValue()
                .addOnCompleteListener(task -> sendCommand(seatId, task));

    }

    /**
     * True when the signed-in user created the room. A non-null room must carry a non-null
     * creator, and a missing user throws.
     */
    private boolean isHost(com.dalrenex.facex.game.GameSnapshot room) {
        if (room != null) {
            String creator = room.getC();
            FirebaseUser firebaseUser = auth.getCurrentUser();
            Objects.requireNonNull(firebaseUser);
            return creator.equals(firebaseUser.getUid());
        }
        return false;
    }

    /**
     * Checks the four seats in order and ignores empty ones, so an empty uid never matches a free
     * seat. All four seat fields must be non-null, and a missing user throws.
     */
    private boolean isPlayerInRoom(com.dalrenex.facex.game.GameSnapshot changed) {
        if (changed != null) {
            FirebaseUser firebaseUser = auth.getCurrentUser();
            Objects.requireNonNull(firebaseUser);
            String uid = firebaseUser.getUid();
            if (!changed.getP1().isEmpty() && changed.getP1().equals(uid)) {
                return true;
            } else if (!changed.getP2().isEmpty() && changed.getP2().equals(uid)) {
                return true;
            } else if (!changed.getP3().isEmpty() && changed.getP3().equals(uid)) {
                return true;
            } else return !changed.getP4().isEmpty() && changed.getP4().equals(uid);
        }
        return false;
    }

    /**
     * On success the room is both watched and matched to "ps/<uid>". On failure only the failure
     * toast and callback run, and roomCreated stays false.
     */
    private void onRoomCreated(Task<Void> task) {
        if (task.isSuccessful()) {
            roomCreated = true;
            if (callback != null) {
                callback.onRoomCreated(getRoomId());
            }
            listenRoom();
            listenPlayerStatus();
        } else {
            ToastHelper.getInstance().showPositionedToast("Failed to create room.", false);
            if (callback != null) {
                callback.onRoomFailed();
            }
        }
    }

    /**
     * Reports the result of abandonMatch's write of the exit status to the callback as true or
     * false.
     */
    private void onExitComplete(Task<Void> task) {
        if (task.isSuccessful()) {
            ToastHelper.getInstance().showToast("exit success");

            if (callback != null)
                callback.onExitResult(true);
        } else {
            ToastHelper.getInstance().showToast("exit fail");

            if (callback != null)
                callback.onExitResult(false);
        }
    }

    /**
     * After a successful command write, the uid is stored with setRandomSearched and "ps/<uid>" is
     * watched for the match assignment; a failed write only reports onCommandFailed.
     */
    private void onCommandSent(String uid, Task<Void> task) {
        ToastHelper.getInstance().showToast("CMD NODE, SENDING DATA COMPLETED");
        ToastHelper.getInstance().showToast("commands created " + task.isComplete());
        if (task.isSuccessful()) {
            if (callback != null) {
                callback.onCommandSent();
            }
            Preferences.getInstance().setRandomSearched(uid);
            listenPlayerStatus();
        } else {
            if (callback != null) {
                callback.onCommandFailed();
            }
        }
    }

    /**
     * Builds the join command as "~"-separated fields: "m", seat, name, avatar, server id,
     * country, 33 and 0. For example, seat 2, name N, avatar A, server "1" and no country give
     * "m~2~N~A~1~~33~0". With country X it gives "m~2~N~A~1~X~33~0".
     */
    private void sendCommand(int seatId, Task<Void> task) {
        if (task.isSuccessful()) {
            app.models.UserProfile userData = Preferences.getInstance().getUserData();
            // getCurrentUser is dereferenced directly here, so a signed-out user throws
            // NullPointerException.
            String uid = auth.getCurrentUser().getUid();
            String userName = userData.getN();
            String avatarId = userData.getA();
            String country = userData.getC();

            String cmd = "m" + "~" + seatId + "~";
            cmd = cmd + userName + "~" + avatarId + "~";      //name~avatarId
            cmd = cmd + findServerId();     //~myServer
            if (country != null && !country.isEmpty()) {
                cmd = cmd + "~" + country;                 //~country
            } else {
                cmd = cmd + "~";      //~country
            }
            cmd = cmd + "~33";
            cmd = cmd + "~" + 0;

            ToastHelper.getInstance().showToast("CMD NODE, SENDING DATA :\n" + cmd);

            // Overwrites the single command slot "cmd/<uid>". A later sendLeaveCommand replaces
            // this value rather than adding a second entry.
            database.child("cmd").child(uid)
                    .setValue(cmd)
                    .addOnCompleteListener(task1 -> onCommandSent(uid, task1));
        } else if (callback != null) {
            callback.onCommandFailed();
        }
    }


    /**
     * Completes the switch started by assignServer. The new server's auth and database replace the
     * fields, so every later path, listener and write targets that server.
     */
    private void onServerAuthenticated(com.dalrenex.facex.game.MatchData ps, FirebaseAuth app, com.google.firebase.database.DatabaseReference newDB) {
        auth = app;
        database = newDB;
        Log.d("###", "uId on server 2: " + Objects.requireNonNull(auth.getCurrentUser()).getUid());

        // The new connection may start offline like the one it replaces, so it is forced online
        // before the status listener is attached.
        database.getDatabase().goOnline();
        ServerTimeSync.getInstance().start(database.getDatabase());
        gameId = ps.getId();
        localSide = ps.getW();
        // The stored refs still point at the old database, so this detaches the old listeners
        // before listenMatchStatus adds one on the new database.
        removeAllListeners();
        listenMatchStatus();
    }

    /**
     * Tells whether the user's uid still appears in any of the four uid fields of a matchmaking
     * node. Matching uses contains, so a field that holds the uid inside a longer string also
     * counts.
     */
    private boolean isUidInMatch(com.google.firebase.database.DataSnapshot matching) {
        if (matching != null) {
            com.dalrenex.facex.game.UserIds m = matching.getValue(com.dalrenex.facex.game.UserIds.class);
            if (m != null && auth.getCurrentUser() != null) {
                String uid = auth.getCurrentUser().getUid();
                Log.d("###", "checking player id " + uid + " on matching node");
                if (m.getUid() != null && m.getUid().contains(uid)) return true;
                if (m.getUid1() != null && m.getUid1().contains(uid)) return true;
                if (m.getUid2() != null && m.getUid2().contains(uid)) return true;
                return m.getUid3() != null && m.getUid3().contains(uid);
            }
        }
        return false;
    }

    /* =======================
       Listener Removers
       ======================= */
    private com.google.firebase.database.DatabaseReference matchStatusRef;
    /**
     * Each remover detaches its listener and clears the ref, so a second call does nothing and the
     * next listen method starts clean.
     */
    private void removeMatchStatusListener() {
        if (matchStatusRef != null) {
            matchStatusRef.removeEventListener(statusListener);
            matchStatusRef = null;
        }
    }


    private com.google.firebase.database.DatabaseReference seedRef;

    /**
     * Remove all Firebase listeners.
     */
    private void removeAllListeners() {
        // The removers are independent and null-safe, so their order does not matter and the
        // method is safe to repeat.
        removePlayerStatusListener();
        removeMatchStatusListener();
        removeOpponentListener();
        removePlayersListener();
        removeRoomListener();
        removeSeedListener();
        removeMovesListener();
    }

    private void removeSeedListener() {
        if (seedRef != null) {
            seedRef.removeEventListener(seedListener);
            seedRef = null;
        }
    }

    private com.google.firebase.database.DatabaseReference opponentStatsRef;
    private void removeOpponentListener() {
        if (opponentStatsRef != null) {
            opponentStatsRef.removeEventListener(opponentStatsListener);
            opponentStatsRef = null;
        }
    }

    private com.google.firebase.database.DatabaseReference movesRef;
    private void removeMovesListener() {
        if (movesRef != null) {
            movesRef.removeEventListener(movesListener);
            movesRef = null;
        }
    }

    private void removePlayerStatusListener() {
        if (playerStatusRef != null) {
            playerStatusRef.removeEventListener(playerStatusListener);
            playerStatusRef = null;
        }
    }

    private void removePlayersListener() {
        if (playersRef != null) {
            playersRef.removeEventListener(playersListener);
            playersRef = null;
        }
    }

    private void removeRoomListener() {
        if (roomRef != null) {
            roomRef.removeEventListener(roomListener);
            roomRef = null;
        }
    }

    /**
     * Must be called before any room, matchmaking or exit call, since several of those paths use
     * the callback without a null check.
     */
    public void setCallback(MatchCallback callback) {
        this.callback = callback;
    }

    /**
     * Sets the id that listenRoom, roomListener's key filter, leaveRoom and getRoomId all use,
     * including after joinRoom.
     */
    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    /**
     * Tries to move the room from status 0 to PLAYING in one transaction. The current data must
     * show this user in seat p1 and at least two filled seats. onComplete is empty, so the outcome
     * is seen only through roomListener's room updates.
     */
    public void startMatch() {
        com.google.firebase.database.DatabaseReference roomRef = database.child("R").child(roomId);
        roomRef.runTransaction(new com.google.firebase.database.Transaction.Handler() {
            @Override
            public void onComplete(com.google.firebase.database.DatabaseError databaseError, boolean committed, com.google.firebase.database.DataSnapshot dataSnapshot) {
            }

            @Override
            public com.google.firebase.database.Transaction.Result doTransaction(com.google.firebase.database.MutableData mutableData) {
                com.dalrenex.facex.game.GameSnapshot room = mutableData.getValue(com.dalrenex.facex.game.GameSnapshot.class);

                if (room != null && room.getS() == 0) {
                    FirebaseUser firebaseUser = auth.getCurrentUser();
                    Objects.requireNonNull(firebaseUser);
                    String uid = firebaseUser.getUid();

                    // Check if player is host and room has enough players
                    boolean isHost = !room.getP1().isEmpty() && room.getP1().equals(uid);

                    // For example, a host in p1 with one guest in p3 counts 2 players and may
                    // start, while a host alone counts 1.
                    if (isHost && countRoomPlayers(room) >= 2) {
                        // Start match
                        room.setS(2);
                        mutableData.setValue(room);
                    } else {
                        // Not allowed (non-host or not enough players); the data stays unchanged
                        com.google.firebase.database.Transaction.abort();
                    }
                } else {
                    // Room doesn't exist or not in correct state; the data stays unchanged
                    com.google.firebase.database.Transaction.abort();
                }
                return com.google.firebase.database.Transaction.success(mutableData);
            }
        });
    }

    /**
     * Watches one move node under the current game, replacing any earlier move listener. Nothing
     * is attached while database or gameId is missing.
     */
    public void listenMove(String matchId, String moveRef) {
        removeMovesListener();
        if (database == null) {
            return;
        }
        if (gameId == null || gameId.isEmpty()) {
            return;
        }
        // This is the same path shape writeMove uses, so matching matchId and moveRef values let
        // one client see another's writes.
        movesRef = database.child("G").child(gameId).child("M").child(matchId).child(moveRef);
        movesRef.addValueEventListener(movesListener);
    }

    /* =======================
       Public API
       ======================= */

    public void prepareRoom(int seat) {
        // A fresh random id is drawn on every call; ensureRoom then creates the room or, on a
        // clash, calls this again with the same seat.
        this.seatIndex = seat;
        roomId = generateRoomId();
        ensureRoom();
    }

    /**
     * Leaving a running match writes status 3 to this user's seat under
     * "G/<gameId>/O/P/<localSide>/s" and clears the ps entry. The write result goes to
     * onExitResult. Without a game id only the ps entry is cleared.
     */
    public void abandonMatch() {
        if (gameId != null) {
            // Listeners go before the write, so the players listener does not report this client's
            // own exit.
            removeAllListeners();
            clearPlayerStatus();
            database.child("G")
                    .child(gameId)
                    .child("O")
                    .child("P")
                    .child(localSide)
                    .child("s")
                    .setValue(3)
                    .addOnCompleteListener(task -> onExitComplete(task));
        }
        clearPlayerStatus();
    }

    /**
     * Before PLAYING, a transaction frees this user's seat in "R/<roomId>". From PLAYING on, or
     * without a room id, onRoomLeft is called right away and the room is left as it is.
     */
    public void leaveRoom() {
        if (roomId != null && !roomId.isEmpty()) {
            // Remove player from room
            if (getStatus() < PLAYING) {
                com.google.firebase.database.DatabaseReference roomRef = database.child("R").child(roomId);
                roomRef.runTransaction(new com.google.firebase.database.Transaction.Handler() {
                    @Override
                    public void onComplete(com.google.firebase.database.DatabaseError databaseError, boolean committed, com.google.firebase.database.DataSnapshot dataSnapshot) {
                        // After a successful transaction, a host whose seat is now empty keeps the
                        // room id in Preferences, which clearStoredRoom later clears. onRoomLeft
                        // follows whether or not the transaction failed.
                        if (databaseError == null) {
                            com.dalrenex.facex.game.GameSnapshot room = dataSnapshot.getValue(com.dalrenex.facex.game.GameSnapshot.class);
                            if(isHost(room) && !isPlayerInRoom(room)) {
                                Preferences.getInstance().setSavedRoom(getRoomId());
                            }
                        }
                        if (callback != null) {
                            callback.onRoomLeft();
                        }
                    }

                    @Override
                    public com.google.firebase.database.Transaction.Result doTransaction(com.google.firebase.database.MutableData mutableData) {
                        com.dalrenex.facex.game.GameSnapshot room = mutableData.getValue(com.dalrenex.facex.game.GameSnapshot.class);
                        // A missing room, or one that has reached PLAYING, passes through
                        // unchanged; the seat is freed only while S is below PLAYING.
                        if (room != null && room.getS() < PLAYING) {
                            FirebaseUser firebaseUser = auth.getCurrentUser();
                            Objects.requireNonNull(firebaseUser);
                            String uid = firebaseUser.getUid();

                            // Find this player's seat
                            if (!room.getP1().isEmpty() && room.getP1().equals(uid)) {
                                room.setP1("");
                                room.setP1a("");
                                room.setP1n("");
                                room.setP1s("");
                                // The freed seat's uid, avatar, name and server become empty
                                // strings and its V field is set to 1. Seats held by other users
                                // are left as they are.
                                room.setV1(1);
                            } else if (!room.getP2().isEmpty() && room.getP2().equals(uid)) {
                                room.setP2("");
                                room.setP2a("");
                                room.setP2n("");
                                room.setP2s("");
                                room.setV2(1);
                            } else if (!room.getP3().isEmpty() && room.getP3().equals(uid)) {
                                room.setP3("");
                                room.setP3a("");
                                room.setP3n("");
                                room.setP3s("");
                                room.setV3(1);
                            } else if (!room.getP4().isEmpty() && room.getP4().equals(uid)) {
                                room.setP4("");
                                room.setP4a("");
                                room.setP4n("");
                                room.setP4s("");
                                room.setV4(1);
                            }
                            // If the user holds no seat, the room is written back with no seat
                            // changed.
                            mutableData.setValue(room);
                        }
                        return com.google.firebase.database.Transaction.success(mutableData);
                    }
                });

            } else {
                if(callback != null)
                callback.onRoomLeft();
            }
        } else {
            if(callback != null)
                callback.onRoomLeft();
        }
    }


    /**
     * Runs the exit transaction on the matchmaking node named from the seat, for example "M_4" for
     * seat 4.
     */
    public void leaveMatching() {
        database.child("M_" + seatIndex).runTransaction(new ExitListener(this));
    }

    /**
     * Stores the seat first so later commands and leaveMatching use the same "M_<seat>" node, then
     * starts registration.
     */
    public void joinSeat(int seatFromCmd) {
        this.seatIndex = seatFromCmd;
        registerPlayer(seatFromCmd);
    }

    public int getSeatIndex() {
        return seatIndex;
    }

    public String getGameId() {
        return gameId;
    }

    /**
     * Maps "p1".."p4" onto the numbered getters of opponentStats. For example, "p3" reads CM3, M3,
     * C3, L3 and V3. Any other id returns an empty PlayerStats, and null is returned until the
     * stats have arrived.
     */
    public app.models.PlayerStats getPlayerInfo(String id) {
        if (opponentStats != null) {
            app.models.PlayerStats p = new app.models.PlayerStats();
            switch (id) {
                case "p1":
                    p.setCm(opponentStats.getCM1());
                    p.setMm(opponentStats.getM1());
                    p.setC(opponentStats.getC1());
                    p.setL(opponentStats.getL1());
                    p.setV(opponentStats.getV1());
                    break;
                case "p2":
                    p.setCm(opponentStats.getCM2());
                    p.setMm(opponentStats.getM2());
                    p.setC(opponentStats.getC2());
                    p.setL(opponentStats.getL2());
                    p.setV(opponentStats.getV2());
                    break;
                case "p3":
                    p.setCm(opponentStats.getCM3());
                    p.setMm(opponentStats.getM3());
                    p.setC(opponentStats.getC3());
                    p.setL(opponentStats.getL3());
                    p.setV(opponentStats.getV3());
                    break;
                case "p4":
                    p.setCm(opponentStats.getCM4());
                    p.setMm(opponentStats.getM4());
                    p.setC(opponentStats.getC4());
                    p.setL(opponentStats.getL4());
                    p.setV(opponentStats.getV4());
                    break;
            }
            return p;
        }
        return null;
    }

    public com.dalrenex.facex.game.MatchData getPlayerStatus() {
        return playerStatus;
    }

    public boolean isRoomCreated() {
        return roomCreated;
    }

    public String getRoomId() {
        return roomId;
    }

    public boolean isJoined() {
        return joined;
    }

    /**
     * Returns avatar, name and country for a seat key. The local seat comes from Preferences and
     * the others from playerStatus. Null is returned for an unknown key or when the remote data is
     * not yet known.
     */
    public String[] getPlayerDetails(String player) {
        switch (player) {
            case "p1":
                if(localSide.equals("p1")){
                    return getLocalPlayerInfo();
                }else {
                    if(playerStatus == null)
                        return null;
                    return new String[]{playerStatus.getAv1(), playerStatus.getN1(), playerStatus.getC1()};
                }
            case "p2":
                if(localSide.equals("p2")){
                    return getLocalPlayerInfo();
                }else {
                    if(playerStatus == null)
                        return null;
                    return new String[]{playerStatus.getAv2(), playerStatus.getN2(), playerStatus.getC2()};
                }
            case "p3":
                if(localSide.equals("p3")){
                    return getLocalPlayerInfo();
                }else {
                    if(playerStatus == null)
                        return null;
                    return new String[]{playerStatus.getAv3(), playerStatus.getN3(), playerStatus.getC3()};
                }
            case "p4":
                if(localSide.equals("p4")){
                    return getLocalPlayerInfo();
                }else {
                    if(playerStatus == null)
                        return null;
                    return new String[]{playerStatus.getAv4(), playerStatus.getN4(), playerStatus.getC4()};
                }
        }
        return null;
    }

    /**
     * Takes the first free seat in "R/<roomId1>" in one transaction. Seat p1 is offered only to
     * the room's creator. A user already seated leaves the room unchanged. Afterwards, onComplete
     * decides the result from the committed room.
     */
    public void joinRoom(String roomId1) {
        // Clears any earlier ps entry so an old assignment cannot fire once listenPlayerStatus is
        // attached below.
        clearPlayerStatus();
        com.google.firebase.database.DatabaseReference roomRef = database.child("R").child(roomId1);
        roomRef.runTransaction(new com.google.firebase.database.Transaction.Handler() {
            @Override
            public void onComplete(com.google.firebase.database.DatabaseError databaseError, boolean committed, com.google.firebase.database.DataSnapshot dataSnapshot) {
                com.dalrenex.facex.game.GameSnapshot room = dataSnapshot != null ? dataSnapshot.getValue(com.dalrenex.facex.game.GameSnapshot.class) : null;
                // When the transaction reports an error, a null room is shown as already started
                // and any other room as full, then onRoomFailed is called.
                if (databaseError != null) {
                    if(room == null){
                        ToastHelper.getInstance().showPositionedToast("Game Already started", false);
                    }else{
                        ToastHelper.getInstance().showPositionedToast("Room full", false);
                    }
                    if (callback != null) {
                        callback.onRoomFailed();
                    }
                } else if (room == null) {
                    ToastHelper.getInstance().showPositionedToast("Game Already started", false);
                    if (callback != null) {
                        callback.onRoomFailed();
                    }
                } else {
                    // Success is judged by seat membership, not by the committed flag, so a user
                    // who was already seated also counts as joined.
                    if (isPlayerInRoom(room)) {
                        joined = true;
                        seatIndex = room.getB();

                        if (callback != null) {
                            callback.onRoomJoined(getRoomId());
                        }
                        // listenRoom and onRoomJoined use the roomId field rather than roomId1, so
                        // setRoomId should be given the same id before joining.
                        listenRoom();
                        listenPlayerStatus();
                    } else {
                        ToastHelper.getInstance().showPositionedToast("Room full", false);
                        if (callback != null) {
                            callback.onRoomFailed();
                        }
                    }
                }
            }

            @Override
            public com.google.firebase.database.Transaction.Result doTransaction(com.google.firebase.database.MutableData mutableData) {
                com.dalrenex.facex.game.GameSnapshot room = mutableData.getValue(com.dalrenex.facex.game.GameSnapshot.class);
                // Rooms with S above 0 are closed to new players, which matches startMatch setting
                // S to PLAYING.
                if (room == null || room.getS() > 0) {
                    // Game already started or room doesn't exist; the data stays unchanged
                    com.google.firebase.database.Transaction.abort();
                } else {
                    // Add player to room
                    app.models.UserProfile userData = Preferences.getInstance().getUserData();
                    FirebaseUser firebaseUser = auth.getCurrentUser();
                    Objects.requireNonNull(firebaseUser);
                    String uid = firebaseUser.getUid();

                    if (!isPlayerInRoom(room)) {
                        // Find first empty seat
                        if (room.getP1().isEmpty() && room.getC().equals(uid)) {
                            // A creator who left through leaveRoom can retake p1 here. Other users
                            // start at p2, so p1 stays reserved for the creator.
                            room.setP1(uid);
                            room.setP1a(userData.getA());
                            room.setP1n(userData.getN());
                            room.setC1(userData.getC());
                            room.setV1(33);
                            room.setP1s(findServerId());
                        } else if (room.getP2().isEmpty()) {
                            room.setP2(uid);
                            room.setP2a(userData.getA());
                            room.setP2n(userData.getN());
                            room.setC2(userData.getC());
                            room.setV2(33);
                            room.setP2s(findServerId());
                        } else if (room.getP3().isEmpty()) {
                            room.setP3(uid);
                            room.setP3a(userData.getA());
                            room.setP3n(userData.getN());
                            room.setC3(userData.getC());
                            room.setV3(33);
                            room.setP3s(findServerId());
                        } else if (room.getP4().isEmpty()) {
                            room.setP4(uid);
                            room.setP4a(userData.getA());
                            room.setP4n(userData.getN());
                            room.setC4(userData.getC());
                            room.setV4(33);
                            room.setP4s(findServerId());
                        } else {
                            // Room full
                            com.google.firebase.database.Transaction.abort();
                        }

                        // The room is written back even when every seat was taken and none was
                        // filled.
                        mutableData.setValue(room);
                    }
                }
                return com.google.firebase.database.Transaction.success(mutableData);
            }
        });
    }

    /**
     * Public way to detach every listener this controller holds, for example when its screen goes
     * away.
     */
    public void cleanupListeners() {
        removeAllListeners();
    }

    /**
     * Deletes "ps/<uid>" using the database and auth from the MainActivity, not this controller's
     * fields, so it targets the activity's connection even after a server switch.
     */
    public void clearPlayerStatus() {
        ToastHelper.getInstance().showToast("PS NODE, SENDING DATA :\n" + "null");
        // callback must be non-null, and its activity must be a MainActivity or the cast below
        // throws ClassCastException.
        Activity activity = callback.getActivity();
        if(activity != null){
            MainActivity ac = (MainActivity) activity;
            com.google.firebase.database.DatabaseReference database = ac.getDatabaseReference();
            FirebaseAuth auth = ac.getAuth();
            if (database != null && auth != null && auth.getCurrentUser() != null) {
                // The activity's connection is forced online because assignServer may have taken
                // it offline, and the delete would otherwise wait in the local queue.
                database.getDatabase().goOnline();
                database.child("ps").child(auth.getCurrentUser().getUid()).removeValue();
            }
        }
    }

    /**
     * Writes a command in the same format as sendCommand but with seatIndex and a final field of
     * 1. For example, seat 2, name N, avatar A, server "1" and country X give "m~2~N~A~1~X~33~1".
     * The write's result is not observed.
     */
    public void sendLeaveCommand() {
        app.models.UserProfile userData = Preferences.getInstance().getUserData();
        FirebaseUser firebaseUser = auth.getCurrentUser();
        Objects.requireNonNull(firebaseUser);
        String uid = firebaseUser.getUid();
        String userName = userData.getN();
        String avatarId = userData.getA();
        String country = userData.getC();

        String cmd = "m" + "~" + seatIndex + "~";
        cmd = cmd + userName + "~" + avatarId + "~";      //name~avatarId
        cmd = cmd + findServerId();     //~myServer
        if (country != null && !country.isEmpty()) {
            cmd = cmd + "~" + country;                 //~country
        } else {
            cmd = cmd + "~";      //~country
        }
        cmd = cmd + "~33";
        cmd = cmd + "~" + 1;

        ToastHelper.getInstance().showToast("CMD NODE, SENDING DATA :\n"+cmd);
        database.child("cmd").child(uid)
                .setValue(cmd);
    }

    /**
     * Because gameId is static, this clears it for every instance, and all G-path listens and
     * writeMove stop until a new id is assigned.
     */
    public void clearGameId() {
        gameId = null;
    }


    /**
     * Clears the saved room and sets its fee to -1 only when the saved id equals this controller's
     * current room, so another saved room is kept.
     */
    public void clearStoredRoom() {
        if(getRoomId() != null && !getRoomId().isEmpty()){
            if(getRoomId().equals(Preferences.getInstance().getSavedRoom())){
                Preferences.getInstance().setSavedRoom(null);
                Preferences.getInstance().setSavedRoomFee(-1L);
            }
        }
    }



    /**
     * Acts only when the assigned server is not 1. The time sync is restarted against dbRef's getDatabase(),
     * the same way onServerAuthenticated starts it.
     */
    public void resetServerRef(com.google.firebase.database.DatabaseReference dbRef) {
        // Long.parseLong("1") is 1L. The connection going offline is the current database field,
        // which after a switch is the assigned server's.
        if(playerStatus != null && playerStatus.getS() != Long.parseLong("1")) {
            database.getDatabase().goOffline();
            ServerTimeSync.getInstance().stop();
            ServerTimeSync.getInstance().start(dbRef.getDatabase());
        }
    }

    /**
     * Writes this client's move JSON to "G/<gameId>/M/<matchId>/<moveId>", replacing any earlier
     * value there. Nothing is written while database or gameId is missing.
     */
    public void writeMove(String myCountJson, String matchId, String moveId) {
        if (database == null) {
            return;
        }
        if (gameId == null || gameId.isEmpty()) {
            return;
        }
        database.child("G").child(gameId).child("M").child(matchId).child(moveId).setValue(myCountJson);
    }

     /**
      * Transaction handler for leaving a random matchmaking node before a match starts. It clears
      * the user's uid field and then tells the owner's callback only once the uid no longer
      * appears.
      */
     static class ExitListener implements com.google.firebase.database.Transaction.Handler {

         /**
          * The handler reaches into this owner's auth, callback and isUidInMatch.
          */
         final MatchController owner;

         ExitListener(MatchController owner) {
            this.owner = owner;
        }

        @Override
        public void onComplete(com.google.firebase.database.DatabaseError databaseError, boolean committed, com.google.firebase.database.DataSnapshot dataSnapshot) {
            Log.d("###","random mode, exit before match, on transaction complete received: "+  dataSnapshot);
            // onRoomLeft needs the committed node to show no trace of the uid in any of the four
            // fields. On an error or a remaining match nothing is reported, and owner.callback
            // must be non-null.
            if(databaseError == null){
                if(!owner.isUidInMatch(dataSnapshot)) {
                    owner.callback.onRoomLeft();
                }
            }
        }

        @Override
        public com.google.firebase.database.Transaction.Result doTransaction(com.google.firebase.database.MutableData mutableData) {
            Log.d("###","leaveGameBeforeStart  mutableData "+ mutableData);

            // The node is read as UserIds. Only uid1, uid2 and uid3 can be cleared below, and the
            // uid field is never changed here.
            com.dalrenex.facex.game.UserIds m = mutableData.getValue(com.dalrenex.facex.game.UserIds.class);
            Log.d("###","random mode, exit before match, received matching node: "+ new Gson().toJson(m));
            // With no signed-in user, the handler returns Transaction.abort() without touching the
            // node.
            if(owner.auth.getCurrentUser() == null) return com.google.firebase.database.Transaction.abort();
            String uid = owner.auth.getCurrentUser().getUid();
            // The first of uid1, uid2 and uid3 that contains the uid is set to an empty string. If
            // none contains it, the node is written back unchanged.
            if (m == null) {
                // No entry to update; succeed without changes.
                return com.google.firebase.database.Transaction.success(mutableData);
            } else if (m.getUid1() != null && m.getUid1().contains(uid)) {
                Log.d("###","random mode, exit before match, now deleting player's data from matching node");
                m.setUid1("");
            } else if (m.getUid2() != null && m.getUid2().contains(uid)) {
                Log.d("###","random mode, exit before match, now deleting player's data from matching node");
                m.setUid2("");
            } else if (m.getUid3() != null && m.getUid3().contains(uid)) {
                Log.d("###","random mode, exit before match, now deleting player's data from matching node");
                m.setUid3("");
            }
            // The deserialized object is written back whole, so only fields that UserIds maps
            // survive this write.
            mutableData.setValue(m);
            return com.google.firebase.database.Transaction.success(mutableData);
        }
    }
}
