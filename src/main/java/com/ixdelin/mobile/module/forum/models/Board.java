/*
 * Holds the board header (title, picture, brief, follower and post counts), its themes, the
 * member's follow state and the points cost of posting. It is Serializable so it can travel in a
 * Bundle or Intent, as args() and SendPostActivity do. Only the follower and post counts can be
 * changed after loading.
 */
package com.ixdelin.mobile.module.forum.models;

import java.io.Serializable;
import java.util.List;

/**
 * A forum board (GET post/board/{id}): header counts, themes, and what posting costs in points.
 */
public class Board implements Serializable {

    private String objectId;
    private String title;
    private String pic;
    private String brief;
    private int followNum;
    private int postNum;
    private List<BoardTheme> themes;
    private boolean attentionIn;
    /**
     * When true, postingConsumeIntegralNum holds the number of points a post costs.
     */
    private boolean postingConsumeIntegral;
    private int postingConsumeIntegralNum;

    public String getObjectId() {
        return objectId;
    }

    public String getTitle() {
        return title;
    }

    public String getPic() {
        return pic;
    }

    public String getBrief() {
        return brief;
    }

    public int getFollowNum() {
        return followNum;
    }

    /**
     * The follower and post counts have setters, so the header can be updated after a follow or a
     * new post without loading the board again.
     */
    public void setFollowNum(int followNum) {
        this.followNum = followNum;
    }

    public int getPostNum() {
        return postNum;
    }

    public void setPostNum(int postNum) {
        this.postNum = postNum;
    }

    public List<BoardTheme> getThemes() {
        return themes;
    }

    public boolean isAttentionIn() {
        return attentionIn;
    }

    public boolean isPostingConsumeIntegral() {
        return postingConsumeIntegral;
    }

    public int getPostingConsumeIntegralNum() {
        return postingConsumeIntegralNum;
    }
}
