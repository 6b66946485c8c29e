/*
 * Listens for UDP datagrams on one port on a background thread, passes each decoded packet to
 * Android Handlers, and sends datagrams back. Start binds the socket and reports what=1 to
 * statHandler. For each packet it records the sender in ip and sends what=2 with a UdpMsgBody to
 * statHandler, then to each Handler added through OnMessage. Close closes the socket, which ends
 * the receive loop; the thread then releases the multicast lock and reports what=-1. The instance
 * Send uses ip and the listening port as its destination.
 */
package com.brimevo.comm;

import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;

public class UdpHelper {
  public class UdpMsgBody {
    public String client_address;
    public int client_port;
    public String message;
  }

  private int port;
  public String ip = null;
  /**
   * Multicast lock from the Wi-Fi manager, held only while the receive loop runs so that multicast
   * packets keep being delivered to the app.
   */
  private WifiManager.MulticastLock lock;
  public boolean isClose = false;
  private DatagramSocket socket = null;
  public String encode = "utf-8";
  private ArrayList<Handler> handlers;
  public Handler statHandler;

  public UdpHelper(int port, Handler statHandler) {
    try {
      this.port = port;
      this.handlers = new ArrayList<Handler>();
      this.statHandler = statHandler;

      WifiManager wifiManager = NetWorkHelper.checkWifiManager();
      this.lock = wifiManager.createMulticastLock("localWifi");
    } catch (Exception e) {
      LogUnit.printStackTrace(e);
    }
  }

  public void Start() {
    this.isClose = false;

    new Thread() {
      public void run() {
        try {
          // A socket left from an earlier run is reused; setReuseAddress has to come before bind,
          // which is why the socket is created unbound with a null address.
          if (socket == null) {
            socket = new DatagramSocket(null);
            socket.setReuseAddress(true);
            socket.bind(new InetSocketAddress(port));
          }

          LogUnit.i("udp", "listener：" + String.valueOf(port));
          if (statHandler != null) {
            Message msgend = statHandler.obtainMessage();
            msgend.what = 1;
            statHandler.sendMessage(msgend);
          }

          byte[] inBuf = new byte[1024];
          lock.acquire();
          DatagramPacket dp = new DatagramPacket(inBuf, inBuf.length);

          // receive blocks until a packet arrives or Close closes the socket.
          while (!isClose && !socket.isClosed()) {
            socket.receive(dp);
            int dplen = dp.getLength();
            if (dplen > 0) {
              try {
                String client_address = dp.getAddress().getHostAddress().toString();
                int client_port = dp.getPort();
                // Only the received bytes are decoded, since the 1024-byte buffer can still hold
                // bytes from an earlier, longer packet.
                byte[] realBuff = Arrays.copyOfRange(dp.getData(), 0, dplen);
                // The bytes are decoded with the public encode field and trimmed, so leading and
                // trailing spaces or line ends are dropped.
                String message = new String(realBuff, encode).trim();
                LogUnit.i("udp recive", String.format("%s:%d %s", client_address, client_port, message));
                // Storing the last sender makes the instance Send reply to whoever sent most
                // recently.
                ip = client_address;
                final UdpMsgBody body = new UdpMsgBody();
                body.client_address = client_address;
                body.client_port = client_port;
                body.message = message;
                if (statHandler != null) {
                  Message handler_msg = statHandler.obtainMessage();
                  handler_msg.what = 2;
                  handler_msg.obj = body;
                  statHandler.sendMessage(handler_msg);
                }
                for (int i = 0; i < handlers.size(); i++) {
                  Message handler_msg = handlers.get(i).obtainMessage();
                  handler_msg.what = 2;
                  handler_msg.obj = body;
                  handlers.get(i).sendMessage(handler_msg);
                }
              } catch (Exception ex) {
                LogUnit.printStackTrace(ex);
              }
              Thread.sleep(10);
            }
          }
        } catch (Exception e) {
          // Closing the socket from Close makes receive throw, so this is also the normal exit
          // path; a null exception message is logged as "connect fail".
          String msg = e.getMessage();
          if (msg == null) msg = "connect fail";
          LogUnit.i("udp", msg);
        } finally {
          try {
            if (lock.isHeld()) lock.release();

            if (socket != null) {
              if (!socket.isClosed()) {
                socket.close();
              }
            }
            // Setting the socket to null lets a later Start create and bind a new one.
            socket = null;
            if (statHandler != null) {
              Message handler_msg = statHandler.obtainMessage();
              handler_msg.what = -1;
              statHandler.sendMessage(handler_msg);
            }
          } catch (Exception e) {
            LogUnit.printStackTrace(e);
          }
        }
      }
    }.start();
  }

  public void finalize() {
    Close();
  }

  public void Close() {
    try {
      if (socket != null && !socket.isClosed()) {
        socket.close();
      }
    } catch (Exception ex) {
      LogUnit.printStackTrace(ex);
    }
    isClose = true;
  }

  public void OnMessage(Handler handler) {
    this.handlers.add(handler);
  }

  public void Send(final String msg, final Handler callback_handler) {
    new Thread() {
      public void run() {
        try {
          DatagramSocket server = new DatagramSocket();
          DatagramPacket outing = null;
          byte[] buf = msg.getBytes(encode);// 将字符串转成byte类型
          // Until a packet has been received, ip is null, and InetAddress.getByName(null) resolves
          // to the loopback address.
          outing = new DatagramPacket(buf, buf.length, InetAddress.getByName(ip), port);
          server.send(outing);
          server.close();
          LogUnit.i("send udp", msg);
        } catch (Exception e) {
          LogUnit.e("send tcp fail", e);
        }
        if (callback_handler != null) {
          // The callback gets an empty Message whether or not the send succeeded.
          callback_handler.sendMessage(new Message());
        }
      }
    }.start();
  }

  /**
   * Sends one datagram to an explicit address and port with its own encoding, independent of any
   * instance state.
   */
  public static void Send(final String ip, final int port, final String msg, final String encode, final Handler callback_handler) {
    new Thread() {
      public void run() {
        try {
          DatagramSocket server = new DatagramSocket();
          byte[] buf = msg.getBytes(encode);// 将字符串转成byte类型
          InetAddress toaddr = InetAddress.getByName(ip);
          DatagramPacket outing = new DatagramPacket(buf, buf.length, toaddr, port);// 传递地址，直接向他发
          server.send(outing);
          server.close();
          LogUnit.i("send udp", String.format("%s:%d %s", ip, port, msg));
        } catch (Exception e) {
          LogUnit.e("send tcp fail", e);
        }
        if (callback_handler != null) {
          callback_handler.sendMessage(new Message());
        }
      }
    }.start();
  }
}
