/*
 * Turns server JSON text into Circle, Comment, Zan and User objects with org.json. The list reader
 * builds a light author from a nested user object or, failing that, a userId field. The detail
 * reader and the comments reader share parseComments and parseUser, which fill every profile
 * field. Missing fields mostly become empty strings, zero or false through the opt methods, but
 * getJSONObject and getString on array items still throw JSONException when an item has the wrong
 * type.
 */
package com.ixdelin.mobile.module.circle.parser;

import com.ixdelin.mobile.module.circle.models.Circle;
import com.ixdelin.mobile.module.circle.models.Comment;
import com.ixdelin.mobile.module.circle.models.User;
import com.ixdelin.mobile.module.circle.models.Zan;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the moments list answer ({"results": [moment with its "user"]}), one moment's detail (with
 * its "zans" and "comments") and the comments list answer.
 */
public class CircleJsonParser {

    /**
     * A missing results array gives an empty list rather than an error.
     */
    public static List<Circle> parseCircles(String json) throws JSONException {
        List<Circle> circles = new ArrayList<>();
        JSONArray results = new JSONObject(json).optJSONArray("results");
        for (int i = 0; results != null && i < results.length(); i++) {
            JSONObject item = results.getJSONObject(i);
            JSONObject user = item.optJSONObject("user");
            ArrayList<String> urls = new ArrayList<>();
            JSONArray pictures = item.optJSONArray("pictures");
            for (int j = 0; pictures != null && j < pictures.length(); j++) {
                urls.add(pictures.getString(j));
            }
            User author = new User();
            // With no nested user object the id falls back to the item's userId, and nickname and
            // icon stay null.
            author.setId(user == null ? item.optString("userId") : user.optString("id"));
            if (user != null) {
                author.setNickname(user.optString("nickName", null));
                author.setIcon(user.optString("icon", null));
            }
            circles.add(new Circle(item.optString("objectId"), author, item.optString("content"), urls, item.optLong("createdAt")));
        }
        return circles;
    }

    /** One moment with its likes and comments; null when the answer holds none. */
    public static Circle parseCircle(String json) throws JSONException {
        JSONObject item = new JSONObject(json);
        // optString gives an empty string for a missing objectId, so an answer without an id is
        // treated as no moment.
        if (item.optString("objectId").isEmpty()) {
            return null;
        }
        ArrayList<String> urls = new ArrayList<>();
        JSONArray pictures = item.optJSONArray("pictures");
        for (int j = 0; pictures != null && j < pictures.length(); j++) {
            urls.add(pictures.getString(j));
        }
        Circle circle = new Circle(item.getString("objectId"), parseUser(item.optJSONObject("user")), item.optString("content"), urls, item.optLong("createdAt"));
        // isNull is true both for a missing key and for a JSON null, and both leave share null.
        circle.setShare(item.isNull("share") ? null : item.optString("share"));
        JSONArray zans = item.optJSONArray("zans");
        for (int i = 0; zans != null && i < zans.length(); i++) {
            Zan zan = new Zan();
            zan.setObjectId(zans.getJSONObject(i).optString("objectId"));
            // Each like takes the parent moment's id instead of reading one from its own JSON.
            zan.setShuoId(circle.getObjectId());
            zan.setUser(parseUser(zans.getJSONObject(i).optJSONObject("user")));
            circle.getZans().add(zan);
        }
        // The comments array goes through the same reader as the comments list answer, and a
        // missing array adds nothing.
        circle.getComments().addAll(parseComments(item.optJSONArray("comments")));
        return circle;
    }

    public static ArrayList<Comment> parseComments(String json) throws JSONException {
        return parseComments(new JSONObject(json).optJSONArray("results"));
    }

    private static ArrayList<Comment> parseComments(JSONArray results) throws JSONException {
        ArrayList<Comment> comments = new ArrayList<>();
        for (int i = 0; results != null && i < results.length(); i++) {
            JSONObject item = results.getJSONObject(i);
            Comment comment = new Comment();
            comment.setObjectId(item.optString("objectId"));
            comment.setShuoId(item.optString("shuoId"));
            comment.setContent(item.optString("content"));
            comment.setFriendCircle(item.optBoolean("friendCircle"));
            comment.setRead(item.optBoolean("read"));
            comment.setUser(parseUser(item.optJSONObject("user")));
            comment.setToUser(parseUser(item.optJSONObject("toUser")));
            comment.setHostUser(parseUser(item.optJSONObject("hostUser")));
            comments.add(comment);
        }
        return comments;
    }

    /**
     * Always returns a User, with nothing set when json is null, so callers never get a null
     * author, commenter or liker; missing names stay null through the null fallbacks, while a
     * missing id becomes an empty string.
     */
    private static User parseUser(JSONObject json) {
        User user = new User();
        if (json != null) {
            user.setId(json.optString("id"));
            user.setNickname(json.optString("nickName", null));
            user.setIcon(json.optString("icon", null));
            user.setBackground(json.optString("background", null));
            user.setSignature(json.optString("signature", null));
            user.setRemarkname(json.optString("remarkName", null));
        }
        return user;
    }
}
