// Stand-in for the MaxLeap IM SDK (not served): an IM client with no server. Login succeeds locally with the client
// id of its options, message listeners are kept. Messages to strangers (customer service) are kept as each stranger's
// history on this machine, apart for each client (member); the other side speaks through receive() and presence(),
// which the host calls. Friend and group chats are kept the same way; groups and friends are kept by the stand-in
// backend (im/groups, im/clients/{id}/friends), reached through StandInRest.
package com.maxleap.im;

import com.maxleap.StandInRest;
import com.maxleap.im.entity.Friend;
import com.maxleap.im.entity.Group;
import com.maxleap.im.entity.Message;

import org.json.JSONArray;
import org.json.JSONObject;

import com.maxleap.im.entity.MessageHistory;
import com.maxleap.im.entity.Stranger;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map;

public class MLParrot {

    private static final MLParrot instance = new MLParrot();
    private IMSocketService.Options options;
    private final List<DataHandler<Message>> messageHandlers = new ArrayList<>();
    private final List<DataHandler<String>> onlineHandlers = new ArrayList<>();
    private final List<DataHandler<String>> offlineHandlers = new ArrayList<>();
    /** Each client's messages exchanged with each stranger, oldest first, by client id, then stranger id. */
    private final Map<String, Map<String, List<Message>>> strangerChats = new LinkedHashMap<>();

    public static MLParrot getInstance() {
        return instance;
    }

    public boolean isInited() {
        return options != null;
    }

    public IMSocketService.Options getBaseOptions() {
        return new IMSocketService.Options();
    }

    public void initWithCustomOptions(IMSocketService.Options options) {
        this.options = options;
    }

    public void login(DataHandler<String> handler) {
        if (options == null) {
            handler.onError(new ParrotException("MLParrot is not initialized"));
        } else {
            handler.onSuccess(options.client);
        }
    }

    public void onMessage(DataHandler<Message> handler) {
        if (!messageHandlers.contains(handler)) {
            messageHandlers.add(handler);
        }
    }

    public void offMessage(DataHandler<Message> handler) {
        messageHandlers.remove(handler);
    }

    public void logOut(String installationId, DataHandler<Void> handler) {
        handler.onSuccess(null);
    }

    public void destroy() {
        options = null;
        messageHandlers.clear();
    }

    public void onStrangerOnline(DataHandler<String> handler) {
        onlineHandlers.add(handler);
    }

    public void offStrangerOnline(DataHandler<String> handler) {
        onlineHandlers.remove(handler);
    }

    public void onStrangerOffline(DataHandler<String> handler) {
        offlineHandlers.add(handler);
    }

    public void offStrangerOffline(DataHandler<String> handler) {
        offlineHandlers.remove(handler);
    }

    public void onFriendOnline(DataHandler<String> handler) {
        onStrangerOnline(handler);
    }

    public void offFriendOnline(DataHandler<String> handler) {
        offStrangerOnline(handler);
    }

    public void onFriendOffline(DataHandler<String> handler) {
        onStrangerOffline(handler);
    }

    public void offFriendOffline(DataHandler<String> handler) {
        offStrangerOffline(handler);
    }

    /** The strangers this user has talked with, each with its last message. */
    public void listStrangers(DataListHandler<Stranger> handler) {
        List<Stranger> strangers = new ArrayList<>();
        for (Map.Entry<String, List<Message>> chat : mine(strangerChats).entrySet()) {
            Message last = chat.getValue().get(chat.getValue().size() - 1);
            strangers.add(new Stranger(chat.getKey(), new MessageHistory(last.getTs(), last.getContent())));
        }
        handler.onSuccess(strangers);
    }

    /** The messages exchanged with a stranger, oldest first. */
    public void listStrangerMessages(String strangerId, DataListHandler<Message> handler) {
        List<Message> chat = mine(strangerChats).get(strangerId);
        handler.onSuccess(chat == null ? new ArrayList<Message>() : new ArrayList<>(chat));
    }

    /** Sends a text to a stranger: kept in that stranger's history, from this user. */
    public void sendToStranger(String strangerId, Message.Content content, String remark, DataHandler<Message> handler) {
        if (options == null) {
            handler.onError(new ParrotException("MLParrot is not logged in"));
            return;
        }
        Message message = new Message(new Message.From(Message.From.FRIEND, options.client, null),
                System.currentTimeMillis(), content, remark);
        chat(strangerChats, strangerId).add(message);
        handler.onSuccess(message);
    }

    /** A stranger's message arrives: it joins the history and goes to every message listener. */
    public void receive(Message message) {
        if (message.getFrom().fromStranger()) {
            chat(strangerChats, message.getFrom().getId()).add(message);
        } else {
            String key = message.getFrom().fromGroup() ? "group:" + message.getFrom().getGid() : "friend:" + message.getFrom().getId();
            chat(conversations, key).add(message);
        }
        for (DataHandler<Message> handler : new ArrayList<>(messageHandlers)) {
            handler.onSuccess(message);
        }
    }

