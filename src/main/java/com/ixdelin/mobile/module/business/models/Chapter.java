/*
 * Holds one chapter as plain data: its id, type, order, title, trial flag, content types, text,
 * audio and media content, and links to the chapters before and after it. Most fields have only
 * getters, so they keep their default values unless something writes the fields directly. The id,
 * both neighbour links, showKnot and currentPosition can also be set. The class is Serializable,
 * so a whole chapter can be passed or stored as one object; ChapterIds pairs a chapter id with a
 * knot id for moving to a neighbouring chapter.
 */
package com.ixdelin.mobile.module.business.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 章节信息
 */
public class Chapter implements Serializable {

    private String id;          //章节id

    private int chapterType;    //章节类型

    /**
     * chapterOrder is a plain int with no range checked here, and it reads 0 when never filled.
     */
    private int chapterOrder;  //章节序号

    private String chapterTitle; //章节名称


    private boolean tryingToRead;   //试读


    /**
     * Declared as ArrayList, and getContentTypes hands back this same list object, so a caller's
     * edits change the chapter's own data.
     */
    private ArrayList<Integer> contentTypes;//小节内容类型

    private String audioIcon;

    /* 是否有知识点
     */
    private boolean existKnot;

    //观看人数
    private int watchNum;

    //时长
    private long duration;

    //音频地址
    private String audioUrl;

    //文本内容
    private String textContent;
    //音视频内容
    private List<MediaContent> audioContents;

    //本地参数，是否要显示知识点
    private boolean showKnot;

    /**
     * Both neighbour links stay null until their setters run, so anything reading
     * getPrevChapterIds or getNextChapterIds must allow for null.
     */
    private ChapterIds prevChapterIds;  //上一节（包含小节本身ID和所属知识id）

    private ChapterIds nextChapterIds;  //下一节（包含小节本身ID和所属知识id）

    //本地储存使用
    private int currentPosition;

    public ChapterIds getPrevChapterIds() {
        return prevChapterIds;
    }
    /**
     * currentPosition is kept for local storage only: toString leaves it out, and it reads 0 until
     * setCurrentPosition is called.
     */
    public int getCurrentPosition() {
        return currentPosition;
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPrevChapterIds(ChapterIds prevChapterIds) {
        this.prevChapterIds = prevChapterIds;
    }

    public ChapterIds getNextChapterIds() {
        return nextChapterIds;
    }

    public void setNextChapterIds(ChapterIds nextChapterIds) {
        this.nextChapterIds = nextChapterIds;
    }

    public String getTextContent() {
        return textContent;
    }

    public String getId() {
        return id;
    }

    public int getChapterType() {
        return chapterType;
    }

    public int getChapterOrder() {
        return chapterOrder;
    }

    public String getChapterTitle() {
        return chapterTitle;
    }

    public boolean isTryingToRead() {
        return tryingToRead;
    }

    public ArrayList<Integer> getContentTypes() {
        return contentTypes;
    }

    public String getAudioIcon() {
        return audioIcon;
    }

    public boolean isExistKnot() {
        return existKnot;
    }

    public int getWatchNum() {
        return watchNum;
    }

    public long getDuration() {
        return duration;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public List<MediaContent> getAudioContents() {
        return audioContents;
    }

    public boolean isShowKnot() {
        return showKnot;
    }

    public void setShowKnot(boolean showKnot) {
        this.showKnot = showKnot;
    }

    @Override
    public String toString() {
        // Prints the content fields but leaves out prevChapterIds, nextChapterIds and
        // currentPosition; audioContents prints through the list's own toString and each
        // MediaContent's toString.
        return "Chapter{" +
                "id='" + id + '\'' +
                ", chapterType=" + chapterType +
                ", chapterOrder=" + chapterOrder +
                ", chapterTitle='" + chapterTitle + '\'' +
                ", tryingToRead=" + tryingToRead +
                ", contentTypes=" + contentTypes +
                ", audioIcon='" + audioIcon + '\'' +
                ", existKnot=" + existKnot +
                ", watchNum=" + watchNum +
                ", duration=" + duration +
                ", audioUrl='" + audioUrl + '\'' +
                ", textContent='" + textContent + '\'' +
                ", audioContents=" + audioContents +
                ", showKnot=" + showKnot +
                '}';
    }

    /**
     * 章节ID
     */
    public static class ChapterIds{
        /**
         * Both ids are primitive longs, so an id that was never set reads as 0, not null.
         */
        private long chapterId;

        private long knotId;

        public long getChapterId() {
            return chapterId;
        }

        public void setChapterId(long chapterId) {
            this.chapterId = chapterId;
        }

        public long getKnotId() {
            return knotId;
        }

        public void setKnotId(long knotId) {
            this.knotId = knotId;
        }
    }

}
