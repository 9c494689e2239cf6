/*
 * Stores drafts in one SQLite table in works.db. toValues serializes the whole UserDrafts into a
 * BLOB and stamps it with the current user id and time. Rows are addressed by their local
 * autoincrement id, and lookups by server draft id are limited to the current user. getDraft
 * rebuilds the object and puts the row id back into it.
 */
package com.iflytek.uvoice.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.iflytek.domain.bean.UserDrafts;
import com.iflytek.domain.user.UserManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 本地草稿库：每个草稿一行，按本地id、服务端草稿id和用户id存放整个草稿对象
 */
public class WorkDataHelper extends SQLiteOpenHelper {
    private static final String TABLE = "drafts";

    public WorkDataHelper(Context context) {
        // Uses the application context, so the helper does not keep an Activity.
        super(context.getApplicationContext(), "works.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // drafts_id and user_id have no uniqueness constraint, so more than one row can match a
        // lookup.
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, drafts_id TEXT, user_id TEXT, update_at INTEGER, data BLOB)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private ContentValues toValues(UserDrafts draft) {
        ContentValues values = new ContentValues();
        values.put("drafts_id", draft.drafts_id);
        values.put("user_id", UserManager.getInstance().getUserId());
        values.put("update_at", System.currentTimeMillis());
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(draft);
            out.close();
            values.put("data", bytes.toByteArray());
        } catch (IOException e) {
            // If serialization fails, the data column is left out: an insert stores NULL and an
            // update keeps the old BLOB.
            e.printStackTrace();
        }
        return values;
    }

    /** 新增草稿，返回本地id，失败为-1 */
    public long insert(UserDrafts draft) {
        // SQLiteDatabase.insert returns the new row id, which is the local id that update, delete
        // and exists use.
        return getWritableDatabase().insert(TABLE, null, toValues(draft));
    }

    public void update(UserDrafts draft) {
        // Matches on draft.id, so the draft must carry the local id from insert or getDraft.
        getWritableDatabase().update(TABLE, toValues(draft), "id = ?", new String[]{String.valueOf(draft.id)});
    }

    public void delete(long id) {
        getWritableDatabase().delete(TABLE, "id = ?", new String[]{String.valueOf(id)});
    }

    public boolean exists(long id) {
        Cursor c = getReadableDatabase().query(TABLE, new String[]{"id"}, "id = ?", new String[]{String.valueOf(id)}, null, null, null);
        try {
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }

    /** 当前用户服务端草稿id为draftsId的本地草稿的id，没有时为-1 */
    public long findLocalId(String draftsId) {
        Cursor c = getReadableDatabase().query(TABLE, new String[]{"id"}, "drafts_id = ? AND user_id = ?",
                new String[]{draftsId, String.valueOf(UserManager.getInstance().getUserId())}, null, null, null);
        try {
            // When several rows match, the first one returned is used.
            return c.moveToFirst() ? c.getLong(0) : -1;
        } finally {
            c.close();
        }
    }

    /** 当前用户服务端草稿id为draftsId的本地草稿，没有时为null */
    public UserDrafts getDraft(String draftsId) {
        Cursor c = getReadableDatabase().query(TABLE, new String[]{"id", "data"}, "drafts_id = ? AND user_id = ?",
                new String[]{draftsId, String.valueOf(UserManager.getInstance().getUserId())}, null, null, null);
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(c.getBlob(1)));
            UserDrafts draft = (UserDrafts) in.readObject();
            in.close();
            // A BLOB saved by insert was built before SQLite assigned the row id, so the id is
            // taken from the row.
            draft.id = c.getLong(0);
            return draft;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } finally {
            c.close();
        }
        // Deserialization failures are logged and reported as null, the same as a missing draft.
        return null;
    }

    /** 草稿已付费生成作品，记下其保存时间 */
    public void syncWork(long id) {
        ContentValues values = new ContentValues();
        values.put("update_at", System.currentTimeMillis());
        // Only update_at changes; the stored draft data stays as it was.
        getWritableDatabase().update(TABLE, values, "id = ?", new String[]{String.valueOf(id)});
    }
}
