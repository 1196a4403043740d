/*
 * Appends event rows to a local tab-separated file and reads them back as columns. It also sends
 * single notes to the server's user log. One shared instance serves every caller. The write and
 * read methods lock that instance, so an append never interleaves with a read. toRow flattens tabs
 * and line breaks in each value, so every event stays one line and splits back into the same four
 * columns. The server sync is separate from the file: it is queued asynchronously and its outcome
 * is only logged.
 */
package com.valtetro.ets.wikidue.system;

import android.content.Context;

import cloud.WiKidueAPI;

import com.valtetro.ets.wikidue.data.UserLog;
import com.valtetro.ets.wikidue.utility.LogUtils;
import com.valtetro.ets.wikidue.utility.ServiceConstants;
import com.valtetro.ets.wikidue.utility.SharedPreferencesUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The local event log (a tab-separated file in the app's files folder, header row first) and its
 * sync to the server's user log.
 */
public class WikidueSystemLog {
    private static final String TAG = WikidueSystemLog.class.getSimpleName();
    private static final String LOG_FILE_NAME = "system_history.log";
    /**
     * The columns are in the order writeEventLog writes its values, and getHistoryLog returns this
     * row first.
     */
    private static final String[] HEADER = {"id", "description", "time", "extra"};

    private static WikidueSystemLog mInstance;
    private Context mContext;

    private WikidueSystemLog() {
    }

    public static synchronized WikidueSystemLog getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new WikidueSystemLog();
        }
        // Each call replaces the context with the application context, so the static instance
        // keeps no activity alive.
        mInstance.mContext = context.getApplicationContext();
        return mInstance;
    }

    private File getLogFile() {
        return new File(mContext.getFilesDir(), LOG_FILE_NAME);
    }

    /**
     * Appends one row: id, description, the current time and extra. A new file starts with the
     * header row.
     */
    public synchronized void writeEventLog(String id, String description, String extra) {
        File logFile = getLogFile();
        // The check must come before the stream opens, because opening in append mode creates the
        // file and the header would then never be written.
        boolean isNewFile = !logFile.exists();
        // The time is the zero-padded, 24-hour local time in the default locale, taken when the
        // row is written.
        String time = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault()).format(new Date());
        // Append mode keeps earlier rows. Closing the writer at the end of the try block flushes
        // the row. A failure is only logged, so the caller never learns that the row was lost.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(logFile, true), StandardCharsets.UTF_8)) {
            if (isNewFile) {
                writer.write(toRow(HEADER));
            }
            writer.write(toRow(new String[]{id, description, time, extra}));
        } catch (IOException e) {
            LogUtils.e(TAG, "write event log failed: " + e.getMessage());
        }
    }

    /**
     * All rows of the log, the header row first; an empty list when there is no log yet.
     */
    public synchronized ArrayList<String[]> getHistoryLog() {
        ArrayList<String[]> rows = new ArrayList<>();
        File logFile = getLogFile();
        if (!logFile.exists()) {
            return rows;
        }
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(new FileInputStream(logFile), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // A limit of -1 keeps trailing empty columns, so "a\tb\tc\t" gives four values
                // with "" last, where plain split would give three.
                rows.add(line.split("\t", -1));
            }
        } catch (IOException e) {
            // On a read error, the rows read so far are still returned.
            LogUtils.e(TAG, "read event log failed: " + e.getMessage());
        }
        return rows;
    }

    /**
     * Sends the note to the server's user log with the stored login token.
     */
    public void syncUserLogToServer(int code, String note) {
        String token = SharedPreferencesUtils.getString(mContext, ServiceConstants.LOGIN_USER_TOKEN);
        // enqueue returns at once and the callbacks run later. Nothing is retried, and the caller
        // gets no result.
        WiKidueAPI.getInstance().userlog(token, code, note).enqueue(new Callback<UserLog>() {
            @Override
            public void onResponse(Call<UserLog> call, Response<UserLog> response) {
                // Retrofit gives a null body for non-success responses, hence the check before
                // reading the status.
                UserLog userLog = response.body();
                LogUtils.d(TAG, "syncUserLogToServer: code= " + code + ", response code= " + response.code()
                        + ", status= " + (userLog != null ? String.valueOf(userLog.getStatus()) : "none"));
            }

            @Override
            public void onFailure(Call<UserLog> call, Throwable t) {
                LogUtils.d(TAG, "syncUserLogToServer failed: " + t.getMessage());
            }
        });
    }

    private static String toRow(String[] values) {
        StringBuilder row = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                row.append('\t');
            }
            // A null value becomes an empty column, so the row keeps its four tab-separated
            // places.
            String value = values[i] == null ? "" : values[i];
            // Tabs, carriage returns and newlines become spaces, so "a\tb" is stored as "a b" and
            // cannot add a column or a line.
            row.append(value.replaceAll("[\t\r\n]", " "));
        }
        return row.append('\n').toString();
    }
}
