/*
 * Sets up the process once: it picks the media folder, hooks the activity lifecycle listener to a
 * main-thread handler and opens the drone link. Outgoing commands become SendTask objects in one
 * FIFO queue that the sender thread runs in order, so they reach the drone in the order issued,
 * and a failing one is logged and dropped. Both readers filter by ConfigureInfo.deviceIp, copy
 * what they read and post it to analysisListener or onTcpReceiveData. closeLink is the one
 * teardown path, used by exitApp and by a newer instance's onCreate.
 */
package com.valdelix.baselibrary.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import com.valdelix.baselibrary.listeners.ActivityLifecycleListener;
import com.valdelix.baselibrary.listeners.AnalysisListener;
import com.valdelix.baselibrary.model.ConfigureInfo;
import com.valdelix.baselibrary.model.SwitchType;
import com.valdelix.baselibrary.utils.LogRecordUtils;
import com.valdelix.baselibrary.utils.LogUtils;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The application and its link to the drone: a UDP socket for one-byte commands and the remote's
 * key packets, and a TCP connection for text commands and data. Three daemon threads serve the
 * link: a sender (so callers never block), a UDP reader and a TCP reader that reconnects every
 * second while the connection is down. Everything received is handed over on the main thread.
 * ConfigureInfo's address and ports are read at every send and connect.
 */
public class BaseApplication extends Application {

    private static BaseApplication instance;

    /** Folder for photos and videos, set by initMainSaveFilePath. */
    public static String SAVE_PATH;

    private static final String SAVE_FOLDER = "Drone";
    private static final int TCP_RETRY_MS = 1000;
    private static final int SEND_DRAIN_MS = 500;

    protected AnalysisListener analysisListener;

    protected ActivityLifecycleListener activityLifecycleListener;

