/*
 * Holds one saved progress record as plain fields that only the nested Builder writes and only the
 * getters read, so outside this class only a Builder's setters change a record. DaoManagerHelper
 * fills a Builder from each cursor row and writes records back field for field, each field going
 * to the table column of the same name. toString prints every field by name.
 */
package com.ixdelin.mobile.module.common.models.db;

/**
 * How far a member got in one chapter of a paid-knowledge product: the scroll position of a text
 * chapter (chapterType 1) or the play position in milliseconds of an audio chapter (chapterType 2),
 * with the progress in percent. Kept in the local database by DaoManagerHelper.
 */
public class ChapterEntity {
    private String productId;
    private String chapterId;
    private int scrollY;
    private int progress;
    private int chapterType;
    private long windowIndex;
    private String url;

    public String getProductId() {
        return productId;
    }

    public String getChapterId() {
        return chapterId;
    }

    public int getScrollY() {
        return scrollY;
    }

    public int getProgress() {
        return progress;
    }

    public int getChapterType() {
        return chapterType;
    }

    public long getWindowIndex() {
        return windowIndex;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return "ChapterEntity{productId=" + productId + ", chapterId=" + chapterId + ", scrollY=" + scrollY
                + ", progress=" + progress + ", chapterType=" + chapterType + ", windowIndex=" + windowIndex + ", url=" + url + "}";
    }

    /**
     * Every setter writes straight into the one entity this builder made and returns the builder
     * for chaining; fields never set keep Java defaults, null for strings and zero for numbers.
     */
    public static class Builder {
        private final ChapterEntity entity = new ChapterEntity();

        public Builder setProductId(String productId) {
            entity.productId = productId;
            return this;
        }

        public Builder setChapterId(String chapterId) {
            entity.chapterId = chapterId;
            return this;
        }

        public Builder setScrollY(int scrollY) {
            entity.scrollY = scrollY;
            return this;
        }

        public Builder setProgress(int progress) {
            entity.progress = progress;
            return this;
        }

        public Builder setChapterType(int chapterType) {
            entity.chapterType = chapterType;
            return this;
        }

        public Builder setWindowIndex(long windowIndex) {
            entity.windowIndex = windowIndex;
            return this;
        }

        public Builder setUrl(String url) {
            entity.url = url;
            return this;
        }

        /**
         * Returns that same instance rather than a copy, so a setter called afterwards changes the
         * record already handed out, and a builder reused for a second record yields the same
         * object twice.
         */
        public ChapterEntity create() {
            return entity;
        }
    }
}
