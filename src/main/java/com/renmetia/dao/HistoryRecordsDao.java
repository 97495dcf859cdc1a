/*
 * Maps HistoryRecords to the HISTORY_RECORDS table for greenDAO. The static methods create and
 * drop the table, bindValues writes an entity into a statement, and readKey and readEntity rebuild
 * it from a cursor row. Properties, createTable, bindValues and readEntity must all keep the same
 * column order: _id first, then RECORD_NAME. After an insert, updateKeyAfterInsert copies the new
 * row id back into the entity.
 */
package com.renmetia.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "HISTORY_RECORDS".
 */
public class HistoryRecordsDao extends AbstractDao<HistoryRecords, Long> {

    public static final String TABLENAME = "HISTORY_RECORDS";

    /** Columns of the table; read by greenDAO's DaoConfig. */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property RecordName = new Property(1, String.class, "recordName", false, "RECORD_NAME");
    }

    public HistoryRecordsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // With AUTOINCREMENT, SQLite picks an ever-increasing id that is never reused whenever _id
        // is left unbound.
        db.execSQL("CREATE TABLE " + constraint + "\"HISTORY_RECORDS\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"RECORD_NAME\" TEXT);");
    }

    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"HISTORY_RECORDS\"");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, HistoryRecords entity) {
        // The statement is reused, so clearing it first makes a null field stay NULL instead of
        // keeping the value bound for the previous entity.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            // Bind indexes start at 1, so 1 is _id and 2 is RECORD_NAME.
            stmt.bindLong(1, id);
        }
        String recordName = entity.getRecordName();
        if (recordName != null) {
            stmt.bindString(2, recordName);
        }
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    protected HistoryRecords readEntity(Cursor cursor, int offset) {
        HistoryRecords entity = new HistoryRecords();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, HistoryRecords entity, int offset) {
        // offset is the entity's first column in the cursor; at offset 0, _id is column 0 and
        // RECORD_NAME is column 1.
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setRecordName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
    }

    @Override
    protected Long updateKeyAfterInsert(HistoryRecords entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    protected Long getKey(HistoryRecords entity) {
        return entity == null ? null : entity.getId();
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
