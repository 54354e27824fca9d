package com.welbelio;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.UUID;

/**
 * Keeps crash, exception, event and SDK records in a database on the device and posts them to the
 * report address. Nothing is sent while the address is unset; records stay until a server accepts
 * them.
 */
public final class ReportWriter {
    private static volatile String reportUrl;

    /** Set while this thread saves a record, so that a failure met while saving is not saved again. */
    private static final ThreadLocal<Boolean> saving = new ThreadLocal<Boolean>();

    /** Sets the address that uploadReports posts to; null stops uploads. */
    public static void setReportUrl(String url) {
        reportUrl = url;
    }

    static void writeEvent(SdkInfo sdkInfo, Context context, String type, String content) {
        saveLater(context, new Record(type, sdkInfo, content));
    }

    /** Mode 0 is an uncaught crash, written at once since the process is ending; 1 a reported one. */
    static void writeException(Context context, Throwable th, int mode, String className, String methodName) {
        String place = className == null ? "" : className + "#" + methodName + "\n";
        Record record = new Record(mode == 0 ? "crash" : "exception", null, place + Log.getStackTraceString(th));
        if (mode == 0) {
            save(context, record);
        } else {
            saveLater(context, record);
        }
    }

    static void writeSdk(Context context, SdkInfo sdkInfo) {
        save(context, new Record("sdk", sdkInfo, ""));
    }

    /**
     * Posts every kept record as one JSON array and drops them when the server answers 2xx.
     */
    static void uploadReports(Context context) throws IOException, JSONException, ReflectiveOperationException {
        StatsStore.flush(context);
        String url = reportUrl;
        if (url == null || url.length() == 0) {
            return;
        }
        DbManager db = open(context);
        List<Record> records = db.query("", Record.class);
        if (records.isEmpty()) {
            return;
        }
        JSONArray array = new JSONArray();
        for (Record record : records) {
            array.put(new JSONObject().put("id", record.id).put("type", record.type).put("sdk", record.sdk)
                    .put("version", record.version).put("content", record.content).put("time", record.time));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        int code;
        try {
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(array.toString().getBytes("UTF-8"));
            out.close();
            code = connection.getResponseCode();
        } finally {
            connection.disconnect();
        }
        if (code < 200 || code > 299) {
            return;
        }
        for (Record record : records) {
            db.delete("id=?", Record.class, record.id);
        }
    }

    private static DbManager open(Context context) throws ReflectiveOperationException {
        return new DbManager(context, DbManager.getInstance(Schema.class));
    }

    private static void saveLater(final Context context, final Record record) {
        if (saving.get() != null) {
            return;
        }
        ThreadManager.getPool().execute(new Runnable() {
            @Override
            public final void run() {
                save(context, record);
            }
        });
    }

    private static void save(Context context, Record record) {
        if (saving.get() != null) {
            return;
        }
        saving.set(Boolean.TRUE);
        try {
            open(context).saveOrUpdate(record, "id=?", record.id);
        } catch (ReflectiveOperationException e) {
            e.printStackTrace();
        } finally {
            saving.remove();
        }
    }

    @Table(name = "reports")
    static final class Record {
        @Column(name = "id", type = 6)
        String id;
        @Column(name = "type", type = 6)
        String type;
        @Column(name = "sdk", type = 6)
        String sdk;
        @Column(name = "version", type = 6)
        String version;
        @Column(name = "content", type = 6)
        String content;
        @Column(name = "time", type = 5)
        long time;

        private Record() {
        }

        Record(String type, SdkInfo sdkInfo, String content) {
            this.id = UUID.randomUUID().toString();
            this.type = type;
            this.sdk = sdkInfo == null ? null : sdkInfo.getSdkName();
            this.version = sdkInfo == null ? null : sdkInfo.getSdkVersion();
            this.content = content;
            this.time = System.currentTimeMillis();
        }
    }

    /** The database file "welbelio_reports" with its one table. */
    static final class Schema implements TableSchema {
        @Override
        public String getTableName() {
            return "welbelio_reports";
        }

        @Override
        public void createTable(SQLiteDatabase database) {
            database.execSQL("CREATE TABLE IF NOT EXISTS reports (id TEXT, type TEXT, sdk TEXT, version TEXT, content TEXT, time INTEGER)");
        }
    }
}
