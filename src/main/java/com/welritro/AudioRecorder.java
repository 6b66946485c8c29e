/*
 * Static MP3 recording controller that shares one recorder, target directory and file name across
 * calls. init sets the directory after cancelling any existing recorder. start stores the name and
 * start time, and after a one-second delay on a background thread stops any running recording and
 * starts a new one writing to filepath/filename.mp3. stop halts the recorder and cancels a start
 * still waiting; cancel also deletes the file two seconds later. isRecordOk is true only while
 * recording at least 30 seconds after the last start call.
 */
package com.welritro;

import com.brimevo.comm.FileHelper;
import com.brimevo.comm.LogUnit;
import com.czt.mp3recorder.MP3Recorder;

import java.io.File;

public class AudioRecorder {
    private static MP3Recorder mMp3Recorder;
    private static String filename;
    private static String filepath;
    private static String fileext = ".mp3";
    private static Thread start_thd;
    public static long starttime;
    public static long filesize;

    public static boolean init(String filedir) {
        try {
            // cancel runs before filepath changes, so it deletes the previous session's file from
            // its own directory.
            if (mMp3Recorder != null) {
                AudioRecorder.cancel();
            }
            filepath = filedir;
            return true;
        } catch (Exception e) {
            LogUnit.printStackTrace(e);
        }
        return false;
    }

    public static boolean start(String fname) {
        try {
            // The result is false on every path; callers learn the state through getStatus.
            if (fname == null) throw new Exception("no set record config");
            filename = fname;
            starttime = System.currentTimeMillis();
            filesize = 0;
            // Interrupting a start thread still asleep ends it in the catch, so only the newest
            // start creates a recorder.
            if (start_thd != null) {
                start_thd.interrupt();
            }
            start_thd = new Thread() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(1000);
                        // stop() sets start_thd to null, which cancels a start still waiting here.
                        if (start_thd != null) {
                            LogUnit.i("recording", filename + fileext);
                            // A recording still running is stopped before the next one replaces it.
                            if (mMp3Recorder != null && mMp3Recorder.isRecording()) {
                                mMp3Recorder.stop();
                            }
                            mMp3Recorder = new MP3Recorder(new File(filepath, filename + fileext));
                            mMp3Recorder.start();
                            // Marks that no start is pending, so a later stop() interrupts
                            // nothing.
                            start_thd = null;
                        }
                    } catch (Exception e) {
                        LogUnit.printStackTrace(e);
                    }
                }
            };
            start_thd.start();
        } catch (Exception e) {
            LogUnit.printStackTrace(e);
        }
        return false;
    }

    public static int getStatus() {
        if (mMp3Recorder != null && mMp3Recorder.isRecording()) return 1;
        return 0;
    }

    public static boolean isRecordOk() {
        long end_time = System.currentTimeMillis();
        // Started 45 s ago while recording gives true; 29.9 s truncates to 29 and gives false.
        long seconds = (end_time - starttime) / 1000;
        return AudioRecorder.getStatus() == 1 && seconds >= 30;
    }

    public static boolean stop() {
        try {
            if (mMp3Recorder != null && mMp3Recorder.isRecording()) {
                mMp3Recorder.stop();
            }
            // A start still waiting is cancelled, so no recorder begins after stop returns.
            if (start_thd != null) {
                start_thd.interrupt();
                start_thd = null;
            }
            return true;
        } catch (Exception e) {
            LogUnit.printStackTrace(e);
        }
        return false;
    }

    public static void cancel() {
        try {
            AudioRecorder.stop();
            // Path and name are taken now, so a later init() or start() cannot redirect the
            // deletion.
            final String dir = filepath, name = filename + fileext;
            if (FileHelper.existsFile(new File(dir, name).getPath())) {
                // The file is deleted 2 s after stop, off the caller's thread.
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(2000);
                            FileHelper.deleteFile(dir, name);
                        } catch (Exception e) {
                        }
                    }
                }.start();
            }
        } catch (Exception e) {
            LogUnit.printStackTrace(e);
        }
    }

}
