/*
 * Keeps one lazily built database holder for the whole app. Its constructor opens the file once
 * and makes a read session and a write session from the same helper. Each session caches entities
 * in its own scope, so an entity already loaded through the read session can stay stale after a
 * write through the write session until that session is cleared.
 */
package com.valtetro.ets.wikidue.database;

import com.valtetro.ets.wikidue.WiTeachingBox;

/**
 * Opens the app's one SQLite file and hands out a session for reading and one for writing.
 */
public class DBManager {
    private static final String DB_NAME = "wikidue.db";

    private static DBManager mInstance;

    private DaoSession readSession;
    private DaoSession writeSession;

    private DBManager() {
        DaoMaster.OpenHelper openHelper = new DaoMaster.OpenHelper(WiTeachingBox.getInstance(), DB_NAME);
        readSession = new DaoMaster(openHelper.getReadableDb()).newSession();
        writeSession = new DaoMaster(openHelper.getWritableDb()).newSession();
    }

    /**
     * The method is synchronized, so threads that race on the first call still share one instance
     * and open the file once.
     */
    public static synchronized DBManager getInstance() {
        if (mInstance == null) {
            mInstance = new DBManager();
        }
        return mInstance;
    }

    public DaoSession getReadSession() {
        return readSession;
    }

    public DaoSession getWriteSession() {
        return writeSession;
    }
}
