/*
 * Collects analytics messages, stamps each with an id, time, token, session id and sequence
 * number, and queues them in memory. A worker thread appends them as JSON lines to a cache file.
 * After 50 messages, or 6 seconds with some pending, it turns that file into one batch with a
 * device header and posts it on a single-thread executor. Failed or rejected posts go to resend
 * files that a second thread retries every 200 seconds, and files left on disk are picked up at
 * start. startHeartbeat must run first, because it creates the cache directory, executor and
 * threads; onEnterGame, onStart and onStop drive the heartbeat session id and its timing.
 */
package com.syverio.client.data.utils;

import android.content.Context;
import android.text.TextUtils;

import com.syverio.client.api.entity.RoleInfo;
import com.syverio.client.api.utils.XGLog;
import com.syverio.client.data.XGDataAgent;
import com.syverio.pkgtool.util.MD5Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The single shared instance is both the worker thread's Runnable and the holder of all queue,
 * file and session state; the static methods act on it.
 */
public class MessageSender implements Runnable {
    private static final String CACHE_DIR_NAME = "syverio-data";
    private static final String MSG_CACHE_PREFIX = "msg_";
    private static final String RESEND_FILE_PREFIX = "resend_";
    private static final String MSG_SEND_THREAD_NAME = "syverio-data-sender";
    private static final String MSG_RESEND_THREAD_NAME = "syverio-data-resender";
    private static final int HTTP_TIMEOUT = 30 * 1000;
    /**
     * Minimum milliseconds since the last flush before a partial batch of fewer than 50 messages
     * is posted.
     */
    private static final long SEND_DURATION = 6 * 1000;
    /**
     * SimpleDateFormat is not thread-safe, yet it is shared by callers of send(), the worker
     * thread and the heartbeat path, so each use holds its lock.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
    public final static MessageSender instance = new MessageSender();
    /**
     * Counter for the whole process, so the first message gets msgSeq 1; it is not persisted and
     * starts again from 0 in each new process.
     */
    private static AtomicLong seqNo = new AtomicLong();
    private static boolean debug = false;
    /**
     * When set, each payload is encrypted before posting, and the plain bytes are sent if
     * encryption returns null.
     */
    private static boolean isEncrypt = true;

    /**
     * Unbounded queue: send() offers from any thread without blocking, and only the worker thread
     * drains it.
     */
    private LinkedBlockingQueue<JSONObject> queue = new LinkedBlockingQueue<JSONObject>();
    /**
     * Files holding failed batch payloads, filled by the start-up scan and saveForResend and
     * drained by resendAll.
     */
    private LinkedBlockingQueue<File> resendQueue = new LinkedBlockingQueue<File>();
    private File cacheDir;
    private Thread workThread;
    private Thread resendThread;
    /**
     * File that queued messages are appended to; set to null after each flush so the next
     * queue2File starts a new file named by the current millisecond time.
     */
    private File currentCacheFile;
    /**
     * Time of the last flush, which starts the 6-second window for partial batches.
     */
    private long lastTime = System.currentTimeMillis();
    private long lastHeartBeatTime = System.currentTimeMillis();
    /**
     * Stays -1 unless the last onStop came while in game; onStart compares against it for the
     * 30-second session rule.
     */
    private long lastStopTime = -1;
    private String heartbeatSessionId = null; // 一次会话中的heartbeat分享同一个id
    private boolean isRunning = false;
    private boolean isStarted = false; // 发送线程已启动
    private boolean isEnterGame = false; // 进入游戏了
    private RoleInfo roleInfo = null;

    private String networkType = null;

    /**
     * Remains null until initMessageFilter is called, and while it is null nothing is filtered
     * out.
     */
    private MessageFilter messageFilter = null;

    private ThreadPoolExecutor httpExecutor;

    public synchronized RoleInfo getRoleInfo() {
        return roleInfo;
    }

    public synchronized void setRoleInfo(RoleInfo roleInfo) {
        this.roleInfo = roleInfo;
    }

    public void initMessageFilter(Context context, String uuid, String appVersion) {
        messageFilter = new MessageFilter(context, uuid, appVersion);
    }

