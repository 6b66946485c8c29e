/*
 * Holds the app's process-wide state in static fields that the player, the controller and the
 * pages read and write directly. InitRegistConfig must run first. It stores the context, copies
 * the bundled config.ini from the assets into the files folder the first time, points IniHelper at
 * that copy and records the app and system versions. Then loadConfig fills the server, key, client
 * and run-mode fields from section Setting. initIpConfig fills localIp separately.
 */
package com.brimevo.core;

import android.content.Context;
import android.os.Build;

import com.brimevo.comm.FileHelper;
import com.brimevo.comm.IniHelper;
import com.brimevo.comm.LogUnit;
import com.brimevo.model.SongInfo;

import java.io.InputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;

import org.apache.commons.io.IOUtils;

/**
 * Shared state of the app: the playing status, the song lists, the player and controller, and
 * the settings read from config.ini (IniHelper format, section "Setting").
 */
public class KtvConfig {
    public static final String CONFIG_FILE = "config.ini";

    /**
     * Mutable status that KtvPlayer fills with the state and the playing id and name before the
     * controller sends it out.
     */
    public static class KtvStatus {
        public int isPlaying = 0;// 0 idle, 1 playing, 2 paused, 3 loading
        public String PlayingId = "";
        public String PlayingName = "";
        public int isMusic = 0;// 1 accompaniment, 0 original
        public int isMute = 0;
        public int isRecording = 0;
    }

    /**
     * A single shared instance, always changed in place and never replaced.
     */
    public static KtvStatus ktvStatus = new KtvStatus();
    public static ArrayList<SongInfo> selecteds = new ArrayList<SongInfo>();
    public static ArrayList<SongInfo> playeds = new ArrayList<SongInfo>();
    public static ArrayList<SongInfo> adsSongs = new ArrayList<SongInfo>();
    public static ArrayList<SongInfo> downloads = new ArrayList<SongInfo>();
    public static int selected_count = 0;
    public static int ads_index = 0;
    public static SongInfo playingSong;

    public static KtvPlayer player;
    public static KtvControl controler;
    public static Context mContext;

    public static String song_server = "";
    public static String net_server = "";
    public static String singer_img_server = "";
    public static String client_id = "";
    public static String signkey = "";
    public static String sdcard_res_path = "";
    public static String localIp = "";
    public static String language = "";
    public static String AppVersion = "";
    public static String SysVersion = "";
    public static String RunMode = "";
    public static String local_serverIp = "";
    public static int local_port = 0;

    public static boolean allowDownSong = false;
    public static boolean isOpenBdSpeech = false;
    public static boolean isChangePlaying = false;
    public static boolean isdebug = false;
    public static boolean isOpenSoftWare = false;
    public static int isRuning = 0;

    /**
     * Makes the files folder the app's working folder, puts the shipped settings there on the
     * first start and reads them.
     */
    public static void InitRegistConfig(Context context) {
        mContext = context;
        try {
            // Ends with a slash so file names can be appended directly, as the config path is on
            // the next line.
            sdcard_res_path = context.getFilesDir().getAbsolutePath() + "/";
            String config = sdcard_res_path + CONFIG_FILE;
            // Copied only when absent, so later edits to the copy survive restarts.
            if (!FileHelper.existsFile(config)) {
                InputStream in = context.getAssets().open(CONFIG_FILE);
                // The whole asset is read as UTF-8 text and written back through FileHelper, which
                // also encodes it as UTF-8.
                FileHelper.writeFile(config, IOUtils.toString(in, "utf-8"));
                in.close();
            }
            IniHelper.setDefaultFilename(config);
            AppVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            SysVersion = Build.VERSION.INCREMENTAL;
        } catch (Exception e) {
            LogUnit.printStackTrace(e);
        }
        // Outside the try, so the settings fields are loaded even when the copy or the package
        // lookup threw.
        loadConfig();
    }

    public static void loadConfig() {
        song_server = IniHelper.getConfig("SongServer", "Setting");
        net_server = IniHelper.getConfig("NetServer", "Setting");
        singer_img_server = IniHelper.getConfig("SingerImgServer", "Setting");
        signkey = IniHelper.getConfig("SignKey", "Setting");
        client_id = IniHelper.getConfig("ClientId", "Setting");
        RunMode = IniHelper.getConfig("RunMode", "Setting");
    }

    /**
     * The first IPv4 address of this device that is not a loopback one.
     */
    public static void initIpConfig() {
        try {
            // Interfaces and their addresses are walked in enumeration order, and the first
            // non-loopback IPv4 address wins, so IPv6 ones are skipped. When none qualifies, or
            // the enumeration throws, localIp keeps its previous value.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
                    if (!addr.isLoopbackAddress() && addr instanceof Inet4Address) {
                        localIp = addr.getHostAddress();
                        return;
                    }
                }
            }
        } catch (Exception e) {
            LogUnit.printStackTrace(e);
        }
    }
}
