/*
 * Entity for one saved search term. id is a Long so that null can mark an unsaved record; the DAO
 * sets the row id on insert.
 */
package com.renmetia.dao;

/**
 * 搜索历史记录（表 HISTORY_RECORDS）
 */
public class HistoryRecords {

    private Long id;
    private String recordName;

    public HistoryRecords() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getRecordName() {
        return recordName;
    }

    public void setRecordName(String recordName) {
        this.recordName = recordName;
    }
}
