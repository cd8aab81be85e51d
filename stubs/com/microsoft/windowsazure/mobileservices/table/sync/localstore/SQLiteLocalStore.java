// Stand-in for the Azure Mobile Apps Android client (SQLiteLocalStore), written from the app's callers.
package com.microsoft.windowsazure.mobileservices.table.sync.localstore;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.microsoft.windowsazure.mobileservices.table.query.Query;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A local store: one SQLite database file named after the store, one real table per defined
 * table, with an "id" TEXT primary key and a column per defined field. Only defined columns are
 * written.
 */
public class SQLiteLocalStore {

    // Open databases of the process, by absolute file path.
    private static final Map<String, SQLiteDatabase> OPEN = new HashMap<>();

    private final Context context;
    private final String name;
    private final Map<String, Map<String, ColumnDataType>> tables = new LinkedHashMap<>();

    /**
     * The factory and version arguments are ignored in this stub, unlike the library's store,
     * which passes them to its SQLiteOpenHelper base; here the file is opened only through open,
     * with no version check or upgrade step.
     */
    public SQLiteLocalStore(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        this.context = context;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void defineTable(String table, Map<String, ColumnDataType> columns) {
        Map<String, ColumnDataType> definition = new LinkedHashMap<>();
        definition.put("id", ColumnDataType.String);
        definition.putAll(columns);
        tables.put(table, definition);
    }

    public boolean isTableDefined(String table) {
        return tables.containsKey(table);
    }

    /**
     * Opens the store's database file (once per process) and gives each defined table its
     * missing columns.
     */
    public void initialize() {
        SQLiteDatabase db = open(context, name);
        for (Map.Entry<String, Map<String, ColumnDataType>> table : tables.entrySet()) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + quote(table.getKey()) + " (\"id\" TEXT PRIMARY KEY)");
            List<String> existing = tableColumns(db, table.getKey());
            for (Map.Entry<String, ColumnDataType> column : table.getValue().entrySet()) {
                if (!existing.contains(column.getKey())) {
                    db.execSQL("ALTER TABLE " + quote(table.getKey()) + " ADD COLUMN " + quote(column.getKey())
                            + (column.getValue() == ColumnDataType.Integer ? " INTEGER" : " TEXT"));
                }
            }
        }
    }

    public static synchronized SQLiteDatabase open(Context context, String name) {
        File file = context.getDatabasePath(name);
        String key = file.getAbsolutePath();
        SQLiteDatabase db = OPEN.get(key);
        if (db == null || !db.isOpen()) {
            file.getParentFile().mkdirs();
            db = SQLiteDatabase.openOrCreateDatabase(file, null);
            OPEN.put(key, db);
        }
        return db;
    }

    /**
     * Rows of the table that match the query (all rows for null), in its order.
     */
    public List<JsonObject> read(String table, Query query) {
        List<String> columns = new ArrayList<>(definition(table).keySet());
        List<String> args = new ArrayList<>();
        String sql = "SELECT * FROM " + quote(table);
        if (query != null) {
            String where = query.toSqlWhere(columns, args);
            if (where.length() > 0) {
                sql += " WHERE " + where;
            }
            sql += query.toSqlOrderBy(columns);
        }
        List<JsonObject> rows = new ArrayList<>();
        Cursor cursor = open(context, name).rawQuery(sql, args.toArray(new String[0]));
        try {
            while (cursor.moveToNext()) {
                rows.add(toJson(cursor));
            }
        } finally {
            cursor.close();
        }
        return rows;
    }

    public JsonObject lookUp(String table, String id) {
        Cursor cursor = open(context, name).rawQuery("SELECT * FROM " + quote(table) + " WHERE \"id\" = ?", new String[]{id});
        try {
            return cursor.moveToNext() ? toJson(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Adds a row with every defined column of the item; fails when the id is already there.
     */
    public void insert(String table, JsonObject item) {
        Map<String, ColumnDataType> columns = definition(table);
        StringBuilder names = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        List<Object> args = new ArrayList<>();
        for (Map.Entry<String, ColumnDataType> column : columns.entrySet()) {
            names.append(names.length() > 0 ? ", " : "").append(quote(column.getKey()));
            marks.append(marks.length() > 0 ? ", ?" : "?");
            args.add(value(item.get(column.getKey()), column.getValue()));
        }
        execute("INSERT INTO " + quote(table) + " (" + names + ") VALUES (" + marks + ")", args);
    }

    /**
     * Writes every defined column of the item into the row with its id; fails when there is none.
     */
    public void update(String table, JsonObject item) {
        if (execute(updateSql(table, item, false), updateArgs(table, item, false)) == 0) {
            throw new IllegalStateException("No row " + item.get("id") + " in " + table);
        }
    }

    /**
     * Writes the item's defined columns that it carries: into its row, or as a new row.
     */
    public void upsert(String table, JsonObject item) {
        Map<String, ColumnDataType> columns = definition(table);
        JsonObject known = new JsonObject();
        for (Map.Entry<String, JsonElement> field : item.entrySet()) {
            if (columns.containsKey(field.getKey())) {
                known.add(field.getKey(), field.getValue());
            }
        }
        if (!known.has("id") || known.get("id").isJsonNull()) {
            return;
        }
        if (lookUp(table, known.get("id").getAsString()) == null) {
            List<String> names = new ArrayList<>(known.keySet());
            StringBuilder sql = new StringBuilder("INSERT INTO " + quote(table) + " (");
            List<Object> args = new ArrayList<>();
            for (int i = 0; i < names.size(); i++) {
                sql.append(i > 0 ? ", " : "").append(quote(names.get(i)));
                args.add(value(known.get(names.get(i)), columns.get(names.get(i))));
            }
            sql.append(") VALUES (");
            for (int i = 0; i < names.size(); i++) {
                sql.append(i > 0 ? ", ?" : "?");
            }
            execute(sql.append(")").toString(), args);
        } else {
            execute(updateSql(table, known, true), updateArgs(table, known, true));
        }
    }

    public void delete(String table, String id) {
        execute("DELETE FROM " + quote(table) + " WHERE \"id\" = ?", java.util.Collections.<Object>singletonList(id));
    }

    private String updateSql(String table, JsonObject item, boolean onlyPresent) {
        StringBuilder sql = new StringBuilder("UPDATE " + quote(table) + " SET ");
        boolean first = true;
        for (String column : definition(table).keySet()) {
            if (column.equals("id") || (onlyPresent && !item.has(column))) {
                continue;
            }
            sql.append(first ? "" : ", ").append(quote(column)).append(" = ?");
            first = false;
        }
        if (first) {
            sql.append("\"id\" = \"id\"");
        }
        return sql.append(" WHERE \"id\" = ?").toString();
    }

    private List<Object> updateArgs(String table, JsonObject item, boolean onlyPresent) {
        List<Object> args = new ArrayList<>();
        for (Map.Entry<String, ColumnDataType> column : definition(table).entrySet()) {
            if (column.getKey().equals("id") || (onlyPresent && !item.has(column.getKey()))) {
                continue;
            }
            args.add(value(item.get(column.getKey()), column.getValue()));
        }
        JsonElement id = item.get("id");
        if (id == null || id.isJsonNull()) {
            throw new IllegalArgumentException("The item has no id");
        }
        args.add(id.getAsString());
        return args;
    }

    /**
     * The columns of a table: as defined in this store, or else as found in the database file.
     */
    private Map<String, ColumnDataType> definition(String table) {
        Map<String, ColumnDataType> columns = tables.get(table);
        if (columns != null) {
            return columns;
        }
        columns = new LinkedHashMap<>();
        Cursor cursor = open(context, name).rawQuery("PRAGMA table_info(" + quote(table) + ")", null);
        try {
            while (cursor.moveToNext()) {
                String type = cursor.getString(cursor.getColumnIndexOrThrow("type"));
                columns.put(cursor.getString(cursor.getColumnIndexOrThrow("name")),
                        "INTEGER".equalsIgnoreCase(type) ? ColumnDataType.Integer : ColumnDataType.String);
            }
        } finally {
            cursor.close();
        }
        if (columns.isEmpty()) {
            throw new IllegalStateException("Table " + table + " is not defined in store " + name);
        }
        return columns;
    }

    private static List<String> tableColumns(SQLiteDatabase db, String table) {
        List<String> names = new ArrayList<>();
        Cursor cursor = db.rawQuery("PRAGMA table_info(" + quote(table) + ")", null);
        try {
            while (cursor.moveToNext()) {
                names.add(cursor.getString(cursor.getColumnIndexOrThrow("name")));
            }
        } finally {
            cursor.close();
        }
        return names;
    }

    private int execute(String sql, List<Object> args) {
        SQLiteStatement statement = open(context, name).compileStatement(sql);
        try {
            for (int i = 0; i < args.size(); i++) {
                Object arg = args.get(i);
                if (arg == null) {
                    statement.bindNull(i + 1);
                } else if (arg instanceof Long) {
                    statement.bindLong(i + 1, (Long) arg);
                } else if (arg instanceof Double) {
                    statement.bindDouble(i + 1, (Double) arg);
                } else {
                    statement.bindString(i + 1, arg.toString());
                }
            }
            if (sql.startsWith("INSERT")) {
                statement.executeInsert();
                return 1;
            }
            return statement.executeUpdateDelete();
        } finally {
            statement.close();
        }
    }

    /**
     * The value a JSON field takes in a column: null, a number for an Integer column, else text.
     */
    private static Object value(JsonElement element, ColumnDataType type) {
        if (element == null || element.isJsonNull()) {
            return null;
        }
        if (!element.isJsonPrimitive()) {
            return element.toString();
        }
        JsonPrimitive primitive = element.getAsJsonPrimitive();
        if (type == ColumnDataType.Integer && primitive.isNumber()) {
            double number = primitive.getAsDouble();
            if (number == Math.rint(number)) {
                return primitive.getAsLong();
            }
            return number;
        }
        return primitive.getAsString();
    }

    private static JsonObject toJson(Cursor cursor) {
        JsonObject row = new JsonObject();
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            String column = cursor.getColumnName(i);
            switch (cursor.getType(i)) {
                case Cursor.FIELD_TYPE_INTEGER:
                    row.addProperty(column, cursor.getLong(i));
                    break;
                case Cursor.FIELD_TYPE_FLOAT:
                    row.addProperty(column, cursor.getDouble(i));
                    break;
                case Cursor.FIELD_TYPE_STRING:
                    row.addProperty(column, cursor.getString(i));
                    break;
                default:
                    row.add(column, JsonNull.INSTANCE);
                    break;
            }
        }
        return row;
    }

    private static String quote(String identifier) {
        return "\"" + identifier.replace("\"", "\"\"") + "\"";
    }
}