    /**
     * Stamps the message and enqueues it; if stamping throws, the message is logged and dropped.
     * It can be called before startHeartbeat, but queued messages only reach disk once the worker
     * is running.
     */
    public static void send(JSONObject msg) {
        try {
            putAttributes(msg);
            instance.queue.offer(msg);
        } catch (Exception e) {
            XGLog.w("send msg failed" + e);
        }
    }

    /**
     * Stamps the shared per-message fields. Because org.json's put removes a key whose value is
     * null, messages sent before any session id exists carry no onlineSessionId.
     */
    private static void putAttributes(JSONObject msg) throws JSONException {
        // 添加msgid
        String msgId = UUID.randomUUID().toString();
        msg.put("msgId", msgId);
        // add time stamp
        synchronized (DATE_FORMAT) {
            msg.put("timestamp", DATE_FORMAT.format(new Date()));
        }
        // 取得xgAuthToken和onlineSessionId
        msg.put("xgAuthToken", XGDataConfig.getAuthToken());
        msg.put("onlineSessionId", instance.heartbeatSessionId);

        // 添加seq
        long seq = seqNo.incrementAndGet();
        msg.put("msgSeq", seq);

        if (debug) {
            XGLog.d("TOSEND SEQNO:" + seq + "msgId:" + msgId + "msgType:"
                    + msg.getString("msgType"));
        }
    }

