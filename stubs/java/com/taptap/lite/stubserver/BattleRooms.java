package com.taptap.lite.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * The online battle part of the mini-game server stand-in (/battle/v1/...): players connect, match,
 * create and join rooms, and the server relays room changes, messages and the frames of frame sync.
 * What a player is told comes through its event queue (poll), as the battle service pushes it.
 */
final class BattleRooms {

    /** Milliseconds between two frames of a room in frame sync. */
    static final long FRAME_INTERVAL_MS = 66;

    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Map<String, Room> rooms = new LinkedHashMap<>();
    private final Random random = new Random();
    private final ScheduledExecutorService ticker = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "battle-frames");
        thread.setDaemon(true);
        return thread;
    });

    private static final class Player {
        String id;
        String roomId;
        int status = 1;
        Integer customStatus = 0;
        String customProperties = "";
        final List<JsonObject> events = new ArrayList<>();
    }

    private static final class Room {
        String id;
        String name;
        String type;
        String ownerId;
        String customProperties;
        int maxPlayerCount;
        /** 0 waiting, 1 in frame sync. */
        int status;
        long createTime;
        final List<String> playerIds = new ArrayList<>();
        int frameSyncId;
        int frameId;
        List<JsonObject> pendingInputs = new ArrayList<>();
        ScheduledFuture<?> frames;
    }

    synchronized JsonElement handle(String api, String user, JsonObject body) throws MiniGameServer.Refusal {
        if (api.equals("connect")) {
            Player player = players.computeIfAbsent(user, key -> new Player());
            player.id = user;
            player.status = 1;
            JsonObject data = new JsonObject();
            data.addProperty("playerId", user);
            return data;
        }
        Player player = players.get(user);
        if (player == null) {
            throw new MiniGameServer.Refusal(400, 1001, "not connected");
        }
        switch (api) {
            case "poll":
                return poll(player);
            case "disconnect":
                leave(player);
                players.remove(user);
                return new JsonObject();
            case "createRoom":
                requireNoRoom(player);
                return roomAnswer(enter(player, newRoom(player, body.getAsJsonObject("roomCfg")), body));
            case "matchRoom":
                return roomAnswer(match(player, body));
            case "joinRoom": {
                requireNoRoom(player);
                Room room = rooms.get(string(body, "roomId"));
                if (room == null) {
                    throw new MiniGameServer.Refusal(404, 1002, "room not found");
                }
                if (room.playerIds.size() >= room.maxPlayerCount || room.status != 0) {
                    throw new MiniGameServer.Refusal(400, 1003, "room is full or in battle");
                }
                return roomAnswer(enter(player, room, body));
            }
            case "leaveRoom":
                requireRoom(player);
                leave(player);
                return new JsonObject();
            case "getRoomList":
                return roomList(body);
            case "updateRoomProperties": {
                Room room = ownedRoom(player);
                if (body.has("name")) {
                    room.name = string(body, "name");
                }
                if (body.has("customProperties")) {
                    room.customProperties = string(body, "customProperties");
                }
                JsonObject event = new JsonObject();
                event.addProperty("id", room.id);
                event.addProperty("name", room.name);
                event.addProperty("customProperties", room.customProperties);
                tell(room, null, "roomProperties", event);
                return new JsonObject();
            }
            case "updatePlayerCustomProperties": {
                Room room = requireRoom(player);
                player.customProperties = string(body, "properties");
                JsonObject event = new JsonObject();
                event.addProperty("playerId", player.id);
                event.addProperty("properties", player.customProperties);
                tell(room, null, "playerCustomProperties", event);
                return new JsonObject();
            }
            case "updatePlayerCustomStatus": {
                Room room = requireRoom(player);
                player.customStatus = body.get("status").getAsInt();
                JsonObject event = new JsonObject();
                event.addProperty("playerId", player.id);
                event.addProperty("status", player.customStatus);
                tell(room, null, "playerCustomStatus", event);
                return new JsonObject();
            }
            case "kickRoomPlayer": {
                Room room = ownedRoom(player);
                String kicked = string(body, "playerId");
                if (kicked.equals(player.id) || !room.playerIds.contains(kicked)) {
                    throw new MiniGameServer.Refusal(400, 1004, "no such player to kick");
                }
                JsonObject event = new JsonObject();
                event.addProperty("playerId", kicked);
                event.addProperty("roomId", room.id);
                tell(room, null, "roomPlayerKicked", event);
                room.playerIds.remove(kicked);
                players.get(kicked).roomId = null;
                return new JsonObject();
            }
            case "sendCustomMessage": {
                Room room = requireRoom(player);
                List<String> to = new ArrayList<>();
                if (body.has("receivers") && body.get("receivers").isJsonArray() && body.getAsJsonArray("receivers").size() > 0) {
                    for (JsonElement receiver : body.getAsJsonArray("receivers")) {
                        to.add(receiver.getAsString());
                    }
                } else {
                    to.addAll(room.playerIds);
                    to.remove(player.id);
                }
                JsonObject event = new JsonObject();
                event.addProperty("playerId", player.id);
                event.addProperty("msg", string(body, "msg"));
                for (String id : to) {
                    if (room.playerIds.contains(id)) {
                        push(players.get(id), "customMessage", event);
                    }
                }
                return new JsonObject();
            }
            case "startFrameSync":
                startFrames(ownedRoom(player));
                return new JsonObject();
            case "stopFrameSync":
                stopFrames(ownedRoom(player), "stopped by owner");
                return new JsonObject();
            case "sendFrameInput": {
                Room room = requireRoom(player);
                if (room.status != 1) {
                    throw new MiniGameServer.Refusal(400, 1005, "frame sync is not running");
                }
                long now = System.currentTimeMillis();
                JsonObject input = new JsonObject();
                input.addProperty("playerId", player.id);
                input.addProperty("data", string(body, "data"));
                input.addProperty("serverTime", String.valueOf(now / 1000));
                input.addProperty("serverTms", String.valueOf(now));
                room.pendingInputs.add(input);
                return new JsonObject();
            }
            default:
                throw new MiniGameServer.Refusal(404, 404, "no such api: " + api);
        }
    }

    /** The player's events so far (at most after a short wait for the first one). */
    private JsonElement poll(Player player) {
        long until = System.currentTimeMillis() + 1000;
        while (player.events.isEmpty() && System.currentTimeMillis() < until) {
            try {
                wait(Math.max(1, until - System.currentTimeMillis()));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        JsonArray events = new JsonArray();
        for (JsonObject event : player.events) {
            events.add(event);
        }
        player.events.clear();
        JsonObject data = new JsonObject();
        data.add("events", events);
        return data;
    }

    private Room newRoom(Player owner, JsonObject cfg) throws MiniGameServer.Refusal {
        if (cfg == null) {
            throw new MiniGameServer.Refusal(400, 1000, "roomCfg is required");
        }
        Room room = new Room();
        room.id = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
        room.name = cfg.has("name") ? string(cfg, "name") : "";
        room.type = cfg.has("type") ? string(cfg, "type") : "";
        room.customProperties = cfg.has("customProperties") ? string(cfg, "customProperties") : "";
        room.maxPlayerCount = cfg.has("maxPlayerCount") ? cfg.get("maxPlayerCount").getAsInt() : 2;
        room.ownerId = owner.id;
        room.createTime = System.currentTimeMillis() / 1000;
        rooms.put(room.id, room);
        return room;
    }

    private Room match(Player player, JsonObject body) throws MiniGameServer.Refusal {
        requireNoRoom(player);
        JsonObject cfg = body.getAsJsonObject("roomCfg");
        String type = cfg != null && cfg.has("type") ? string(cfg, "type") : "";
        for (Room room : rooms.values()) {
            if (room.type.equals(type) && room.status == 0 && room.playerIds.size() < room.maxPlayerCount) {
                return enter(player, room, body);
            }
        }
        return enter(player, newRoom(player, cfg), body);
    }

    private Room enter(Player player, Room room, JsonObject body) {
        JsonObject cfg = body.has("playerCfg") && body.get("playerCfg").isJsonObject() ? body.getAsJsonObject("playerCfg") : new JsonObject();
        player.customStatus = cfg.has("customStatus") ? cfg.get("customStatus").getAsInt() : 0;
        player.customProperties = cfg.has("customProperties") ? string(cfg, "customProperties") : "";
        JsonObject event = new JsonObject();
        event.addProperty("roomId", room.id);
        event.add("playerInfo", playerJson(player));
        tell(room, null, "enterRoom", event);
        room.playerIds.add(player.id);
        player.roomId = room.id;
        return room;
    }

    private void leave(Player player) {
        Room room = player == null ? null : roomOf(player);
        if (room == null) {
            return;
        }
        room.playerIds.remove(player.id);
        player.roomId = null;
        if (room.playerIds.isEmpty()) {
            stopFrames(room, null);
            rooms.remove(room.id);
            return;
        }
        if (room.ownerId.equals(player.id)) {
            room.ownerId = room.playerIds.get(0);
        }
        JsonObject event = new JsonObject();
        event.addProperty("playerId", player.id);
        event.addProperty("roomId", room.id);
        event.addProperty("roomOwnerId", room.ownerId);
        tell(room, null, "leaveRoom", event);
    }

    private void startFrames(Room room) throws MiniGameServer.Refusal {
        if (room.status == 1) {
            throw new MiniGameServer.Refusal(400, 1006, "frame sync is running");
        }
        room.status = 1;
        room.frameSyncId++;
        room.frameId = 0;
        room.pendingInputs = new ArrayList<>();
        long now = System.currentTimeMillis();
        JsonObject event = new JsonObject();
        event.add("roomInfo", roomJson(room));
        event.addProperty("frameSyncId", room.frameSyncId);
        event.addProperty("seed", random.nextInt(Integer.MAX_VALUE));
        event.addProperty("serverTime", String.valueOf(now / 1000));
        event.addProperty("serverTms", String.valueOf(now));
        tell(room, null, "frameSyncStart", event);
        room.frames = ticker.scheduleAtFixedRate(() -> frame(room), FRAME_INTERVAL_MS, FRAME_INTERVAL_MS, TimeUnit.MILLISECONDS);
    }

    /** One frame: the inputs that came in since the last one, to every player of the room. */
    private synchronized void frame(Room room) {
        if (room.status != 1) {
            return;
        }
        JsonArray inputs = new JsonArray();
        for (JsonObject input : room.pendingInputs) {
            inputs.add(input);
        }
        room.pendingInputs = new ArrayList<>();
        JsonObject event = new JsonObject();
        event.addProperty("id", ++room.frameId);
        event.add("inputs", inputs);
        tell(room, null, "frameSync", event);
    }

    private void stopFrames(Room room, String reason) {
        if (room.status != 1) {
            return;
        }
        room.status = 0;
        if (room.frames != null) {
            room.frames.cancel(false);
        }
        JsonObject event = new JsonObject();
        event.addProperty("roomId", room.id);
        event.addProperty("frameSyncId", room.frameSyncId);
        event.addProperty("reason", reason);
        if (reason != null) {
            tell(room, null, "frameSyncStop", event);
        }
    }

    private JsonElement roomList(JsonObject body) {
        String type = body.has("roomType") ? string(body, "roomType") : null;
        int offset = body.has("offset") ? body.get("offset").getAsInt() : 0;
        int limit = body.has("limit") ? body.get("limit").getAsInt() : 20;
        List<Room> matching = new ArrayList<>();
        for (Room room : rooms.values()) {
            if (type == null || type.isEmpty() || room.type.equals(type)) {
                matching.add(room);
            }
        }
        JsonArray list = new JsonArray();
        for (int i = offset; i < Math.min(matching.size(), offset + limit); i++) {
            list.add(roomJson(matching.get(i)));
        }
        JsonObject data = new JsonObject();
        data.add("rooms", list);
        data.addProperty("offset", offset + list.size());
        data.addProperty("hasMore", offset + list.size() < matching.size());
        return data;
    }

    private JsonObject roomAnswer(Room room) {
        JsonObject data = new JsonObject();
        data.add("roomInfo", roomJson(room));
        return data;
    }

    private JsonObject roomJson(Room room) {
        JsonObject json = new JsonObject();
        json.addProperty("id", room.id);
        json.addProperty("name", room.name);
        json.addProperty("type", room.type);
        json.addProperty("ownerId", room.ownerId);
        json.addProperty("customProperties", room.customProperties);
        json.addProperty("maxPlayerCount", room.maxPlayerCount);
        json.addProperty("playerCount", room.playerIds.size());
        json.addProperty("status", room.status);
        json.addProperty("createTime", String.valueOf(room.createTime));
        JsonArray list = new JsonArray();
        for (String id : room.playerIds) {
            list.add(playerJson(players.get(id)));
        }
        json.add("players", list);
        return json;
    }

    private static JsonObject playerJson(Player player) {
        JsonObject json = new JsonObject();
        json.addProperty("id", player.id);
        json.addProperty("status", player.status);
        json.addProperty("customStatus", player.customStatus);
        json.addProperty("customProperties", player.customProperties);
        return json;
    }

    /** An event to every player of the room but one (none when but is null). */
    private void tell(Room room, String but, String type, JsonObject data) {
        for (String id : room.playerIds) {
            if (!id.equals(but)) {
                push(players.get(id), type, data);
            }
        }
    }

    private void push(Player player, String type, JsonObject data) {
        JsonObject event = new JsonObject();
        event.addProperty("type", type);
        event.add("data", data);
        player.events.add(event);
        notifyAll();
    }

    private Room roomOf(Player player) {
        return player.roomId == null ? null : rooms.get(player.roomId);
    }

    private Room requireRoom(Player player) throws MiniGameServer.Refusal {
        Room room = roomOf(player);
        if (room == null) {
            throw new MiniGameServer.Refusal(400, 1007, "not in a room");
        }
        return room;
    }

    private void requireNoRoom(Player player) throws MiniGameServer.Refusal {
        if (roomOf(player) != null) {
            throw new MiniGameServer.Refusal(400, 1008, "already in a room");
        }
    }

    private Room ownedRoom(Player player) throws MiniGameServer.Refusal {
        Room room = requireRoom(player);
        if (!room.ownerId.equals(player.id)) {
            throw new MiniGameServer.Refusal(403, 1009, "only the room owner may do this");
        }
        return room;
    }

    private static String string(JsonObject object, String key) {
        JsonElement element = object.get(key);
        return element == null || element.isJsonNull() ? "" : element.getAsString();
    }

    void stop() {
        ticker.shutdownNow();
    }
}
