/*
 * Runs a TCP listener on a background thread, passes incoming JSON text to Android Handlers, and
 * uses Send to write replies back on a peer's socket. startServerAsync must come first: it sets
 * isEnable and starts the thread that binds the ServerSocket. Each accepted peer is then read on a
 * pooled thread. A message goes to statHandler first and then to every Handler added through
 * OnMessage, in the order they were added. stopServerAsync ends the listener by closing the
 * socket, while Close only clears the flag.
 */
package com.brimevo.comm;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.brimevo.model.KtvMsg;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Listens for TCP connections on one port and serves each on a cached thread pool. Handlers get
 * what=2 with the socket itself as obj and the received text under "message" in its data.
 */
public class SocketServer {
    private final int port;
    private final ExecutorService threadPool;
    private ServerSocket socket;
    private boolean isEnable;
    private ArrayList<Handler> handlers;
    public Handler statHandler;

    public SocketServer(int port, Handler statHandler) {
        this.port = port;
        this.threadPool = Executors.newCachedThreadPool();
        this.handlers = new ArrayList<Handler>();
        this.statHandler = statHandler;
    }

    /**
     * 启动服务
     */
    public void startServerAsync() {
        this.isEnable = true;

        Runnable runnable = new Runnable() {
            public void run() {
                doProcSync();
            }
        };
        new Thread(runnable).start();
    }

    /**
     * 结束服务
     */
    public void stopServerAsync() throws IOException {
        // Repeated calls return here, so the socket is closed once per start.
        if (!this.isEnable) return;
        this.isEnable = false;
        // Closing the ServerSocket makes the blocked accept call throw, which ends the accept loop
        // through the IOException catch in doProcSync.
        this.socket.close();
        this.socket = null;
    }

    /**
     * 异步处理
     */
    private void doProcSync() {
        try {
            InetSocketAddress socketAddress = new InetSocketAddress(this.port);
            this.socket = new ServerSocket();
            this.socket.bind(socketAddress);
            LogUnit.i("SocketServer port", String.valueOf(this.port));

            // isEnable is only checked again after accept returns, so clearing it through Close
            // takes effect only after the next connection arrives.
            while (this.isEnable) {
                final Socket remotePeer = socket.accept();
                // The cached pool adds a thread for each concurrent peer, so a peer that is slow
                // to send does not hold up accept.
                threadPool.submit(new Runnable() {
                    public void run() {
                        LogUnit.i("remotePeer", remotePeer.getRemoteSocketAddress().toString());
                        onAcceptRemotePeer(remotePeer);
                    }
                });
            }
        } catch (IOException e) {
            LogUnit.printStackTrace(e);
        }
    }

    /**
     * 处理连接
     */
    private void onAcceptRemotePeer(Socket remotePeer) {
        try {
            remotePeer.getOutputStream().write("connected successful".getBytes());
            InputStream in = remotePeer.getInputStream();
            byte[] buf = new byte[4096];
            int length;
            // Each read delivers whatever bytes have arrived, up to 4096, and each chunk is
            // handled on its own; a chunk counts as a message only when its first character is an
            // opening brace.
            while ((length = in.read(buf)) != -1) {
                String msg = new String(buf, 0, length, "UTF-8");
                LogUnit.i("SocketServer msg", msg);
                try {
                    if (msg.substring(0, 1).equals("{")) {
                        // The parse only serves as a check: if it throws, the catch below logs it,
                        // no handler hears about this chunk, and the connection keeps being read.
                        JSONHelper.ToJSONObject(msg);
                        Bundle b = new Bundle();
                        b.putString("message", msg);
                        if (statHandler != null) {
                            Message handler_msg = statHandler.obtainMessage();
                            handler_msg.what = 2;
                            // Handlers get the peer socket so they can answer on the same
                            // connection through Send.
                            handler_msg.obj = remotePeer;
                            handler_msg.setData(b);
                            statHandler.sendMessage(handler_msg);
                        }
                        for (int i = 0; i < handlers.size(); i++) {
                            Message handler_msg = handlers.get(i).obtainMessage();
                            handler_msg.what = 2;
                            handler_msg.obj = remotePeer;
                            handler_msg.setData(b);
                            handlers.get(i).sendMessage(handler_msg);
                        }
                    }
                } catch (Exception ex) {
                    LogUnit.printStackTrace(ex);
                }
            }
        } catch (IOException e) {
            LogUnit.printStackTrace(e);
        }
    }

    /**
     * 内部关闭
     */
    public void Close() {
        this.isEnable = false;
    }

    /**
     * 添加监听
     */
    public void OnMessage(Handler handler) {
        this.handlers.add(handler);
    }

    /**
     * 发送命令
     */
    public void Send(final Socket socket, final String msg, final Handler callback_handler) {
        Thread thread = new Thread() {
            public void run() {
                boolean result;
                try {
                    // The frame is the message's character count in decimal followed by the text,
                    // so "{}" is sent as "2{}"; the count is of Java chars, not of the UTF-8 bytes
                    // written.
                    String sec = msg.length() + msg;
                    DataOutputStream dop = new DataOutputStream(socket.getOutputStream());
                    dop.write(sec.getBytes("utf-8"));
                    dop.flush();
                    LogUnit.i("send tcp", msg);
                    result = true;
                } catch (Exception e) {
                    LogUnit.printStackTrace(e);
                    result = false;
                }
                if (callback_handler != null) {
                    Message handler_msg = callback_handler.obtainMessage();
                    handler_msg.what = 2;
                    // The callback gets what=2 and a Boolean that tells whether the write and
                    // flush completed without an exception.
                    handler_msg.obj = result;
                    callback_handler.sendMessage(handler_msg);
                }
            }
        };
        thread.start();
    }

    /**
     * 传输协议
     */
    public void Send(final Socket socket, final KtvMsg msg, final Handler callback_handler) {
        // Serializes the KtvMsg with JSONHelper and sends it through the string overload, which
        // adds the same length prefix.
        this.Send(socket, JSONHelper.ToJSONString(msg), callback_handler);
    }
}
