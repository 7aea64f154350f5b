package com.ixdelin.mobile.module.circle.parser;

import com.ixdelin.mobile.module.circle.models.Circle;
import com.ixdelin.mobile.module.circle.models.User;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the moments list answer ({"results": [moment with its "user"]}).
 */
public class CircleJsonParser {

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
            author.setId(user == null ? item.optString("userId") : user.optString("id"));
            if (user != null) {
                author.setNickname(user.optString("nickName", null));
                author.setIcon(user.optString("icon", null));
            }
            circles.add(new Circle(item.optString("objectId"), author, item.optString("content"), urls, item.optLong("createdAt")));
        }
        return circles;
    }
}
