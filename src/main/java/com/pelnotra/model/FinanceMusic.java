package com.pelnotra.model;

import com.pelnotra.ui.music.FmPlayerManager;

import java.io.Serializable;

/**
 * One FM track: a column's latest programme (FMMain's rows, from the "items" of the list JSON) or a
 * programme of a column (FinanceProgramFragment, from its "data"). Downloaded tracks are kept in the
 * object cache "FM_DOWNLOAD_MUSIC" keyed by url, so the class is Serializable.
 */
public class FinanceMusic implements Serializable, FmPlayerManager.UpdateListener {

    private static final long serialVersionUID = 1L;

    /** Column id on FMMain's rows, programme id in a column's programme list. */
    public int id;
    public int columnId;
    public String columnName;
    public String title;
    public String subtitle;
    public String lecturer;
    public String author;
    public String imageUrl;
    /** Audio address the player streams and the download reads. */
    public String url;
    public String playUrl;
    public String fileUrl;
    public String fileSize;
    public int duration;
    public int durationSeconds;
    public String durationText;
    /** Epoch milliseconds. */
    public long publishTime;
    public String date;
    public int listenCount;
    public int upCount;
    public String upCountText;
    public String upText;
    public String intro;
    public String detail;
    public String summary;
    /** File the download writes and the player opens once downloaded is set. */
    public String localPath;
    public long localSize;
    public boolean downloaded;
    public long downloadTime;

    /** FMMain registers the tapped track with the player; the track keeps no player state itself. */
    @Override
    public void onUpdate() {
    }
}