    /** A stranger comes online or goes offline. */
    public void presence(String strangerId, boolean online) {
        for (DataHandler<String> handler : new ArrayList<>(online ? onlineHandlers : offlineHandlers)) {
            handler.onSuccess(strangerId);
        }
    }

    /** The logged-in client's chat under that key (a stranger's id, or "friend:id" / "group:id"), made when new. */
    private List<Message> chat(Map<String, Map<String, List<Message>>> byClient, String key) {
        List<Message> chat = mine(byClient).get(key);
        if (chat == null) {
            chat = new ArrayList<>();
            mine(byClient).put(key, chat);
        }
        return chat;
    }

    /** The logged-in client's part of chats kept by client id. */
    private Map<String, List<Message>> mine(Map<String, Map<String, List<Message>>> byClient) {
        String client = options == null ? null : options.client;
        if (!byClient.containsKey(client)) {
            byClient.put(client, new LinkedHashMap<String, List<Message>>());
        }
        return byClient.get(client);
    }

    /** Groups whose attributes contain each condition's text (attributes.name ~ "%text%"), skip and limit applied. */
    public void searchGroups(Map<String, String> conditions, String sort, final int skip, final int limit, final DataListHandler<Group> handler) {
        final Map<String, String> wanted = conditions;
        StandInRest.list("im/groups", null, new StandInRest.Result() {
            @Override
            public void onDone(JSONObject body, String error) {
                if (error != null) {
                    handler.onError(new ParrotException(error));
                    return;
                }
                List<Group> groups = new ArrayList<>();
                JSONArray results = StandInRest.results(body);
                for (int i = 0; i < results.length(); i++) {
                    JSONObject attributes = results.optJSONObject(i).optJSONObject("attributes");
                    boolean fits = true;
                    for (Map.Entry<String, String> condition : wanted.entrySet()) {
                        String have = attributes == null ? "" : attributes.optString(condition.getKey());
                        fits &= have.toLowerCase().contains(condition.getValue().toLowerCase());
                    }
                    if (fits) {
                        groups.add(new Group(results.optJSONObject(i)));
                    }
                }
                handler.onSuccess(groups.subList(Math.min(skip, groups.size()), (int) Math.min((long) skip + limit, groups.size())));
            }
        });
    }

    /** The friends of the logged-in client. */
    public void listFriends(final DataListHandler<Friend> handler) {
        if (options == null) {
            handler.onError(new ParrotException("MLParrot is not initialized"));
            return;
        }
        StandInRest.list("im/clients/" + options.client + "/friends", null, new StandInRest.Result() {
            @Override
            public void onDone(JSONObject body, String error) {
                if (error != null) {
                    handler.onError(new ParrotException(error));
                    return;
                }
                List<Friend> friends = new ArrayList<>();
                JSONArray results = StandInRest.results(body);
                for (int i = 0; i < results.length(); i++) {
                    friends.add(new Friend(results.optJSONObject(i).optString("friend")));
                }
                handler.onSuccess(friends);
            }
        });
    }

    /** Makes a member a friend of the logged-in client (kept by the stand-in backend). */
    public void addFriend(final String friendId, final DataHandler<String> handler) {
        if (options == null) {
            handler.onError(new ParrotException("MLParrot is not logged in"));
            return;
        }
        JSONObject friend = new JSONObject();
        try {
            friend.put("friend", friendId);
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
        StandInRest.call("POST", "im/clients/" + options.client + "/friends", friend, new StandInRest.Result() {
            @Override
            public void onDone(JSONObject body, String error) {
                if (error != null) {
                    handler.onError(new ParrotException(error));
                } else {
                    handler.onSuccess(friendId);
                }
            }
        });
    }

    /** The messages of a chat with a friend (or, with fromGroup, in a group), oldest first. */
    public void listFriendMessages(String friendId, DataListHandler<Message> handler) {
        List<Message> chat = mine(conversations).get("friend:" + friendId);
        handler.onSuccess(chat == null ? new ArrayList<Message>() : new ArrayList<>(chat));
    }

    public void listGroupMessages(String groupId, DataListHandler<Message> handler) {
        List<Message> chat = mine(conversations).get("group:" + groupId);
        handler.onSuccess(chat == null ? new ArrayList<Message>() : new ArrayList<>(chat));
    }

    public void sendToFriend(String friendId, Message.Content content, DataHandler<Message> handler) {
        send("friend:" + friendId, new Message.From(Message.From.FRIEND, options == null ? null : options.client, null), content, handler);
    }

    public void sendToGroup(String groupId, Message.Content content, DataHandler<Message> handler) {
        send("group:" + groupId, new Message.From(Message.From.GROUP, options == null ? null : options.client, groupId), content, handler);
    }

    /** Each client's friend and group chats, oldest message first, by client id, then "friend:id" or "group:id". */
    private final Map<String, Map<String, List<Message>>> conversations = new LinkedHashMap<>();

    private void send(String key, Message.From from, Message.Content content, DataHandler<Message> handler) {
        if (options == null) {
            handler.onError(new ParrotException("MLParrot is not logged in"));
            return;
        }
        Message message = new Message(from, System.currentTimeMillis(), content, null);
        chat(conversations, key).add(message);
        handler.onSuccess(message);
    }
}
