/*
 * Wraps SQL statements on database_no_read_table behind a lazily created shared instance. Each
 * method builds a fresh UnreadTemplateDao for the given context and passes it the statement and
 * its arguments.
 */
package com.dralania.showtime.mememaker.utils;

import android.content.Context;

import com.dralania.showtime.mememaker.bean.UnreadBean;

import java.util.ArrayList;
import java.util.HashMap;

public class UnreadRepository {

    public static UnreadRepository instance;

    public static synchronized UnreadRepository getInstance() {
        if (instance == null) {
            instance = new UnreadRepository();
        }
        return instance;
    }

    public HashMap<String, ArrayList<UnreadBean>> queryAllUnread(Context context) {
        String sql = "select * from database_no_read_table";
        UnreadTemplateDao dao = new UnreadTemplateDao(context);
        return dao.queryUnreadGroups(sql, new String[]{});
    }

    /**
     * bindArgs must follow the placeholder order: template_id, template_label, template_status,
     * template_time.
     */
    public void insertUnread(Context context, Object[] bindArgs) {
        String sql = "insert into database_no_read_table (template_id, template_label, template_status, template_time) values (?, ?, ?, ?)";

        UnreadTemplateDao dao = new UnreadTemplateDao(context);
        dao.execSql(sql, bindArgs);
    }

    /**
     * bindArgs order is the new template_status, then the row's _id.
     */
    public void updateUnreadStatus(Context context, Object[] bindArgs) {
        String sql = "update database_no_read_table set template_status = ? where _id = ?";

        UnreadTemplateDao dao = new UnreadTemplateDao(context);
        dao.execSql(sql, bindArgs);
    }

    /**
     * Deletes every row whose template_time is at or below the single argument.
     */
    public void deleteOldUnread(Context context, Object[] bindArgs) {
        String deleteSql = "delete from database_no_read_table where template_time <= ?";

        UnreadTemplateDao dao = new UnreadTemplateDao(context);
        dao.execSql(deleteSql, bindArgs);
    }

    /**
     * selectionArgs are template_id then template_label. The result comes from the DAO's
     * queryFirstId.
     */
    public Integer queryTemplateStatus(Context context, String[] selectionArgs) {
        String sql = "select * from database_no_read_table where template_id = ? and template_label = ?";

        UnreadTemplateDao dao = new UnreadTemplateDao(context);
        return dao.queryFirstId(sql, selectionArgs);
    }
}
