/*
 * Holds the two lists Gson fills from the reply; a list stays null when its key is missing from
 * the JSON. Both nested classes are read-only holders: private fields filled by Gson and exposed
 * through getters, with missing numbers left at 0 and missing texts at null.
 */
package com.pelnotra.model;

import java.util.List;

/**
 * The FM list JSON (MusicHelper request type 1), read with Gson:
 * {"items":[column item...], "data":[programme...]}. FMMain builds its column rows from items
 * (every item carries its column's id and title), FinanceProgramFragment the programme list of
 * one column from data.
 */
public class MusicListResponse {

    /**
     * Null when the reply has no "items" key, so callers must check before iterating.
     */
    private List<MusicColumnItem> items;
    /**
     * Null when the reply has no "data" key.
     */
    private List<MusicItem> data;

    /**
     * Returns the parsed list itself rather than a copy, so changes to it show through to this
     * response.
     */
    public List<MusicColumnItem> getItems() {
        return items;
    }

    public List<MusicItem> getData() {
        return data;
    }

    /** A programme as listed under its column on FMMain. */
    public static class MusicColumnItem {
        private int id;
        private String title;
        private String subtitle;
        private String lecturer;
        private String imageUrl;
        private String url;
        /** Seconds. */
        private String duration;
        /**
         * 0 when absent from the item.
         */
        private int upCount;
        private String upText;
        private String detail;
        private String intro;
        private String playUrl;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public String getLecturer() {
            return lecturer;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getUrl() {
            return url;
        }

        public String getDuration() {
            return duration;
        }

        public int getUpCount() {
            return upCount;
        }

        public String getUpText() {
            return upText;
        }

        public String getDetail() {
            return detail;
        }

        public String getIntro() {
            return intro;
        }

        public String getPlayUrl() {
            return playUrl;
        }
    }

    /** A programme of a column. */
    public static class MusicItem {
        /**
         * Programme id; 0 when absent, like every int field here.
         */
        private int id;
        private int columnId;
        private String columnName;
        private String name;
        private String author;
        private String imageUrl;
        /** Seconds. */
        private String duration;
        /** Epoch milliseconds. */
        private long publishTime;
        private String playUrl;
        private String summary;
        /**
         * 0 when absent.
         */
        private int playCount;
        private String fileUrl;
        private String fileSize;

        public int getId() {
            return id;
        }

        public int getColumnId() {
            return columnId;
        }

        public String getColumnName() {
            return columnName;
        }

        public String getName() {
            return name;
        }

        public String getAuthor() {
            return author;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getDuration() {
            return duration;
        }

        /**
         * Epoch milliseconds as a long; MusicHelper.format(long) turns it into a yyyy-MM-dd date.
         */
        public long getPublishTime() {
            return publishTime;
        }

        public String getPlayUrl() {
            return playUrl;
        }

        public String getSummary() {
            return summary;
        }

        public int getPlayCount() {
            return playCount;
        }

        public String getFileUrl() {
            return fileUrl;
        }

        public String getFileSize() {
            return fileSize;
        }
    }
}
