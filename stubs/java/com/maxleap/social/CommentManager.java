// Stand-in for the MaxLeap social SDK "Hermes" (not served): comments and likes ("zan") on posts, kept by the
// Hermes server the SDK was pointed at (the app's stand-in backend, under hermes/comments).
package com.maxleap.social;

import com.maxleap.StandInRest;
import com.maxleap.social.entity.Comment;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class CommentManager {

    private final String server;

    CommentManager(String server) {
        this.server = server;
    }

    /** A comment by userId on the post, replying to toUserId; answers its id. */
    public void createComment(String userId, String shuoId, String content, boolean friendCircle, String toUserId, String hostUserId, DataHandler<String> handler) {
        create(userId, shuoId, content, false, friendCircle, toUserId, hostUserId, handler);
    }

    /** A like by userId of the post; answers its id. */
    public void favoriteComment(String userId, String shuoId, boolean friendCircle, String toUserId, String hostUserId, DataHandler<String> handler) {
        create(userId, shuoId, null, true, friendCircle, toUserId, hostUserId, handler);
    }

    private void create(String userId, String shuoId, String content, boolean zan, boolean friendCircle, String toUserId, String hostUserId, final DataHandler<String> handler) {
        JSONObject comment;
        try {
            comment = new JSONObject().put("userId", userId).put("shuoId", shuoId).put("content", content).put("zan", zan)
                    .put("friendCircle", friendCircle).put("toUserId", toUserId).put("hostUserId", hostUserId).put("read", false);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        StandInRest.call(server, "POST", "hermes/comments", comment, new StandInRest.Result() {
            @Override
            public void onDone(JSONObject body, String error) {
                if (error != null) {
                    handler.onError(new HermsException(error));
                } else {
                    handler.onSuccess(body.optString("objectId"));
                }
            }
        });
    }

    /** Removes a comment or like. */
    public void deleteComment(String objectId, final DataHandler<Void> handler) {
        StandInRest.call(server, "DELETE", "hermes/comments/" + objectId, null, done(handler));
    }

    /** Stores the read flag of each comment; answers once all are stored. */
    public void updateUnreadStatus(List<Comment> comments, final DataHandler<Void> handler) {
        final int[] left = {comments.size()};
        final String[] failed = {null};
        if (comments.isEmpty()) {
            handler.onSuccess(null);
        }
        for (Comment comment : comments) {
            JSONObject read;
            try {
                read = new JSONObject().put("read", comment.isRead());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            StandInRest.call(server, "PUT", "hermes/comments/" + comment.getObjectId(), read, new StandInRest.Result() {
                @Override
                public void onDone(JSONObject body, String error) {
                    failed[0] = error != null ? error : failed[0];
                    if (--left[0] == 0) {
                        done(handler).onDone(null, failed[0]);
                    }
                }
            });
        }
    }

    static StandInRest.Result done(final DataHandler<Void> handler) {
        return new StandInRest.Result() {
            @Override
            public void onDone(JSONObject body, String error) {
                if (error != null) {
                    handler.onError(new HermsException(error));
                } else {
                    handler.onSuccess(null);
                }
            }
        };
    }
}
