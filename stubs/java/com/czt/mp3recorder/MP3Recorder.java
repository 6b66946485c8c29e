// Stand-in for the MP3 recorder library, which no registry serves. A microphone is a device, so
// this plain stand-in records nothing: start() creates the named (empty) file and marks it
// recording, stop() ends that.
package com.czt.mp3recorder;

import java.io.File;
import java.io.IOException;

public class MP3Recorder {
    private File file;
    private boolean recording = false;

    public MP3Recorder(File file) {
        this.file = file;
    }

    public void start() throws IOException {
        file.createNewFile();
        recording = true;
    }

    public boolean isRecording() {
        return recording;
    }

    public void stop() {
        recording = false;
    }
}
