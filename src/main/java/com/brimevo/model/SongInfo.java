package com.brimevo.model;

/**
 * One song. ATrack is the audio rule: 0 or 1 the track of the original, 2 or 3 the stereo
 * channel. isPlaying is 1 for a requested song being played, 2 for a public one.
 */
public class SongInfo {
    public String SongId;
    public String Name;
    public String Actor;
    public String Mv;
    public String Type;
    public String Tags;
    public String ActorImg;
    public String Url;
    public int ATrack = 0;
    public int isPlaying = 0;
}
