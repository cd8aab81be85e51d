/*
 * Stores per-item checklist answers for a daily inspection in one table keyed by checklist id,
 * holding the item text, condition, note, subgroup and a quantity. Callers insert one row per
 * item, change its note or quantity through the update methods, and read it back either as a plain
 * string list or as InspectionChkModel objects. Whole-table reads return every row as models, ids
 * or joined text. delete removes one id and deleteTable clears all rows.
 */
package com.sylanex.ifactory.daily_inspection;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sylanex.ifactory.inspection.draft_inspection.InspectionChkModel;

import java.util.ArrayList;

/**
 * SQLite helper for one table of checklist rows keyed by a text id. Each method opens the writable
 * database and closes it before returning.
 */
public class DailyInspectionDB extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "dailyinspectiondb";
    /**
     * onUpgrade does nothing, so raising this number would leave the existing table and its rows
     * untouched.
     */
    private static final int DATABASE_VERSION = 1;
    private final String TABLE_INFO = "dailyinspection_table";
    private final String CHECKLIST_ID = "id";
    private final String CHECKLIST = "checklist";
    private final String CONDITION = "condition";
    private final String SUBGROUP = "subgroup";
    private final String NOTE = "note";
    private final String URL = "url";
    private final String STATUS = "status";

    /**
     * id is the only key. SQLite does not enforce the VARCHAR lengths, so longer strings are
     * stored in full.
     */
    private final String CREATE_INFO_TABLE_QUERY =
            "CREATE TABLE " + TABLE_INFO +
                    " (" + CHECKLIST_ID + " TEXT PRIMARY KEY NOT NULL, " +
                    CHECKLIST + " VARCHAR(200), " +
                    SUBGROUP + " VARCHAR(100), " +
                    NOTE + " VARCHAR(200), " +
                    STATUS + " VARCHAR(15), " +
                    URL + " VARCHAR(100), " +
                    CONDITION + " VARCHAR(100) );";

    Context mContext;

    public DailyInspectionDB(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_INFO_TABLE_QUERY);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Parameters map to differently named columns: qty is stored in url, and
     * condition is written to both condition and status.
     */
    public void insert(String checklistId, String checklist, String condition, String note, String qty, String subgroup) {
        SQLiteDatabase db_insert = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(CHECKLIST_ID, checklistId);
        contentValues.put(CHECKLIST, checklist);
        contentValues.put(CONDITION, condition);
        contentValues.put(NOTE, note);
        contentValues.put(SUBGROUP, subgroup);
        contentValues.put(URL, qty);
        contentValues.put(STATUS, condition);
        // SQLiteDatabase.insert returns -1 instead of throwing when the id already exists, so a
        // repeated insert leaves the earlier row unchanged. Use update or updateQty to change an
        // existing row.
        db_insert.insert(TABLE_INFO, null, contentValues);
        db_insert.close();
    }

    /**
     * Changes only the note column, and an id with no row matches zero rows without any error.
     */
    public void update(String id, String note) {
        SQLiteDatabase db_update = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(NOTE, note);
        db_update.update(TABLE_INFO, contentValues, CHECKLIST_ID + "=?", new String[]{String.valueOf(id)});
        db_update.close();
    }

    /**
     * Writes into the url column, the same column insert uses for the quantity.
     */
    public void updateQty(String id, String qty) {
        SQLiteDatabase db_update = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(URL, qty);
        db_update.update(TABLE_INFO, contentValues, CHECKLIST_ID + "=?", new String[]{String.valueOf(id)});
        db_update.close();
    }

    /**
     * Returns at most one row as [checklist, condition, note, url, status], or an empty list when
     * the id is absent.
     */
    public ArrayList<String> getInspection(String checklistId) {
        ArrayList<String> array_list = new ArrayList<>();
        String FETCH_QUERY = "SELECT * FROM " + TABLE_INFO + " WHERE " + CHECKLIST_ID + " = ? ";
        // The writable handle is used for reading as well, and it is closed before returning.
        SQLiteDatabase db_read = getWritableDatabase();
        Cursor cursor = db_read.rawQuery(FETCH_QUERY, new String[]{String.valueOf(checklistId)});
        // Because id is the primary key, the query matches at most one row, so only the first row
        // is read.
        if (cursor.getCount() != 0) {
            if (cursor.moveToNext()) {
                String checklist = cursor.getString(cursor.getColumnIndex(CHECKLIST));
                String condition = cursor.getString(cursor.getColumnIndex(CONDITION));
                String note = cursor.getString(cursor.getColumnIndex(NOTE));
                String url = cursor.getString(cursor.getColumnIndex(URL));
                String status = cursor.getString(cursor.getColumnIndex(STATUS));

                array_list.add(checklist);
                array_list.add(condition);
                array_list.add(note);
                array_list.add(url);
                array_list.add(status);

                cursor.close();
            }

            db_read.close();
            return array_list;
        } else {
            cursor.close();
            db_read.close();
            return array_list;
        }
    }

    /**
     * Returns zero or one model for the id. Status is not copied into the model.
     */
    public ArrayList<InspectionChkModel> getInspectionModel(String checklistId) {
        ArrayList<InspectionChkModel> array_list = new ArrayList<>();
        String FETCH_QUERY = "SELECT * FROM " + TABLE_INFO + " WHERE " + CHECKLIST_ID + " = ? ";
        SQLiteDatabase db_read = getWritableDatabase();
        Cursor cursor = db_read.rawQuery(FETCH_QUERY, new String[]{String.valueOf(checklistId)});
        if (cursor.getCount() != 0) {
            if (cursor.moveToNext()) {
                InspectionChkModel model = new InspectionChkModel();
                String id = cursor.getString(cursor.getColumnIndex(CHECKLIST_ID));
                String checklist = cursor.getString(cursor.getColumnIndex(CHECKLIST));
                String condition = cursor.getString(cursor.getColumnIndex(CONDITION));
                String note = cursor.getString(cursor.getColumnIndex(NOTE));
                String subgroup = cursor.getString(cursor.getColumnIndex(SUBGROUP));
                // The url column holds the quantity, which the model receives through setUrl1.
                String url = cursor.getString(cursor.getColumnIndex(URL));

                model.setmId(id);
                model.setCheckList(checklist);
                model.setCondition(condition);
                model.setSubgroup(subgroup);
                model.setNote(note);
                model.setUrl1(url);

                array_list.add(model);
                cursor.close();
            }
            db_read.close();
            return array_list;
        } else {
            cursor.close();
            db_read.close();
            return array_list;
        }
    }

    /**
     * Returns every row as a model without the id or status. With no ORDER BY, the row order is
     * whatever SQLite returns. A RuntimeException is swallowed, and the models gathered so far are
     * returned.
     */
    public ArrayList<InspectionChkModel> getInspectionAll() {
        ArrayList<InspectionChkModel> modelList = new ArrayList<>();
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = db.rawQuery("SELECT  * FROM " + TABLE_INFO, null);
            if (cursor.moveToFirst()) {
                do {
                    String checklist = cursor.getString(cursor.getColumnIndex(CHECKLIST));
                    String condition = cursor.getString(cursor.getColumnIndex(CONDITION));
                    String note = cursor.getString(cursor.getColumnIndex(NOTE));
                    String subgroup = cursor.getString(cursor.getColumnIndex(SUBGROUP));
                    String url = cursor.getString(cursor.getColumnIndex(URL));

                    InspectionChkModel model = new InspectionChkModel();

                    model.setCheckList(checklist);
                    model.setCondition(condition);
                    model.setSubgroup(subgroup);
                    model.setNote(note);
                    model.setUrl1(url);
                    modelList.add(model);
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close();
        } catch (RuntimeException e) {
        }
        return modelList;
    }

    /**
     * Returns only the ids, one per row and in query order, or an empty list when the table is
     * empty or reading fails.
     */
    public ArrayList<String> getInspectionAllArray() {
        ArrayList<String> idlist = new ArrayList<>();
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = db.rawQuery("SELECT  * FROM " + TABLE_INFO, null);
            if (cursor.moveToFirst()) {
                do {
                    String id = cursor.getString(cursor.getColumnIndex(CHECKLIST_ID));

                    idlist.add(id);
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close();
        } catch (RuntimeException e) {
        }
        return idlist;
    }

    /**
     * Each row becomes "checklist * condition * note * url", and a null column appears as the text
     * "null". For example, a row of "Brakes", "OK", no note and "2" gives "Brakes * OK * null *
     * 2".
     */
    public ArrayList<String> getInspectionRows() {
        ArrayList<String> array_list = new ArrayList<>();
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = db.rawQuery("SELECT  * FROM " + TABLE_INFO, null);
            if (cursor.moveToFirst()) {
                do {
                    StringBuilder buffer = new StringBuilder();
                    String checklist = cursor.getString(cursor.getColumnIndex(CHECKLIST));
                    String condition = cursor.getString(cursor.getColumnIndex(CONDITION));
                    String note = cursor.getString(cursor.getColumnIndex(NOTE));
                    String url = cursor.getString(cursor.getColumnIndex(URL));

                    array_list.add((buffer.append(checklist).append(" * ").append(condition).append(" * ").append(note).append(" * ").append(url)).toString());

                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close();
        } catch (RuntimeException e) {
        }
        return array_list;
    }

    /**
     * Unlike getInspectionAll, these models carry the id but not the subgroup. Status is left out
     * of both.
     */
    public ArrayList<InspectionChkModel> getInspectionTotalModel() {
        ArrayList<InspectionChkModel> idlist = new ArrayList<>();
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = db.rawQuery("SELECT  * FROM " + TABLE_INFO, null);
            if (cursor.moveToFirst()) {
                do {
                    InspectionChkModel model = new InspectionChkModel();

                    String id = cursor.getString(cursor.getColumnIndex(CHECKLIST_ID));
                    String checklist = cursor.getString(cursor.getColumnIndex(CHECKLIST));
                    String condition = cursor.getString(cursor.getColumnIndex(CONDITION));
                    String note = cursor.getString(cursor.getColumnIndex(NOTE));
                    String url = cursor.getString(cursor.getColumnIndex(URL));

                    model.setmId(id);
                    model.setCheckList(checklist);
                    model.setCondition(condition);
                    model.setNote(note);
                    model.setUrl1(url);
                    idlist.add(model);
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close();
        } catch (RuntimeException e) {
        }
        return idlist;
    }

    public void delete(String checklistId) {
        String FETCH_QUERY = "SELECT * FROM " + TABLE_INFO + " WHERE " + CHECKLIST_ID + " = ? ";
        SQLiteDatabase db_delete = getWritableDatabase();

        Cursor cursor = db_delete.rawQuery(FETCH_QUERY, new String[]{String.valueOf(checklistId)});
        // An id with no row deletes nothing and raises no error.
        db_delete.delete(TABLE_INFO, CHECKLIST_ID + " =? ", new String[]{checklistId});
        cursor.close();
        db_delete.close();
    }

    /**
     * Removes every row but keeps the table, so later inserts work without recreating it.
     */
    public void deleteTable() {
        SQLiteDatabase db_delete = getWritableDatabase();
        db_delete.delete(TABLE_INFO, null, null);
        db_delete.close();
    }
}
