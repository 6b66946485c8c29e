package com.brimevo.model;

/**
 * A recorded song, as handed to the audio page.
 */
public class AudioRecord {
}
