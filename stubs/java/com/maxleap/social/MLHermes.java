// Stand-in for the MaxLeap social SDK "Hermes" (not served): records the server and app keys it is initialised with;
// once initialised, its managers keep posts on that server (the app's stand-in backend).
package com.maxleap.social;

import android.content.Context;

public class MLHermes {

    private static String serverUrl;
    private static String appId;
    private static String apiKey;

    public static void useServer(String url) {
        serverUrl = url;
    }

    private static ShuoShuoManager shuoShuoManager;
    private static CommentManager commentManager;
    private static RelationManager relationManager;

    public static void initialize(Context context, String appId, String apiKey) {
        MLHermes.appId = appId;
        MLHermes.apiKey = apiKey;
        shuoShuoManager = new ShuoShuoManager(serverUrl);
        commentManager = new CommentManager(serverUrl);
        relationManager = new RelationManager(serverUrl);
    }

    /** Null until initialize. */
    public static ShuoShuoManager getShuoShuoManager() {
        return shuoShuoManager;
    }

    public static CommentManager getCommentManager() {
        return commentManager;
    }

    public static RelationManager getRelationManager() {
        return relationManager;
    }
}
