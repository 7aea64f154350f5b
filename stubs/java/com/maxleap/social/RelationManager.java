// Stand-in for the MaxLeap social SDK "Hermes" (not served): members' relations (friend, blacklisted), kept by the
// Hermes server the SDK was pointed at (the app's stand-in backend, under hermes/relations).
package com.maxleap.social;

import com.maxleap.StandInRest;
import com.maxleap.social.entity.Relation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RelationManager {

    private final String server;

    RelationManager(String server) {
        this.server = server;
    }

    /** The relation of userId to followerId, or null when there is none. */
    public void getRelation(String userId, String followerId, final DataHandler<Relation> handler) {
        find(userId, followerId, new StandInRest.Result() {
            @Override
            public void onDone(JSONObject body, String error) {
                if (error != null) {
                    handler.onError(new HermsException(error));
                } else {
                    handler.onSuccess(Relation.fromJson(StandInRest.results(body).optJSONObject(0)));
                }
            }
        });
    }

    /** Creates the relation, or updates the one there is; answers the relations stored. */
    public void createOrUpdateRelation(final String userId, final String followerId, final boolean friendCircle, final boolean black, final DataHandler<JSONArray> handler) {
        find(userId, followerId, new StandInRest.Result() {
            @Override
            public void onDone(JSONObject body, String error) {
                if (error != null) {
                    handler.onError(new HermsException(error));
                    return;
                }
                JSONObject old = StandInRest.results(body).optJSONObject(0);
                JSONObject relation;
                try {
                    relation = new JSONObject().put("userId", userId).put("followerId", followerId)
                            .put("friendCircle", friendCircle).put("black", black);
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                StandInRest.call(server, old == null ? "POST" : "PUT", "hermes/relations" + (old == null ? "" : "/" + old.optString("objectId")), relation, new StandInRest.Result() {
                    @Override
                    public void onDone(JSONObject body, String error) {
                        if (error != null) {
                            handler.onError(new HermsException(error));
                        } else {
                            handler.onSuccess(new JSONArray().put(body));
                        }
                    }
                });
            }
        });
    }

    private void find(String userId, String followerId, StandInRest.Result result) {
        try {
            JSONObject where = new JSONObject().put("userId", userId).put("followerId", followerId);
            StandInRest.call(server, "GET", "hermes/relations?where=" + android.net.Uri.encode(where.toString()), null, result);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
