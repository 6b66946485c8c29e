/*
 * Tests the com.brimevo.comm helpers against real resources: temporary files, an in-process HTTP
 * server on a random loopback port, TCP and UDP sockets on free local ports, and the process's own
 * memory figures. Asynchronous helpers are awaited through TestApp.waitFor, and their results are
 * collected in arrays or copy-on-write lists that callback threads fill.
 */
package com.brimevo.wektv;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.system.OsConstants;

import com.brimevo.comm.*;
import com.brimevo.core.KtvConfig;
import com.brimevo.model.JsonResult;
import com.brimevo.model.KtvMsg;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowOs;

import java.io.*;
import java.net.*;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** com.brimevo.comm helpers as callers use them, on files, a local HTTP server and loopback sockets. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CommHelpersTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private HttpServer server;
    private final Map<String, byte[]> files = new HashMap<>();
    /**
     * Copy-on-write because the server's handler thread appends while the test thread reads the
     * size.
     */
    private final List<String> hits = new CopyOnWriteArrayList<>();

    /** A local HTTP server: answers a path put in files, echoes the request body otherwise. */
    private String url(String path) throws Exception {
        // Started lazily on first use, with port 0 so the system picks a free port; one server
        // serves all requests of a test.
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", ex -> {
                byte[] in = ex.getRequestBody().readAllBytes();
                hits.add(ex.getRequestURI().toString());
                // A path without an entry in files is answered with the request body, which is how
                // the post and upload tests see what was sent.
                byte[] out = files.getOrDefault(ex.getRequestURI().getPath(), in);
                ex.sendResponseHeaders(200, out.length);
                ex.getResponseBody().write(out);
                ex.close();
            });
            server.start();
        }
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @After
    public void tearDown() {
        // Stops with no delay, only when the test started the server.
        if (server != null) server.stop(0);
    }

    private static int freePort() throws Exception {
        // The socket is closed on return, so the port is free but could in principle be taken
        // again before the caller binds it.
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    @Test
    public void settingsRoundTrip() throws Exception {
        String f = tmp.getRoot() + "/s.ini";
        // Writes go to the file named per call; SignKey is written twice, so the later value must
        // replace the earlier one.
        IniHelper.setConfig(f, "SignKey", "k1", "Setting");
        IniHelper.setConfig(f, "Port", "80", "Net");
        IniHelper.setConfig(f, "ClientId", "C9", "Setting");
        IniHelper.setConfig(f, "SignKey", "k2", "Setting");

        assertEquals("k2", IniHelper.getConfig(f, "SignKey", "Setting"));
        assertEquals("C9", IniHelper.getConfig(f, "ClientId", "Setting"));
        assertEquals("80", IniHelper.getConfig(f, "Port", "Net"));
        // A key present in another section is not found, and the missing value reads as an empty
        // string.
        assertEquals("", IniHelper.getConfig(f, "Port", "Setting"));
        String data = FileHelper.readFile(f);
        // The section text keeps the keys in first-written order, with CRLF line ends, and the
        // overwritten SignKey stays in its original place.
        assertEquals("[Setting]\r\nSignKey=k2\r\nClientId=C9\r\n", IniHelper.getConfigNodes(data, "Setting"));
        // Removing Setting leaves only the Net section.
        assertEquals("[Net]\r\nPort=80\r\n", IniHelper.clearNodeNameData(data, "Setting"));
    }

    @Test
    public void appSettingsSignDesAndLogFile() throws Exception {
        TestApp.useServer();
        Context context = RuntimeEnvironment.getApplication();
        // InitRegistConfig copies the test app's config.ini and loads it, which sets signkey.
        KtvConfig.InitRegistConfig(context);
        assertEquals("test-sign-key", KtvConfig.signkey);

        // With a null key, DesMsg and UnDesMsg fall back to one shared key, because the round trip
        // works; a different key must not give back the plain text.
        String enc = DesHelper.DesMsg("song 12", null);
        assertEquals("song 12", DesHelper.UnDesMsg(enc, null));
        assertNotEquals("song 12", DesHelper.UnDesMsg(enc, "other-key"));
        // Pins SignMsg's output for "a" to a fixed digest.
        assertEquals("6f87883d8bc5b28bf3a08b08d88972c3", Md5Helper.SignMsg("a"));

        LogUnit.printLogToFile("played 12");
        // Each log entry starts with the message, followed by CRLF and a time= line, in Log.txt
        // under the files folder.
        assertTrue(FileHelper.readFile(context.getFilesDir() + "/Log.txt").startsWith("played 12\r\ntime="));
    }

    @Test
    public void httpGetWithCachePostAndPostFile() throws Exception {
        files.put("/tags", "{\"status\":1}".getBytes(UTF_8));
        // Clears the response cache so an earlier test cannot answer this request.
        HttpHelper.Caches = null;
        JsonResult[] got = new JsonResult[4];
        HttpHelper.get(url("/tags?t=x"), result(got, 0), 60);
        TestApp.waitFor(() -> got[0] != null);
        assertEquals(1, got[0].status);
        assertEquals("{\"status\":1}", got[0].data);
        // No wait is needed here: a cached answer comes back synchronously, and the single hit
        // proves the server was not asked again.
        HttpHelper.get(url("/tags?t=x"), result(got, 1), 60);
        assertEquals("{\"status\":1}", got[1].data);
        assertEquals(1, hits.size());

        Map<String, String> form = new HashMap<>();
        form.put("id", "7");
        HttpHelper.post(url("/echo"), form, result(got, 2));
        File up = tmp.newFile("rec.mp3");
        Files.write(up.toPath(), "recorded bytes".getBytes(UTF_8));
        HttpHelper.postfile(url("/up"), form, up.getPath(), null, null, result(got, 3));
        TestApp.waitFor(() -> got[2] != null && got[3] != null);
        // The form map is sent URL-encoded, and the server echoes it back.
        assertEquals("id=7", got[2].data);
        String multipart = (String) got[3].data;
        // The file goes in a multipart part named file1, carrying its own file name, next to the
        // form fields.
        assertTrue(multipart.contains("name=\"file1\"; filename=\"rec.mp3\""));
        assertTrue(multipart.contains("recorded bytes"));
        assertTrue(multipart.contains("name=\"id\""));
    }

    private static HttpResult result(JsonResult[] got, int i) {
        return new HttpResult() {
            @Override
            public void onCallback(JsonResult result) {
                got[i] = result;
            }
        };
    }

    @Test
    public void downloadFileReportsProgress() throws Exception {
        // A fixed seed keeps the random payload the same on every run.
        byte[] data = new byte[64000];
        new Random(3).nextBytes(data);
        files.put("/app/tvktv.apk", data);
        String dir = tmp.getRoot() + "/";
        List<int[]> calls = new CopyOnWriteArrayList<>();
        String[] done = {null};
        HttpHelper.downloadFile(url("/app/tvktv.apk"), dir, "tvktv.apk", new HttpResult() {
            @Override
            public void onCallback(JsonResult r) {
                calls.add(new int[]{r.status, r.count});
                if (r.status == 3) done[0] = (String) r.data;
            }
        });
        TestApp.waitFor(() -> done[0] != null);
        assertEquals(dir + "tvktv.apk", done[0]);
        assertArrayEquals(data, Files.readAllBytes(new File(done[0]).toPath()));
        // The first call has status 1 and the total length, 64000. The calls between the first and
        // the last have status 2 and percentages that rise strictly to 100. The last call, status
        // 3, carries the saved path.
        assertArrayEquals(new int[]{1, 64000}, calls.get(0));
        int last = 0;
        for (int[] c : calls.subList(1, calls.size() - 1)) {
            assertEquals(2, c[0]);
            assertTrue(c[1] > last);
            last = c[1];
        }
        assertEquals(100, last);
    }

    @Test
    public void unzipFileAndDownload() throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(zip)) {
            // The folder entry comes before the file inside it, so the unzip must cope with it and
            // still create men/Bob.jpg.
            z.putNextEntry(new ZipEntry("men/")); // a folder entry, as "zip -r" writes them
            for (String name : new String[]{"Anna.jpg", "men/Bob.jpg"}) {
                z.putNextEntry(new ZipEntry(name));
                z.write(("picture of " + name).getBytes(UTF_8));
            }
        }
        File zipFile = tmp.newFile("singers.zip");
        Files.write(zipFile.toPath(), zip.toByteArray());
        File local = tmp.newFolder("local");
        zipHelper.doUnzip(zipFile.getPath(), local.getPath() + "/");
        assertEquals("picture of men/Bob.jpg", FileHelper.readFile(local + "/men/Bob.jpg"));

        files.put("/singers.zip", zip.toByteArray());
        String remote = tmp.getRoot() + "/remote";
        int[] state = {-1};
        // The third argument is appended to each extracted file name, as the .tmp checks below
        // show. Status 2 callbacks are ignored here, and the test waits for status 1.
        HttpHelper.downloadAndUnZip(url("/singers.zip"), remote, ".tmp", new DataHandler() {
            @Override
            public void onCallback(JsonResult r) {
                if (r.status != 2) state[0] = r.status;
            }
        });
        TestApp.waitFor(() -> state[0] == 1);
        assertEquals("picture of Anna.jpg", FileHelper.readFile(remote + "/Anna.jpg.tmp"));
        assertEquals("picture of men/Bob.jpg", FileHelper.readFile(remote + "/men/Bob.jpg.tmp"));
    }

    @Test
    public void qrCodeAndImagesFromUrl() throws Exception {
        // Arguments appear to be the text, the size in pixels, the margin and an optional logo;
        // the code is read back with ZXing to prove it is decodable.
        Bitmap qr = ImageHelper.markQrCode("http://127.0.0.1/room?id=7", 240, 10, null);
        assertEquals("http://127.0.0.1/room?id=7", decode(qr));
        Bitmap logo = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        logo.eraseColor(Color.RED);
        // Still decodable with a centred logo and custom colours.
        assertEquals("TV0001", decode(ImageHelper.markQrCode("TV0001", 300, 0, logo, Color.BLUE, Color.WHITE)));

        String dir = tmp.getRoot() + "/img/";
        assertTrue(ImageHelper.saveBitmap(qr, dir, "qr.png"));
        files.put("/qr.png", Files.readAllBytes(new File(dir + "qr.png").toPath()));
        KtvConfig.mContext = RuntimeEnvironment.getApplication();
        // Sizes 0 and 0 load the image at its full 240-pixel width.
        Bitmap full = HttpHelper.loadimage(url("/qr.png"), 0, 0);
        assertEquals(240, full.getWidth());
        assertEquals(decode(qr), decode(full));
        assertEquals(60, ImageHelper.loadRoundedImageFromUrl(url("/qr.png"), KtvConfig.mContext, 60, 60).getBitmap().getWidth());
        assertEquals(60, ImageHelper.createReflectedImage(full, 60, 50).getHeight());
        assertNotNull(ImageHelper.loadImageFromUrl(dir + "qr.png", 60, 60)); // a local file, no context given

        Bitmap strip = Bitmap.createBitmap(30, 10, Bitmap.Config.ARGB_8888); // red, green, blue thirds
        for (int x = 0; x < 30; x++) for (int y = 0; y < 10; y++) strip.setPixel(x, y, x < 10 ? Color.RED : x < 20 ? Color.GREEN : Color.BLUE);
        // The 30 by 10 strip is cut to a 10 by 10 square at ratio 1. Mode 1 takes the middle third
        // (x 10 to 19), so the sampled pixel is green; mode 2 takes the end, so it is blue.
        assertEquals(Color.GREEN, ImageHelper.cuteImage(strip, 1f, 1).getPixel(5, 5)); // centre crop
        assertEquals(Color.BLUE, ImageHelper.cuteImage(strip, 1f, 2).getPixel(5, 5)); // end crop
    }

    private static String decode(Bitmap b) throws Exception {
        int w = b.getWidth(), h = b.getHeight();
        int[] px = new int[w * h];
        // ZXing's RGBLuminanceSource reads the packed ARGB ints exactly as getPixels returns them.
        b.getPixels(px, 0, w, 0, 0, w, h);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, px)))).getText();
    }

    @Test
    public void socketAndUdpMessagesArrive() throws Exception {
        KtvConfig.mContext = RuntimeEnvironment.getApplication();
        List<Message> got = new CopyOnWriteArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                got.add(Message.obtain(msg));
            }
        };
        String json = JSONHelper.ToJSONString(new KtvMsg(6, "12"));

        int tcpPort = freePort();
        SocketServer tcp = new SocketServer(tcpPort, null);
        tcp.OnMessage(handler);
        tcp.startServerAsync();
        Socket client = null;
        // Retries for about 2.5 seconds, because startServerAsync returns before the server is
        // listening.
        for (int i = 0; client == null; i++) {
            try {
                client = new Socket("127.0.0.1", tcpPort);
            } catch (Exception e) {
                if (i > 50) throw e;
                Thread.sleep(50);
            }
        }
        InputStream in = client.getInputStream();
        // The server greets each client with this fixed 20-byte text before anything else.
        assertEquals("connected successful", new String(in.readNBytes(20), UTF_8));
        client.getOutputStream().write(json.getBytes(UTF_8));
        TestApp.waitFor(() -> got.size() == 1);
        // The handler gets the raw JSON under key message and the client's Socket in obj, which is
        // what Send needs to reply.
        assertEquals(json, got.get(0).getData().getString("message"));
        tcp.Send((Socket) got.get(0).obj, new KtvMsg(11, "ok"), null);
        String answer = JSONHelper.ToJSONString(new KtvMsg(11, "ok"));
        // Replies are framed with their length in decimal, then the JSON; for example, a
        // 30-character JSON goes out as "30" followed by the 30 characters.
        answer = answer.length() + answer;
        assertEquals(answer, new String(in.readNBytes(answer.length()), UTF_8));
        client.close();
        tcp.stopServerAsync();

        got.clear();
        int udpPort;
        // A port is chosen by briefly binding a datagram socket to port 0.
        try (DatagramSocket s = new DatagramSocket(0)) {
            udpPort = s.getLocalPort();
        }
        UdpHelper udp = new UdpHelper(udpPort, handler);
        udp.Start();
        // Start reports what 1 once it listens, and each received packet arrives as what 2 with a
        // UdpMsgBody.
        TestApp.waitFor(() -> got.size() == 1 && got.get(0).what == 1);
        UdpHelper.Send("127.0.0.1", udpPort, json, "utf-8", null);
        TestApp.waitFor(() -> got.size() == 2);
        assertEquals(2, got.get(1).what);
        assertEquals(json, ((UdpHelper.UdpMsgBody) got.get(1).obj).message);
        udp.ip = "127.0.0.1";
        // The instance Send goes to the address stored in ip, here the helper's own port.
        udp.Send("to its own address", null);
        TestApp.waitFor(() -> got.size() == 3);
        assertEquals("to its own address", ((UdpHelper.UdpMsgBody) got.get(2).obj).message);
        udp.Close();
        TestApp.waitFor(() -> got.size() == 4 && got.get(3).what == -1); // stops with no further packet
        try (DatagramSocket busy = new DatagramSocket(udpPort)) { // its port is free again
            got.clear();
            // Binding fails because the busy socket holds the port, and the failure is reported as
            // what -1 instead of a thrown exception.
            new UdpHelper(udpPort, handler).Start(); // a port in use: reported stopped
            TestApp.waitFor(() -> got.size() == 1 && got.get(0).what == -1);
        }
    }

    @Test
    public void processResidentSizeInBytes() throws Exception {
        Process getconf = new ProcessBuilder("getconf", "PAGESIZE").start(); // the machine plays the device
        // The shadowed sysconf page size is set from the host's real one, because getResidentSize
        // is computed in pages.
        ShadowOs.setSysconfValue(OsConstants._SC_PAGESIZE, Long.parseLong(new String(getconf.getInputStream().readAllBytes(), UTF_8).trim()));
        long rssKb = 0;
        for (String line : Files.readAllLines(new File("/proc/self/status").toPath()))
            if (line.startsWith("VmRSS:")) rssKb = Long.parseLong(line.replaceAll("\\D", ""));
        // getResidentSize returns bytes, so dividing by 1024 gives the KB that VmRSS uses; the
        // assertion allows a 10 percent difference.
        long rss = MyProcManager.getResidentSize((int) ProcessHandle.current().pid()) / 1024;
        assertTrue(rss + " KB, VmRSS " + rssKb + " KB", Math.abs(rss - rssKb) < rssKb / 10);
    }
}