    @SuppressLint("HandlerLeak")
    private final Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what != ActivityLifecycleListener.EXIT_APP) return;
            // Goes once more to the back of the queue, so the main-thread work already queued
            // (such as a screen's onStop stopping a recording) runs first; a screen starting in
            // between still cancels it.
            if (msg.arg1 == 0) {
                sendMessage(obtainMessage(ActivityLifecycleListener.EXIT_APP, 1, 0));
            } else {
                exitApp();
            }
        }
    };

    private interface SendTask {
        void run() throws IOException;
    }

    private final LinkedBlockingQueue<SendTask> sendQueue = new LinkedBlockingQueue<>();
    /**
     * Written on the main thread and read by all three link threads; each loop tests it, so
     * closeLink can stop them.
     */
    private volatile boolean linkOpen;
    private DatagramSocket udpSocket;
    /**
     * Set by the TCP thread and read by send tasks on the sender thread. It is null between
     * connection attempts, so TCP commands then fail at once.
     */
    private volatile Socket tcpSocket;
    private final ArrayList<Thread> linkThreads = new ArrayList<>();
    /**
     * Read and written only on the TCP thread; it holds the last failure message that was logged.
     */
    private String tcpError;

    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // One link per process: an earlier instance (several exist only under a test runner)
        // hands over to this one.
        if (instance != null && instance != this) instance.closeLink();
        instance = this;
        initMainSaveFilePath();
        // The listener gets mainHandler, so an EXIT_APP it sends there goes through the two-pass
        // handling above.
        activityLifecycleListener = new ActivityLifecycleListener(mainHandler);
        registerActivityLifecycleCallbacks(activityLifecycleListener);
        openLink();
    }

    public void initMainSaveFilePath() {
        File folder = new File(getExternalFilesDir(null), SAVE_FOLDER);
        if (!folder.exists()) folder.mkdirs();
        SAVE_PATH = folder.getPath();
    }

    public void setAnalysisListener(AnalysisListener analysisListener) {
        this.analysisListener = analysisListener;
    }

    /**
     * Saves the log, finishes every screen, closes the link and ends the process.
     */
    public void exitApp() {
        LogRecordUtils.save();
        // Finishes screens from a copy of the listener's list, so the list can change while
        // screens finish without disturbing the loop.
        for (Activity activity : new ArrayList<>(activityLifecycleListener.getActivities())) {
            activity.finish();
        }
        // Runs before the kill, so commands already queued, such as a stop-record sent from a
        // screen's onStop during the two-pass exit, get up to SEND_DRAIN_MS to go out.
        closeLink();
        Process.killProcess(Process.myPid());
    }

    /** Called on the main thread with each block of bytes read from the drone's TCP link. */
    public void onTcpReceiveData(byte[] bytes) {
    }

    /**
     * The address is resolved when the task runs, not when it is queued, so a change to
     * ConfigureInfo.deviceIp also applies to commands already waiting.
     */
    public void writeUDPCmd(final byte[] data) {
        sendQueue.offer(new SendTask() {
            @Override
            public void run() throws IOException {
                if (udpSocket == null) throw new IOException("no udp socket");
                udpSocket.send(new DatagramPacket(data, data.length,
                        InetAddress.getByName(ConfigureInfo.deviceIp), ConfigureInfo.udpPort));
            }
        });
    }

    public void writeTCPCmd(final String cmd) {
        sendQueue.offer(new SendTask() {
            @Override
            public void run() throws IOException {
                Socket socket = tcpSocket;
                // A command issued while disconnected is logged and dropped, not held until the
                // link returns.
                if (socket == null || !socket.isConnected()) throw new IOException("tcp not connected");
                OutputStream out = socket.getOutputStream();
                out.write(cmd.getBytes("UTF-8"));
                out.flush();
            }
        });
    }

    public void requestVideoData(boolean on) {
        writeUDPCmd(new byte[]{(byte) (on ? 3 : 4)});
    }

    public void requestIFrame() {
        writeUDPCmd(new byte[]{5});
    }

    public void udpStartPhoto() {
        writeUDPCmd(new byte[]{6});
    }

    public void udpStartRecord() {
        writeUDPCmd(new byte[]{7});
    }

    public void udpStopRecord() {
        writeUDPCmd(new byte[]{8});
    }

    public void tcpStartPhoto() {
        // Each text command ends with CRLF; photo and begin also carry the phone's local time from
        // timeStamp.
        writeTCPCmd("photo  " + timeStamp() + "\r\n");
    }

    public void tcpStartRecord() {
        writeTCPCmd("begin " + timeStamp() + "\r\n");
    }

    public void tcpStopRecord() {
        writeTCPCmd("end\r\n");
    }

    private static String timeStamp() {
        // Creates a new formatter on each call, so no SimpleDateFormat, which is not thread-safe,
        // is shared between callers; the output is 14 digits, from the year down to the second.
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date());
    }

    private void openLink() {
        // Set before the threads start, because each loop exits at once while it is false.
        linkOpen = true;
        try {
            // The UDP reader listens on this same socket that commands go out from. If creating it
            // fails, udpLoop ends at once and each UDP command is logged as failed.
            udpSocket = new DatagramSocket();
        } catch (IOException e) {
            LogUtils.e("udp socket", e);
        }
        startLinkThread("link-send", new Runnable() {
            @Override
            public void run() {
                sendLoop();
            }
        });
        startLinkThread("link-udp", new Runnable() {
            @Override
            public void run() {
                udpLoop();
            }
        });
        startLinkThread("link-tcp", new Runnable() {
            @Override
            public void run() {
                tcpLoop();
            }
        });
    }

    private void startLinkThread(String name, Runnable body) {
        Thread thread = new Thread(body, name);
        // Daemon threads do not keep the process alive; the list lets closeLink interrupt them.
        thread.setDaemon(true);
        linkThreads.add(thread);
        thread.start();
    }

    /**
     * Sends the commands already queued (waiting at most SEND_DRAIN_MS for the sender), then closes
     * both sockets and ends the link threads.
     */
    private void closeLink() {
        // The marker task runs only after every task queued before it, because one thread takes
        // the tasks in order; the wait ends when it runs or after SEND_DRAIN_MS. This step is
        // skipped once the link is closed, since no sender would run the marker.
        if (linkOpen) {
            final CountDownLatch sent = new CountDownLatch(1);
            sendQueue.offer(new SendTask() {
                @Override
                public void run() {
                    sent.countDown();
                }
            });
            try {
                sent.await(SEND_DRAIN_MS, TimeUnit.MILLISECONDS);
            } catch (InterruptedException ignored) {
            }
        }
        // Cleared before the sockets close, so the exceptions that closing raises in blocked
        // receive, connect and read calls end the loops without being logged.
        linkOpen = false;
        close(udpSocket);
        close(tcpSocket);
        // The interrupts wake the sender from take() and the TCP thread from its retry sleep.
        for (Thread thread : linkThreads) thread.interrupt();
        linkThreads.clear();
    }

    private static void close(Closeable closeable) {
        try {
            if (closeable != null) closeable.close();
        } catch (IOException ignored) {
        }
    }

    private static boolean isDrone(InetAddress address) {
        try {
            // Resolves deviceIp on each call; a lookup failure counts as not the drone, so the
            // data is dropped.
            return InetAddress.getByName(ConfigureInfo.deviceIp).equals(address);
        } catch (IOException e) {
            return false;
        }
    }

    private void sendLoop() {
        while (linkOpen) {
            try {
                // An IOException from a task is logged and the loop goes on to the next task; an
                // interrupt ends the sender.
                sendQueue.take().run();
            } catch (InterruptedException e) {
                return;
            } catch (IOException e) {
                LogUtils.e("send failed", e.getMessage());
            }
        }
    }

    /** Remote key packets: first byte 8 photo, 9 record, 10 record start, 11 record stop. */
    private void udpLoop() {
        byte[] buffer = new byte[2048];
        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
        while (linkOpen && udpSocket != null) {
            try {
                // receive shrinks the packet length to the last datagram's size, so the length is
                // reset each time; otherwise a longer datagram would be cut short.
                packet.setLength(buffer.length);
                udpSocket.receive(packet);
            } catch (IOException e) {
                // After closeLink the closed socket throws here. linkOpen is then false, so
                // nothing is logged and the loop condition ends the thread.
                if (linkOpen) LogUtils.e("udp receive", e.getMessage());
                continue;
            }
            if (packet.getLength() == 0 || !isDrone(packet.getAddress())) continue;
            final int id;
            switch (buffer[0]) {
                case 8: id = SwitchType.NOTIFY_REMOTE_PHOTO; break;
                case 9: id = SwitchType.NOTIFY_REMOTE_RECORD; break;
                case 10: id = SwitchType.NOTIFY_REMOTE_RECORD_START; break;
                case 11: id = SwitchType.NOTIFY_REMOTE_RECORD_STOP; break;
                // Packets with any other first byte are dropped; for example, a packet starting
                // with 10 becomes NOTIFY_REMOTE_RECORD_START.
                default: continue;
            }
            // Copied because the next receive reuses the buffer before the main thread runs the
            // posted task; the whole packet, first byte included, goes to the listener.
            final byte[] data = Arrays.copyOf(buffer, packet.getLength());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // analysisListener is read when the task runs on the main thread, so a packet
                    // that arrives while none is set is dropped.
                    if (analysisListener != null) analysisListener.data(id, data);
                }
            });
        }
    }

    private void tcpLoop() {
        byte[] buffer = new byte[4096];
        while (linkOpen) {
            Socket socket = new Socket();
            // Published before connect so that closeLink can close it and break a pending connect.
            tcpSocket = socket;
            // If closeLink ran between the loop test and the line above, it closed the old socket
            // and not this one; this recheck keeps a new connection from starting.
            if (!linkOpen) break;
            try {
                // Waits at most 3000 ms; with TCP_RETRY_MS, an unreachable drone that makes
                // connect wait out the timeout gets about one try every 4 seconds.
                socket.connect(new InetSocketAddress(ConfigureInfo.deviceIp, ConfigureInfo.tcpPort), 3000);
                // Cleared on connect, so the first failure after a good connection is logged
                // again.
                tcpError = null;
                LogUtils.i("tcp connected", socket.getRemoteSocketAddress());
                InputStream in = socket.getInputStream();
                int n;
                // read returns -1 when the drone closes the connection, which ends the inner loop.
                while ((n = in.read(buffer)) > 0) {
                    // With checkTcp set, data from a peer other than deviceIp is still read but
                    // not passed on.
                    if (ConfigureInfo.checkTcp && !isDrone(socket.getInetAddress())) continue;
                    // Copied so the next read can reuse the buffer.
                    final byte[] data = Arrays.copyOf(buffer, n);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onTcpReceiveData(data);
                        }
                    });
                }
                LogUtils.i("tcp closed by peer");
            } catch (IOException e) {
                // Logged once per kind of failure, not on every retry.
                String error = String.valueOf(e.getMessage());
                if (linkOpen && !error.equals(tcpError)) LogUtils.e("tcp link", error);
                tcpError = error;
            }
            // Cleared before closing, so send tasks stop using this socket.
            tcpSocket = null;
            close(socket);
            try {
                // There is no wait once the link is closed, so the loop ends straight away.
                if (linkOpen) Thread.sleep(TCP_RETRY_MS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
