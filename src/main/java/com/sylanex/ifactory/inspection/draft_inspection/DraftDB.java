/*
 * Stores draft vehicle inspections on the device in SQLite, using two tables. The draft table
 * holds one header row per inspection, keyed by a text id. The checklist table holds many item
 * rows that point back to that id through a plain text column. Callers write a header from a
 * 20-slot positional list, add item rows, and then patch each item's condition, note, photo URLs
 * or video fields by its checklist id and inspection id pair. Every method opens the database
 * through the helper, does its work and closes it again, and deleteInspectionAll removes both an
 * inspection's items and its header.
 */
package com.sylanex.ifactory.inspection.draft_inspection;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

/**
 * SQLiteOpenHelper subclass: the column-name constants below are used both in the CREATE
 * statements and in every query, so the two always agree.
 */
public class DraftDB extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "sample_draftdb";
    /**
     * Handed to SQLiteOpenHelper: a new install runs onCreate, and an install holding a lower
     * stored version runs onUpgrade the next time the database is opened.
     */
    private static final int DATABASE_VERSION = 3;

    /**
     * Renaming any of these values changes the column the queries look for, but existing databases
     * keep the old name because onUpgrade does not alter this table.
     */
    private final String DRAFT_TABLE = "draft_table";
    /**
     * The Java field is named inspection_id while the SQL column is "id"; the checklist table uses
     * "inspection_id" for its link column instead.
     */
    private final String inspection_id = "id";
    private final String report_no = "report_no";
    private final String location = "location";
    private final String lat_long = "lat_long";
    private final String full_location = "full_location";
    private final String inspection_date = "inspection_date";
    private final String inspector = "inspector";
    private final String inspection_type = "inspection_type";
    private final String checklist_id = "checklist_id";
    private final String checklist_name = "checklist_name";
    private final String vehicle_category = "vehicle_category";
    private final String vehicle_name = "vehicle_name";
    private final String vehicle_number = "vehicle_number";
    private final String vehicle_vin = "vehicle_vin";
    private final String vehicle_model = "vehicle_model";
    private final String meter_reading = "meter_reading";
    private final String overall_condition = "overall_condition";
    private final String safe_to_use = "safe_to_use";
    private final String maintenance_required = "maintenance_required";
    private final String vehicle_status = "vehicle_status";
    private final String maintenance_priority = "maintenance_priority";
    private final String additional_note = "additional_note";
    private final String field1 = "field1";
    private final String field2 = "field2";
    private final String field3 = "field3";
    private final String field4 = "field4";
    private final String field5 = "field5";
    /**
     * The text primary key allows only one header per id. SQLite does not enforce VARCHAR lengths,
     * so longer strings are stored unchanged.
     */
    private final String CREATE_DRAFT_TABLE_QUERY = "CREATE TABLE "+ DRAFT_TABLE + " (" +
            inspection_id + " TEXT PRIMARY KEY NOT NULL, " +
            report_no + " VARCHAR(50), " +
            location + " VARCHAR(100), " +
            lat_long + " VARCHAR(100), " +
            full_location + " VARCHAR(200), " +
            inspection_date + " VARCHAR(50), " +
            inspector + " VARCHAR(100), " +
            inspection_type + " VARCHAR(5), " +
            checklist_id + " VARCHAR(100), " +
            checklist_name + " VARCHAR(100), " +
            vehicle_category + " VARCHAR(100), " +
            vehicle_name + " VARCHAR(100), " +
            vehicle_number + " VARCHAR(100), " +
            vehicle_vin + " VARCHAR(100), " +
            vehicle_model + " VARCHAR(100), " +
            meter_reading + " VARCHAR(100), " +
            overall_condition + " VARCHAR(100), " +
            safe_to_use + " VARCHAR(5), " +
            maintenance_required + " VARCHAR(5), " +
            vehicle_status + " VARCHAR(100), " +
            maintenance_priority + " VARCHAR(100), " +
            additional_note + " VARCHAR(1000), " +
            field1 + " VARCHAR(100), " +
            field2 + " VARCHAR(100), " +
            field3 + " VARCHAR(100), " +
            field4 + " VARCHAR(100), " +
            field5 + " VARCHAR(100) "+
            ");";

    /**
     * Item rows for each inspection. The link to the draft table is only a matching string, not a
     * foreign key, so deleting a header does not cascade here.
     */
    private final String INSPECTION_TABLE = "inspection_form_table";
    private final String KEY_ID = "key_id";
    private final String CHECKLIST_INSPECTION_ID = "inspection_id";
    private final String CHECKLIST_ID = "checklist_id";
    private final String CHECKLIST = "checklist";
    private final String CONDITION = "condition";
    private final String SUBGROUP = "subgroup";
    private final String NOTE = "note";
    private final String URL1 = "url_1";
    private final String URL2 = "url_2";
    private final String URL3 = "url_3";
    private final String URL4 = "url_4";
    private final String URL5 = "url_5";
    private final String URL6 = "url_6";
    private final String VIDEO_URL = "video_url";
    private final String BLOB_PATH = "blobPath";
    private final String STATUS = "status";
    private final String TYPE = "type";
    private final String RANGE = "range";
    private final String SORT_ORDER = "sort_order";
    /**
     * IF NOT EXISTS lets the same statement run from both onCreate and onUpgrade without failing
     * when the table already exists. Rows get an autoincrement key_id, so nothing stops two rows
     * sharing a checklist id and inspection id pair; updates and deletes keyed on that pair then
     * hit every matching row. The declared type int(50) gives sort_order integer affinity.
     */
    private final String CREATE_CHECKLIST_TABLE_QUERY = "CREATE TABLE IF NOT EXISTS "+ INSPECTION_TABLE + " (" +
            KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            CHECKLIST_ID + " VARCHAR(100), " +
            CHECKLIST + " VARCHAR(200), " +
            SUBGROUP + " VARCHAR(100), " +
            CHECKLIST_INSPECTION_ID + " VARCHAR(100), " +
            NOTE + " VARCHAR(1000), " +
            STATUS + " VARCHAR(15), " +
            URL1 + " VARCHAR(100), " +
            URL2 + " VARCHAR(100), " +
            URL3 + " VARCHAR(100), " +
            URL4 + " VARCHAR(100), " +
            URL5 + " VARCHAR(100), " +
            URL6 + " VARCHAR(100), " +
            VIDEO_URL + " VARCHAR(200), " +
            BLOB_PATH + " VARCHAR(200), " +
            TYPE + " VARCHAR(20), " +
            RANGE + " VARCHAR(200), " +
            SORT_ORDER + " int(50), " +
            CONDITION + " VARCHAR(100) "+
            ");";

    Context mContext;
    /**
     * No connection is opened here; SQLiteOpenHelper opens the file lazily on the first
     * getWritableDatabase call, and the null factory selects the default cursor.
     */
    public DraftDB(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.mContext = context;
    }

    /**
     * Runs only when the database file does not exist yet, and creates both tables in one pass.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_DRAFT_TABLE_QUERY);
        db.execSQL(CREATE_CHECKLIST_TABLE_QUERY);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A database stored at version 1 or 2 that is opened at version 3 gains the checklist
        // table, and its draft table is left as it was.
        if (newVersion == 3){
            db.execSQL(CREATE_CHECKLIST_TABLE_QUERY);
        }
    }

    /**
     * The list is positional and must hold at least 20 elements, otherwise get throws
     * IndexOutOfBoundsException before anything is written.
     */
    public void insertDraft(String id,ArrayList<String> arrayList) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        // Concatenating with "" turns a null element into the text "null": for example, a null at
        // index 9 stores vehicle_number as "null", not SQL NULL.
        values.put(inspection_id,""+id);
        values.put(report_no,""+ arrayList.get(0));
        values.put(location,""+ arrayList.get(1));
        values.put(inspection_date,""+ arrayList.get(2));
        values.put(inspector,""+ arrayList.get(3));
        values.put(inspection_type,""+ arrayList.get(4));
        values.put(checklist_id,""+ arrayList.get(5));
        values.put(checklist_name,""+ arrayList.get(6));
        values.put(vehicle_category,""+ arrayList.get(7));
        values.put(vehicle_name,""+ arrayList.get(8));
        values.put(vehicle_number,""+ arrayList.get(9));
        values.put(vehicle_vin,""+ arrayList.get(10));
        values.put(vehicle_model,""+ arrayList.get(11));
        values.put(meter_reading,""+ arrayList.get(12));
        values.put(field1,""+ arrayList.get(13));
        values.put(field2,""+ arrayList.get(14));
        values.put(field3,""+ arrayList.get(15));
        values.put(field4,""+ arrayList.get(16));
        values.put(field5,""+ arrayList.get(17));
        // Slots 18 and 19 come after the five generic fields, so the list order is not the column
        // order; insertDraft and updateDraft must keep this same mapping.
        values.put(lat_long,""+ arrayList.get(18));
        values.put(full_location,""+ arrayList.get(19));
        // If a row with this id already exists, the primary key conflict makes
        // SQLiteDatabase.insert log the error and return -1 instead of throwing, and the row stays
        // unchanged; existing drafts go through updateDraft.
        db.insert(DRAFT_TABLE, null, values);
        // Closing releases the helper's cached connection, so the next method call opens a new
        // one.
        db.close();
    }


    /**
     * Uses the same 20-slot layout as insertDraft but never writes the id column. If no row has
     * this id, zero rows change and nothing is inserted.
     */
    public void updateDraft(String id,ArrayList<String> arrayList) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(report_no,""+ arrayList.get(0));
        values.put(location,""+ arrayList.get(1));
        values.put(inspection_date,""+ arrayList.get(2));
        values.put(inspector,""+ arrayList.get(3));
        values.put(inspection_type,""+ arrayList.get(4));
        values.put(checklist_id,""+ arrayList.get(5));
        values.put(checklist_name,""+ arrayList.get(6));
        values.put(vehicle_category,""+ arrayList.get(7));
        values.put(vehicle_name,""+ arrayList.get(8));
        values.put(vehicle_number,""+ arrayList.get(9));
        values.put(vehicle_vin,""+ arrayList.get(10));
        values.put(vehicle_model,""+ arrayList.get(11));
        values.put(meter_reading,""+ arrayList.get(12));
        values.put(field1,""+ arrayList.get(13));
        values.put(field2,""+ arrayList.get(14));
        values.put(field3,""+ arrayList.get(15));
        values.put(field4,""+ arrayList.get(16));
        values.put(field5,""+ arrayList.get(17));
        values.put(lat_long,""+ arrayList.get(18));
        values.put(full_location,""+ arrayList.get(19));
        db.update(DRAFT_TABLE,values,inspection_id+"=?",new String[]{String.valueOf(id)});
        db.close();
    }


    //get all draft inspections
    public ArrayList<DraftModel> getDraftInspectionAll(){
        // Builds one DraftModel per header row.
        ArrayList<DraftModel> array_list = new ArrayList<DraftModel>();
        SQLiteDatabase db = null;
        Cursor res = null;
        try {
            db = this.getWritableDatabase();
            res = db.rawQuery("SELECT * FROM " + DRAFT_TABLE, null);
            // moveToFirst returns false on an empty table, so the method returns an empty list.
            if (res.moveToFirst()) {
                while (!res.isAfterLast()) {
                    DraftModel dd = new DraftModel();
                    // getColumnIndex returns -1 for an unknown column name, and getString(-1) then
                    // throws; here that RuntimeException is caught below.
                    dd.setInspection_id(res.getString(res.getColumnIndex(inspection_id)));
                    dd.setReport_no(res.getString(res.getColumnIndex(report_no)));
                    dd.setLocation(res.getString(res.getColumnIndex(location)));
                    dd.setInspection_date(res.getString(res.getColumnIndex(inspection_date)));
                    dd.setInspector(res.getString(res.getColumnIndex(inspector)));
                    dd.setInspection_type(res.getString(res.getColumnIndex(inspection_type)));
                    dd.setChecklist_id(res.getString(res.getColumnIndex(checklist_id)));
                    dd.setChecklist_name(res.getString(res.getColumnIndex(checklist_name)));
                    dd.setVehicle_category(res.getString(res.getColumnIndex(vehicle_category)));
                    dd.setVehicle_name(res.getString(res.getColumnIndex(vehicle_name)));
                    dd.setVehicle_number(res.getString(res.getColumnIndex(vehicle_number)));
                    dd.setVehicle_vin(res.getString(res.getColumnIndex(vehicle_vin)));
                    dd.setVehicle_model(res.getString(res.getColumnIndex(vehicle_model)));
                    dd.setMeter_reading(res.getString(res.getColumnIndex(meter_reading)));
                    dd.setField1(res.getString(res.getColumnIndex(field1)));
                    dd.setField2(res.getString(res.getColumnIndex(field2)));
                    dd.setField3(res.getString(res.getColumnIndex(field3)));
                    dd.setField4(res.getString(res.getColumnIndex(field4)));
                    dd.setField5(res.getString(res.getColumnIndex(field5)));
                    array_list.add(dd);
                    res.moveToNext();
                }
            }
        }catch (RuntimeException e){
            // After a failure, the models read so far are still returned, so the caller may get a
            // partial list rather than an exception.
            Log.e("DraftDB", "Failed to read draft inspections", e);
        } finally {
            // The finally block closes the cursor and connection on both the normal and the
            // failing path; each is null-checked in case the open or the query itself threw.
            if (res != null) res.close();
            if (db != null) db.close();
        }
        return array_list;
    }


    //get all detail by inspection id
    public ArrayList<DraftModel> getDraftByInspectionID(String id) {
        // Because id is the primary key, the list holds at most one model, and it is empty when
        // the id is unknown.
        ArrayList<DraftModel> array_list = new ArrayList<DraftModel>();
        String selectQuery = "SELECT * FROM " + DRAFT_TABLE + " WHERE "+inspection_id+" = ? ";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor res = db.rawQuery(selectQuery, new String[]{String.valueOf(id)});
        if (res.moveToFirst()) {
            while (!res.isAfterLast()) {
                DraftModel dd = new DraftModel();
                dd.setInspection_id(res.getString(res.getColumnIndex(inspection_id)));
                dd.setReport_no(res.getString(res.getColumnIndex(report_no)));
                dd.setLocation(res.getString(res.getColumnIndex(location)));
                // Coordinates and full location are read here, so a caller that needs them must
                // load the draft through this method.
                dd.setLat_long(res.getString(res.getColumnIndex(lat_long)));
                dd.setFull_location(res.getString(res.getColumnIndex(full_location)));
                dd.setInspection_date(res.getString(res.getColumnIndex(inspection_date)));
                dd.setInspector(res.getString(res.getColumnIndex(inspector)));
                dd.setInspection_type(res.getString(res.getColumnIndex(inspection_type)));
                dd.setChecklist_id(res.getString(res.getColumnIndex(checklist_id)));
                dd.setChecklist_name(res.getString(res.getColumnIndex(checklist_name)));
                dd.setVehicle_category(res.getString(res.getColumnIndex(vehicle_category)));
                dd.setVehicle_name(res.getString(res.getColumnIndex(vehicle_name)));
                dd.setVehicle_number(res.getString(res.getColumnIndex(vehicle_number)));
                dd.setVehicle_vin(res.getString(res.getColumnIndex(vehicle_vin)));
                dd.setVehicle_model(res.getString(res.getColumnIndex(vehicle_model)));
                dd.setMeter_reading(res.getString(res.getColumnIndex(meter_reading)));
                dd.setField1(res.getString(res.getColumnIndex(field1)));
                dd.setField2(res.getString(res.getColumnIndex(field2)));
                dd.setField3(res.getString(res.getColumnIndex(field3)));
                dd.setField4(res.getString(res.getColumnIndex(field4)));
                dd.setField5(res.getString(res.getColumnIndex(field5)));
                array_list.add(dd);
                res.moveToNext();
            }
        }
        res.close();
        db.close();
        return array_list;
    }


    /**
     * Creates one item row with an empty note, six empty photo URLs, an empty video URL and an
     * empty blob path. Those blanks are meant to be filled later by the update methods.
     */
    public void insertInspection(String inspection_id,String checklistId,String check,String con,String sub,
                                 String t,String range,int pos) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(CHECKLIST_ID,checklistId);
        values.put(CHECKLIST_INSPECTION_ID,inspection_id);
        values.put(CHECKLIST,check);
        values.put(NOTE,"");
        values.put(SUBGROUP,sub);
        values.put(URL1,"");
        values.put(URL2,"");
        values.put(URL3,"");
        values.put(URL4,"");
        values.put(URL5,"");
        values.put(URL6,"");
        values.put(VIDEO_URL,"");
        values.put(BLOB_PATH,"");
        // Both condition and status start with the same value. updateInspectionCondition later
        // changes only condition, so status keeps this initial value.
        values.put(CONDITION,con);
        values.put(STATUS,con);
        // Only type goes through "" concatenation, so a null t becomes the text "null". Other null
        // arguments are stored as SQL NULL.
        values.put(TYPE,""+t);
        values.put(RANGE,range);
        values.put(SORT_ORDER,pos);

        // Calling this twice for the same pair creates two rows, since only key_id is unique.
        db.insert(INSPECTION_TABLE, null, values);
        db.close();
    }

    /**
     * The where clause spells out the column names, which must match CHECKLIST_ID and
     * CHECKLIST_INSPECTION_ID. String.valueOf on a null String returns "null", so a null id
     * matches only rows whose column holds that text.
     */
    public void updateInspectionCondition(String inspection_id,String checklistId,String con) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(CONDITION, con);
        db.update(INSPECTION_TABLE, values, "checklist_id=? and inspection_id=?",
                new String[]{String.valueOf(checklistId), String.valueOf(inspection_id)});
        db.close();
    }

    /**
     * Overwrites the note of every row matching the pair, and leaves the other columns untouched.
     */
    public void updateInspectionNote(String inspection_id,String checklistId,String n) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(NOTE, n);
        db.update(INSPECTION_TABLE, values, "checklist_id=? and inspection_id=?",
                new String[]{String.valueOf(checklistId), String.valueOf(inspection_id)});
        db.close();
    }

    /**
     * All six URL slots are written together; to change one photo, pass the current values for the
     * other five or they are overwritten.
     */
    public void updateInspectionUrl(String inspection_id,String checklistId,String url1,String url2,
                                    String url3,String url4,String url5,String url6) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(URL1, url1);
        values.put(URL2, url2);
        values.put(URL3, url3);
        values.put(URL4, url4);
        values.put(URL5, url5);
        values.put(URL6, url6);
        db.update(INSPECTION_TABLE, values, "checklist_id=? and inspection_id=?",
                new String[]{String.valueOf(checklistId), String.valueOf(inspection_id)});
        db.close();
    }

    /**
     * Video URL and blob path are updated as a pair in one statement.
     */
    public void updateInspectionVideoUrl(String inspection_id,String checklistId,String n,String chklist_blob_path) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(VIDEO_URL, n);
        values.put(BLOB_PATH, chklist_blob_path);
        db.update(INSPECTION_TABLE, values, "checklist_id=? and inspection_id=?",
                new String[]{String.valueOf(checklistId), String.valueOf(inspection_id)});
        db.close();
    }

    //get the checklist entry of an inspection
    public ArrayList<InspectionChkModel> getInspectionModel(String inspection_id,String checklistId){
        ArrayList<InspectionChkModel> array_list = new ArrayList<InspectionChkModel>();
        String selectQuery = "SELECT * FROM " + INSPECTION_TABLE + " WHERE " + CHECKLIST_ID + " = ? and "+CHECKLIST_INSPECTION_ID+"=?";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor res = db.rawQuery(selectQuery, new String[]{String.valueOf(checklistId), String.valueOf(inspection_id)});
        // With no match, getCount is 0 and the method returns an empty list.
        if(res.getCount()!=0)
        {
            // A fresh cursor sits before the first row, so one moveToNext lands on the first
            // match; any further duplicate rows are ignored.
            res.moveToNext();
            InspectionChkModel dd = new InspectionChkModel();
            String chk_id = res.getString(res.getColumnIndex(CHECKLIST_ID));
            String chklist = res.getString(res.getColumnIndex(CHECKLIST));
            String con = res.getString(res.getColumnIndex(CONDITION));
            String text = res.getString(res.getColumnIndex(NOTE));
            String subgroup = res.getString(res.getColumnIndex(SUBGROUP));
            String typ = res.getString(res.getColumnIndex(TYPE));
            String u1 = res.getString(res.getColumnIndex(URL1));
            String u2 = res.getString(res.getColumnIndex(URL2));
            String u3 = res.getString(res.getColumnIndex(URL3));
            String u4 = res.getString(res.getColumnIndex(URL4));
            String u5 = res.getString(res.getColumnIndex(URL5));
            String u6 = res.getString(res.getColumnIndex(URL6));
            String vdu = res.getString(res.getColumnIndex(VIDEO_URL));
            String chklist_blob_path = res.getString(res.getColumnIndex(BLOB_PATH));
            // Range and sort order are not copied here, so those fields of the model keep their
            // defaults.
            dd.setmId(chk_id);
            dd.setCheckList(chklist);
            dd.setCondition(con);
            dd.setSubgroup(subgroup);
            dd.setNote(text);
            dd.setUrl1(u1);
            dd.setUrl2(u2);
            dd.setUrl3(u3);
            dd.setUrl4(u4);
            dd.setUrl5(u5);
            dd.setUrl6(u6);
            dd.setVideo_url(vdu);
            dd.setBlob_path(chklist_blob_path);
            dd.setType(typ);
            array_list.add(dd);
            res.close();
            return array_list;
        }
        res.close();
        db.close();
        return array_list;
    }


    //get all inspection details by inspection Id
    public ArrayList<InspectionChkModel> getInspectionAll(String inspection_id){
        // Returns every item row of one inspection. The query has no ORDER BY, so the row order is
        // whatever SQLite yields; sort_order is copied into each model so callers can sort.
        ArrayList<InspectionChkModel> array_list = new ArrayList<InspectionChkModel>();
        try {
            String selectQuery = "SELECT * FROM " + INSPECTION_TABLE + " WHERE " + CHECKLIST_INSPECTION_ID + "=?";
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor res = db.rawQuery(selectQuery, new String[]{String.valueOf(inspection_id)});
            if (res.moveToFirst()) {
                while (!res.isAfterLast()) {
                    String chk_id = res.getString(res.getColumnIndex(CHECKLIST_ID));
                    String chklist = res.getString(res.getColumnIndex(CHECKLIST));
                    String con = res.getString(res.getColumnIndex(CONDITION));
                    String text = res.getString(res.getColumnIndex(NOTE));
                    String subgroup = res.getString(res.getColumnIndex(SUBGROUP));
                    String typ = res.getString(res.getColumnIndex(TYPE));
                    String range = res.getString(res.getColumnIndex(RANGE));
                    String u1 = res.getString(res.getColumnIndex(URL1));
                    String u2 = res.getString(res.getColumnIndex(URL2));
                    String u3 = res.getString(res.getColumnIndex(URL3));
                    String u4 = res.getString(res.getColumnIndex(URL4));
                    String u5 = res.getString(res.getColumnIndex(URL5));
                    String u6 = res.getString(res.getColumnIndex(URL6));
                    String vdu = res.getString(res.getColumnIndex(VIDEO_URL));
                    String chklist_blob_path = res.getString(res.getColumnIndex(BLOB_PATH));
                    // getInt reads a NULL sort_order as 0.
                    int sort_ord = res.getInt(res.getColumnIndex(SORT_ORDER));

                    InspectionChkModel dd = new InspectionChkModel();
                    dd.setmId(chk_id);
                    dd.setCheckList(chklist);
                    dd.setCondition(con);
                    dd.setSubgroup(subgroup);
                    dd.setNote(text);
                    dd.setType(typ);
                    dd.setRange(range);
                    dd.setSort_order(sort_ord);
                    dd.setUrl1(u1);
                    dd.setUrl2(u2);
                    dd.setUrl3(u3);
                    dd.setUrl4(u4);
                    dd.setUrl5(u5);
                    dd.setUrl6(u6);
                    dd.setVideo_url(vdu);
                    dd.setBlob_path(chklist_blob_path);

                    array_list.add(dd);
                    res.moveToNext();
                }
            }
            res.close();
            db.close();
        }catch (RuntimeException e){}
        return array_list;
    }


    //get all checklist ids by inspection Id
    public ArrayList<String> getInspectionAllArray(String inspection_id){
        // Returns only the checklist ids, one per row, so a duplicated pair shows the same id
        // twice. The order is unspecified, as in getInspectionAll.
        ArrayList<String> array_list = new ArrayList<String>();
        try {
            String selectQuery = "SELECT * FROM " + INSPECTION_TABLE + " WHERE " + CHECKLIST_INSPECTION_ID + "=?";
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor res = db.rawQuery(selectQuery, new String[]{String.valueOf(inspection_id)});
            if (res.moveToFirst()) {
                while (!res.isAfterLast()) {
                    String chk_id = res.getString(res.getColumnIndex(CHECKLIST_ID));
                    array_list.add(chk_id);
                    res.moveToNext();
                }
            }
            res.close();
            db.close();
        }catch (RuntimeException e){}
        return array_list;
    }

    /**
     * Deletes every row matching the pair, including duplicates.
     */
    public void deleteInspection (String inspection_id,String checklistId) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(INSPECTION_TABLE, CHECKLIST_ID + "=? and "+CHECKLIST_INSPECTION_ID+"=?",
                new String[]{String.valueOf(checklistId), String.valueOf(inspection_id)});
        db.close();
    }

    /**
     * Item rows are removed first and then the header. These are two separate connections with no
     * shared transaction, so a failure between them leaves the header without its items.
     */
    public void deleteInspectionAll (String inspection_id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(INSPECTION_TABLE, CHECKLIST_INSPECTION_ID + "=?", new String[]{String.valueOf(inspection_id)});
        db.close();

        SQLiteDatabase db1 = this.getWritableDatabase();
        // The parameter shadows the field of the same name, so this. is what selects the column
        // name "id"; without it, the id value itself would be used as the column name.
        db1.delete(DRAFT_TABLE, this.inspection_id + "=?", new String[]{String.valueOf(inspection_id)});
        db1.close();
    }

    /**
     * Empties the checklist table but keeps its structure. Draft headers are not touched.
     */
    public void deleteTable(){
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(INSPECTION_TABLE, null, null);
        db.close();
    }

    /**
     * The database is not closed here.
     */
    public String tableToString() {

        // Produces a text dump of the whole checklist table, prefixed with its name.
        SQLiteDatabase db = this.getWritableDatabase();
        String tableName = INSPECTION_TABLE;
        String tableString = String.format("Table %s:\n", tableName);
        Cursor allRows  = db.rawQuery("SELECT * FROM " + tableName, null);
        tableString += cursorToString(allRows);
        allRows.close();
        return tableString;
    }

    /**
     * Produces a header line of column names, then one line per row, with each value followed by "
     * ][ ". For columns key_id and note and one row (1, ""), the result is "key_id ][ note ][ \n1
     * ][  ][ \n". An empty cursor gives "", and a NULL value prints as "null". The cursor is left
     * past its last row, and closing it is up to the caller.
     */
    public String cursorToString(Cursor cursor){
        String cursorString = "";
        if (cursor.moveToFirst() ){
            String[] columnNames = cursor.getColumnNames();
            for (String name: columnNames)
                cursorString += String.format("%s ][ ", name);
            cursorString += "\n";
            do {
                for (String name: columnNames) {
                    cursorString += String.format("%s ][ ",
                            cursor.getString(cursor.getColumnIndex(name)));
                }
                cursorString += "\n";
            } while (cursor.moveToNext());
        }
        return cursorString;
    }

}