    /**
     * Only the first call sets things up; later calls log a warning and return, which lets onStart
     * call it on every start.
     */
    public static void startHeartbeat(Context context) {
        if (instance.isStarted) {
            XGLog.w("[DataMonitor] syverio data sender has been started");
            return;
        } else {
            instance.isStarted = true;
        }
        XGLog.i("start syverio data sender");
        instance.cacheDir = context.getDir(CACHE_DIR_NAME, Context.MODE_PRIVATE);
        // 开始发包线程
        instance.workThread = new Thread(instance, MSG_SEND_THREAD_NAME);
        instance.resendThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        // The thread sleeps before each pass, so the first retry comes 200 seconds
                        // after start; catching Throwable keeps the loop alive.
                        Util.threadSleep(200 * 1000);
                        MessageSender.instance.resendAll();
                    } catch (Throwable ex) {
                        XGLog.w("error when resend thread" + ex);
                    }
                }
            }
        }, MSG_RESEND_THREAD_NAME);
        // Posts run on one thread at a time with at most 100 waiting; when that backlog is full
        // execute() throws and the batch is saved for resend.
        instance.httpExecutor = new ThreadPoolExecutor(0, 1, 10L, TimeUnit.SECONDS,
                new ArrayBlockingQueue<Runnable>(100));
        // 把未发的包放入队列
        File[] files = instance.cacheDir.listFiles();
        // A resend_ file is queued for retry, and a msg_ file becomes the current cache file, so
        // new messages are appended to it and leave with the next batch.
        for (File file : files) {
            if (file.getName().startsWith(RESEND_FILE_PREFIX)) {
                instance.resendQueue.offer(file);
            } else if (file.getName().startsWith(MSG_CACHE_PREFIX)) {
                instance.currentCacheFile = file;
            }
        }
        // The threads start only after the cached files are restored, so the worker appends to a
        // recovered file instead of making a new one.
        instance.workThread.start();
        instance.resendThread.start();
    }

    /**
     * The first entry creates a new session id and sends a heartbeat at once; repeat calls are
     * ignored until onLogoutFinish clears the flag.
     */
    public static void onEnterGame(RoleInfo roleInfo) {
        if (instance.isEnterGame) {
            XGLog.w("role has enter the game.");
            return;
        } else {
            instance.isEnterGame = true;
        }
        instance.setRoleInfo(roleInfo);
        instance.heartbeatSessionId = UUID.randomUUID().toString();
        // The heartbeat payload is built on the caller's thread and posted through the executor
        // that startHeartbeat creates.
        instance.sendHeartbeat();
    }

    /**
     * Only refreshes the role info that later heartbeats carry.
     */
    public static void onMissionSuccess(RoleInfo roleInfo, String missionID,
                                        String missionStatus, String env) {
        instance.setRoleInfo(roleInfo);

    }

    /**
     * Clearing the role makes sendHeartbeat skip; heartbeatSessionId keeps its value.
     */
    public static void onLogoutFinish() {
        // 从已经enter game该为没有enter game
        instance.isEnterGame = false;
        instance.setRoleInfo(null);
    }

    /**
     * Example: after a stop at t=0 while in game, a start at t=20s keeps the session id, and a
     * start at t=45s creates a new one and sends a heartbeat. A stop outside the game leaves
     * lastStopTime at -1, so the next start while in game also begins a new session.
     */
    public static void onStart(Context context) {
        startHeartbeat(context);
        // 首次启动或停止超过30秒，认为是新session，生成新的session id并发送心跳
        if (instance.isEnterGame
                && (instance.lastStopTime <= 0 || (System.currentTimeMillis() - instance.lastStopTime) > (30 * 1000L))) {
            instance.heartbeatSessionId = UUID.randomUUID().toString();
            instance.sendHeartbeat();
        }
        instance.isRunning = true;
    }

    /**
     * The stored type is read into each batch header when the batch is built, not when messages
     * are queued.
     */
    public static void refreshNetworkType(Context context) {
        instance.networkType = NetworkUtil.getNetworkTypeName(context);
    }

    public static void onStop() {
        instance.isRunning = false;
        if (instance.isEnterGame) {
            instance.lastStopTime = System.currentTimeMillis();
        } else {
            instance.lastStopTime = -1;
        }
    }

    /**
     * Each pass runs once per second. Example: with 70 messages queued, the first pass writes 50
     * and flushes at once, and continue skips the sleep; the next pass writes the other 20, which
     * are flushed 6 seconds later. Heartbeats repeat every 5 minutes while the app is running and
     * in game.
     */
    @Override
    public void run() {
        int count = 0;
        while (true) {
            try {
                if ((System.currentTimeMillis() - lastHeartBeatTime > 5 * 60 * 1000L)
                        && isRunning && isEnterGame) {
                    sendHeartbeat();
                }
                count += queue2File(50);
                if (count >= 50) {
                    sendCachedMsg();
                    count = 0;
                    continue;
                }
                // Math.abs keeps a clock moved backwards from stalling partial flushes.
                long timeIntervalInMillis = Math.abs(System.currentTimeMillis() - lastTime);
                if (timeIntervalInMillis >= SEND_DURATION && (count > 0)) {
                    sendCachedMsg();
                    count = 0;
                }
            } catch (Throwable e) {
                XGLog.w("[DataMonitor] send thread has error" + e);
            }
            Util.threadSleep(1000);
        }
    }

    /**
     * Opens the current file in append mode on each call and writes at most max messages. Messages
     * the filter excludes do not count toward max.
     */
    private int queue2File(int max) throws IOException {
        if (currentCacheFile == null) {
            currentCacheFile = new File(cacheDir, MSG_CACHE_PREFIX + System.currentTimeMillis());
        }
        int count = 0;
        FileWriter writer = null;

        try {
            writer = new FileWriter(currentCacheFile, true);
            while (true) {
                JSONObject msg = queue.poll();
                if (msg == null) {
                    break;
                }
                try {
                    if (messageFilter != null && messageFilter.exclude(msg)) {
                        continue;
                    }
                } catch (Exception e) {
                    XGLog.w("filter msg failed" + e);
                }
                writeMsgToCache(writer, msg);
                if (++count >= max) {
                    break;
                }
            }
        } finally {
            Util.close(writer);
        }
        return count;
    }

    /**
     * Writes one JSON object per line; org.json escapes newlines inside strings, so each line
     * holds one message. Flushing per message gets it to disk promptly.
     */
    private void writeMsgToCache(Writer writer, JSONObject msg) throws IOException {
        writer.write(msg.toString());
        writer.write("\n");
        writer.flush();
    }

    /**
     * lastTime is reset even when no file exists, which restarts the 6-second window.
     */
    private void sendCachedMsg() {
        lastTime = System.currentTimeMillis();
        if (currentCacheFile != null) {
            sendMsgBucketFromCache(currentCacheFile);
            currentCacheFile = null;
        }
    }

    /**
     * Stops at the first failing file and puts it back at the tail, so the remaining files wait
     * for the next pass. A file is deleted once reloadAndSend returns normally.
     */
    public void resendAll() {
        File file;
        while ((file = resendQueue.poll()) != null) {
            try {
                reloadAndSend(file);
            } catch (Exception e) {
                resendQueue.offer(file);
                break;
            }
            Util.delete(file);
        }
    }

    /**
     * The cache file is deleted in every case, including when it is empty or unreadable. Once a
     * batch is handed to sendMsgAsync, it lives only in memory, or later in a resend file.
     */
    private void sendMsgBucketFromCache(File file) {
        try {
            // 从缓存文件中读取全部消息，组成一个包发送，之后删除文件。
            List<String> cachedMsg;
            try {
                cachedMsg = Util.readLines(file);
                if (cachedMsg.isEmpty()) {
                    return;
                }
                JSONObject msg = buildBatchJsonMsg(cachedMsg);
                sendMsgAsync(msg.toString().getBytes());
            } catch (Exception e) {
                XGLog.w("[DataMonitor] read cached msg from file failed" + e);
            }
        } finally {
            if (!Util.delete(file)) {
                XGLog.w("[DataMonitor] delete cache file failed, file name is "
                        + file.getAbsolutePath());
            }
        }
    }

    /**
     * Produces {head, content:[...]}. Lines that fail to parse are logged and skipped, so the
     * batch holds only the valid ones.
     */
    public JSONObject buildBatchJsonMsg(List<String> cacheText) throws JSONException,
            FileNotFoundException, IOException {
        JSONObject msg = new JSONObject();
        JSONObject head = new JSONObject();
        prepareMsgHeader(head);
        msg.put("head", head);
        JSONArray jsonArray = new JSONArray();
        for (String msgStr : cacheText) {
            try {
                JSONObject json = new JSONObject(msgStr);
                jsonArray.put(json);
                if (debug) {
                    XGLog.d("SENDED SEQNO:" + json.getString("msgSeq") + "msgId:"
                            + json.getString("msgId"));
                }
            } catch (JSONException e) {
                XGLog.w("[DataMonitor] parse json from cache file failed" + e);
            }
        }
        msg.put("content", jsonArray);
        return msg;
    }

    /**
     * The batch arrives as plain JSON bytes, and encryption happens inside the task.
     */
    private void sendMsgAsync(final byte[] data) {
        try {
            httpExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        sendMsgEncrypted(data);
                    } catch (Exception e) {
                        XGLog.w("post statistics data failed" + e);
                        // The payload is stored unencrypted and encrypted again on resend.
                        saveForResend(data);
                    }
                }
            });
        } catch (RejectedExecutionException e) {
            // Thrown once 100 tasks are already waiting in the executor's queue.
            XGLog.w("post statistics data rejected" + e);
            saveForResend(data);
        }
    }

    /**
     * The signature is always computed over the exact bytes sent, and crypto=1 only when the
     * encrypted bytes are the ones posted.
     */
    private void sendMsgEncrypted(byte[] data) throws Exception {
        if (data == null) {
            return;
        }
        if (isEncrypt) {
            byte[] encryptedData = EncryptUtil.encryptNoException(data, getKey());
            if (encryptedData == null) {
                sendMsgByHttp(data, getSendDataUrl(data, false));
            } else {
                sendMsgByHttp(encryptedData, getSendDataUrl(encryptedData, true));
            }
        } else {
            sendMsgByHttp(data, getSendDataUrl(data, false));
        }
    }

    /**
     * The key is the lowercase MD5 hex of the app id joined with a fixed suffix, and the same key
     * is used for encryption and for the URL signature.
     */
    private String getKey() {
        return MD5Util.md5(XGDataConfig.getXGAppId() + "YOUR_DATA_SIGN_SALT")
                .toLowerCase();
    }

    /**
     * Rethrowing lets the executor task save the payload for resend.
     */
    private void sendMsgByHttp(byte[] data, String url) throws Exception {
        try {
            String result = HttpUtil.httpPost(data, url, HTTP_TIMEOUT);
            XGLog.i("[DataMonitor] post statistics data success, ret is " + result);
        } catch (Exception e) {
            XGLog.w("[DataMonitor] post statistics data failed." + e);
            throw e;
        }
    }

    /**
     * Example: an encrypted body gives base URL + /bisdk/batchpush?appId=<id>&sign=<HMAC-SHA1 of
     * body>&crypto=1&platform=android.
     */
    public String getSendDataUrl(byte[] data, boolean isEncrypted) throws Exception {
        String sign = SHA1Util.HmacSHA1Encrypt(data, getKey());
        String url = XGDataConfig.getXGDataUrl() + "/bisdk/batchpush?appId="
                + XGDataConfig.getXGAppId() + "&sign=" + sign;
        if (isEncrypted) {
            return url + "&crypto=1&platform=android";
        } else {
            return url + "&crypto=0&platform=android";
        }
    }

    /**
     * The file is queued only after the bytes are written and flushed; on an IOException it is
     * logged and never queued.
     */
    private File saveForResend(byte[] data) {
        File file = new File(cacheDir, RESEND_FILE_PREFIX + System.currentTimeMillis());
        FileOutputStream writer = null;
        try {
            writer = new FileOutputStream(file, false);
            writer.write(data);
            writer.flush();
            resendQueue.offer(file);
        } catch (IOException e) {
            XGLog.w("[DataMonitor] writer file failed" + e);
        } finally {
            Util.close(writer);
        }
        return file;
    }

    /**
     * Reads the whole file in one read call. A short read is only logged and the method returns
     * normally, so resendAll deletes the file; errors from sending propagate so resendAll keeps
     * it.
     */
    private void reloadAndSend(File file) throws Exception {
        FileInputStream fStream = null;
        try {
            fStream = new FileInputStream(file);
            byte[] buffer = new byte[(int) file.length()];
            if (fStream.read(buffer) != file.length()) {
                XGLog.w("[DataMonitor] failed to read file, file name is "
                        + file.getAbsolutePath());
            } else {
                sendMsgEncrypted(buffer);
            }
        } finally {
            Util.close(fStream);
        }
    }

    /**
     * Builds a one-message batch directly, bypassing the queue, cache file and filter, but still
     * takes a sequence number through putAttributes. lastHeartBeatTime advances only when role
     * info is present and a payload was handed off.
     */
    private void sendHeartbeat() {
        try {
            if (roleInfo != null) {
                JSONObject msg = new JSONObject();
                JSONObject head = new JSONObject();
                prepareMsgHeader(head);
                msg.put("head", head);
                JSONArray jsonArray = new JSONArray();
                JSONObject heartbeatMsg = new JSONObject();
                heartbeatMsg.put("msgType", "device.heartbeat");
                XGDataAgent.putRoleInfo(heartbeatMsg, getRoleInfo());
                putAttributes(heartbeatMsg);
                jsonArray.put(heartbeatMsg);
                msg.put("content", jsonArray);
                if (debug) {
                    XGLog.d("MMSG:" + msg.toString());
                }
                sendMsgAsync(msg.toString().getBytes());
                lastHeartBeatTime = System.currentTimeMillis();
            } else {
                XGLog.w("roleInfo is null.");
            }
        } catch (Exception e) {
            XGLog.w("[DataMonitor] send heartbeat failed" + e);
        }
    }

    /**
     * Fixed fields go in first, so the config maps cannot override them. Across xgConfigs,
     * persistence configs and custom attributes, the first map holding a key wins; a custom "os",
     * for example, is ignored. uuid, androidId and serial are put after the maps and overwrite
     * keys of the same name. Null values leave the key out.
     */
    private void prepareMsgHeader(JSONObject head) throws JSONException {
        head.put("batchDataId", UUID.randomUUID().toString());
        synchronized (DATE_FORMAT) {
            head.put("batchTimestamp", DATE_FORMAT.format(new Date()));
        }
        head.put("datasource", "client");
        head.put("channel", XGDataConfig.getChannelId());
        head.put("deviceId", XGDataEnviroment.getDeviceId());
        head.put("os", "android");
        head.put("osVersion", android.os.Build.VERSION.RELEASE);
        head.put("deviceBrand", android.os.Build.BRAND);
        head.put("deviceModel", android.os.Build.MODEL);
        head.put("packageName", XGDataEnviroment.getPackageName());
        head.put("appVersion", XGDataEnviroment.getAppVersion());
        head.put("appVersionCode", XGDataEnviroment.getAppVersionCode());
        head.put("appId", XGDataConfig.getXGAppId());
        head.put("buildNumber", XGDataConfig.getXGBuildNumber());
        head.put("msgVersion", "2.0");
        head.put("xgVersion", getXgVersion());
        head.put("sdkVersion", XGDataConfig.getValue("sdkVersion"));
        head.put("deviceScreen", XGDataEnviroment.getScreenSize());
        // Read from the shared instance; it stays absent until refreshNetworkType has run.
        head.put("network", instance.networkType);
        head.put("xgDataVersion", getXgDataVersion());
        head.put("clientTimeZoneId", XGDataEnviroment.getClientTimeZoneId());
        head.put("clientCountry", XGDataEnviroment.getClientCountry());
        // 将XGDataConfig中的配置放入head中
        Map<String, String> xgConfigs = XGDataConfig.getXgConfigs();
        if (xgConfigs != null) {
            for (Map.Entry<String, String> entry : xgConfigs.entrySet()) {
                // 如果head中已经有这个key了，则不会在添加进来。
                if (!head.has(entry.getKey())) {
                    head.put(entry.getKey(), entry.getValue());
                }
            }
        }
        // 将总体的持久化配置全部放入head中。
        Map<String, String> persistenceConfigs = XGDataConfig.getPersistenceConfigs();
        if (persistenceConfigs != null) {
            for (Map.Entry<String, String> entry : persistenceConfigs.entrySet()) {
                if (!head.has(entry.getKey())) {
                    head.put(entry.getKey(), entry.getValue());
                }
            }
        }
        // uuid 设备唯一标识
        head.put("uuid", XGDataEnviroment.getUUID());
        // 获得Android Id，如果有话
        head.put("androidId", XGDataEnviroment.getAndroidId());
        // 获得Serial，如果有
        head.put("serial", XGDataEnviroment.getSerial());
        // xgAdChannelId非空时放入head中
        String adChannelId = XGDataConfig.getXgAdChannelId();
        if (!TextUtils.isEmpty(adChannelId)) {
            head.put("xgAdChannelId", adChannelId);
        }
        // 将客户指定的自定义属性放入head中
        Map<String, String> customCommonAttributes = XGDataConfig.getCustomCommonAttributes();
        if (customCommonAttributes != null) {
            for (Map.Entry<String, String> entry : customCommonAttributes.entrySet()) {
                // 如果head中已经有这个key了，则不会在添加进来。
                if (!head.has(entry.getKey())) {
                    head.put(entry.getKey(), entry.getValue());
                }
            }
        }
    }

    /**
     * The config value is the fallback, and a successful reflective read of the static field
     * replaces it, even with null.
     */
    private String getXgVersion() {
        String xgVersion = null;
        xgVersion = XGDataConfig.getXGVersion();
        try {
            xgVersion = (String) RefectUtil.getStaticProperty("com.syverio.client.api.IXGSDK",
                    "XGVERSION");
        } catch (Exception e) {
            XGLog.w("Warn when get xgVersion from IXGSDK.");
        }
        return xgVersion;
    }

    public static void setDebug(boolean shouldDebug) {
        debug = shouldDebug;
    }

    private final static String XGDATA_VERSION = "2.1.11";

    /**
     * Returns the library's fixed data-format version constant.
     */
    private Object getXgDataVersion() {
        return XGDATA_VERSION;
    }

}
