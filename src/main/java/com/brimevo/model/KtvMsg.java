package com.brimevo.model;

/**
 * A command or status message: type is the KtvControl code, with a number, a text or a song.
 */
public class KtvMsg {
    public int type;
    public int count;
    public String data;
    public SongInfo song;

    public KtvMsg(int type, int count) {
        this.type = type;
        this.count = count;
    }

    public KtvMsg(int type, String data) {
        this.type = type;
        this.data = data;
    }

    public KtvMsg(int type, SongInfo song) {
        this.type = type;
        this.song = song;
    }
}
