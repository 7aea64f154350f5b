// Stand-in for the MaxLeap social SDK "Hermes" (not served): posts of the moments feed, kept by the Hermes server
// the SDK was pointed at (the app's stand-in backend, under hermes/shuoshuo).
package com.maxleap.social;

import com.maxleap.StandInRest;
import com.maxleap.social.entity.ShuoShuo;

import org.json.JSONObject;

public class ShuoShuoManager {

    private final String server;

    ShuoShuoManager(String server) {
        this.server = server;
    }

    /** Stores the post; answers its id. */
    public void createOrUpdateShuoShuo(ShuoShuo shuoShuo, final DataHandler handler) {
        StandInRest.call(server, "POST", "hermes/shuoshuo", shuoShuo.toJson(), new StandInRest.Result() {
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

    /** Removes the post of userId (the server refuses another member's). */
    public void deleteShuoShuo(String userId, String shuoId, DataHandler<Void> handler) {
        StandInRest.call(server, "DELETE", "hermes/shuoshuo/" + shuoId + "?userId=" + userId, null, CommentManager.done(handler));
    }
}
