package com.dralania.showtime.mememaker.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dralania.showtime.mememaker.bean.UnreadBean;

import java.util.ArrayList;
import java.util.HashMap;

public class UnreadTemplateDao {

    DatabaseHelper helper;
    SQLiteDatabase database;

    public UnreadTemplateDao(Context context) {
        this.helper = new DatabaseHelper(context);
    }

    /**
     * The loop overwrites id on each row, so this returns the _id of the last row. It returns -1
     * when no row matches or the query throws.
     */
    @SuppressLint("Range")
    public Integer queryFirstId(String sql, String[] params) {
        Integer id = -1;
        database = helper.getWritableDatabase();
        try {
            Cursor cursor = database.rawQuery(sql, params);
            while (cursor.moveToNext()) {
                int _id = cursor.getInt(cursor.getColumnIndex("_id"));
                id = _id;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (database != null) {
                database.close();
            }
        }
        return id;
    }

    @SuppressLint("Range")
    public HashMap<String, ArrayList<UnreadBean>> queryUnreadGroups(String sql, String[] params) {
        HashMap<String, ArrayList<UnreadBean>> unreadHashMap = new HashMap<>();
        database = helper.getWritableDatabase();
        try {
            Cursor cursor = database.rawQuery(sql, params);
            while (cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex("_id"));
                String tempId = cursor.getString(cursor.getColumnIndex("template_id"));
                String tempLabel = cursor.getString(cursor.getColumnIndex("template_label"));
                int tempStatus = cursor.getInt(cursor.getColumnIndex("template_status"));
                long tempTime = cursor.getLong(cursor.getColumnIndex("template_time"));
                ArrayList<UnreadBean> list;
                if (unreadHashMap.containsKey(tempLabel)) {
                    list = unreadHashMap.get(tempLabel);
                } else {
                    list = new ArrayList<>();
                }

                UnreadBean unreadBean = new UnreadBean();
                unreadBean.setId(id);
                unreadBean.setTempId(tempId);
                unreadBean.setTempLabel(tempLabel);
                unreadBean.setTempStatus(tempStatus == 1);
                unreadBean.setTempTime(tempTime);
                if (list != null) {
                    list.add(unreadBean);
                    unreadHashMap.put(tempLabel, list);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (database != null) {
                database.close();
            }
        }
        return unreadHashMap;
    }

    /**
     * A null params array uses the no-argument execSQL. Any exception is logged and returns false.
     * Like the queries, this opens and closes the database on every call.
     */
    public boolean execSql(String sql, Object[] params) {
        database = helper.getWritableDatabase();
        try {
            if (params == null) {
                database.execSQL(sql);
            } else {
                database.execSQL(sql, params);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (database != null) {
                database.close();
            }
        }
        return false;
    }
}
