/*
 * Entry point of the greenDAO schema for the history database. It creates or drops the one table
 * and registers HistoryRecordsDao so that sessions can hand it out. It also builds DaoSession
 * objects over an open SQLiteDatabase, which DevOpenHelper supplies; DevOpenHelper rebuilds the
 * tables when the version changes.
 */
package com.renmetia.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 1): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {

    public static final int SCHEMA_VERSION = 1;

    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        HistoryRecordsDao.createTable(db, ifNotExists);
    }

    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        HistoryRecordsDao.dropTable(db, ifExists);
    }

    /** Creates the tables; on upgrade drops and recreates them. */
    public static class DevOpenHelper extends SQLiteOpenHelper {

        public DevOpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Passes false because onCreate runs only on a new database, where the table cannot
            // exist yet.
            createAllTables(db, false);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // An upgrade deletes all saved search history, so raising SCHEMA_VERSION wipes the
            // records already stored.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(HistoryRecordsDao.class);
    }

    @Override
    public DaoSession newSession() {
        // A Session identity scope caches entities per session, so loading the same id twice
        // returns the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
}
