/*
 * Keeps the modules table in an SQLite file that is seeded when the file is created. Both lookups
 * read the table back as Module objects through one shared query helper, so results are always
 * ordered by id.
 */
package com.wellaren.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.wellaren.data.Module;

import java.util.ArrayList;

/**
 * The app's database. It holds the modules, seeded with the three media modules.
 */
public final class DatabaseManager extends SQLiteOpenHelper {
    /**
     * The order matters, because query reads the columns by index 0, 1 and 2.
     */
    private static final String[] MODULE_COLUMNS = {"id", "name", "layout"};

    public DatabaseManager(Context context) {
        super(context, "app.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // This runs only when the file is first created, so the seed rows are written once. The id
        // column aliases the row id, which gives the three modules ids 1, 2 and 3 in this order.
        db.execSQL("CREATE TABLE modules (id INTEGER PRIMARY KEY, name TEXT NOT NULL, layout TEXT)");
        for (String name : new String[]{"Image Gallery", "Audio Streaming", "Movie & TV"}) {
            ContentValues values = new ContentValues();
            values.put("name", name);
            values.put("layout", "GRID");
            db.insert("modules", null, values);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The module with this id, or null.
     */
    public Module getModule(long id) {
        ArrayList<Module> modules = query("id = ?", new String[]{String.valueOf(id)});
        return modules.isEmpty() ? null : modules.get(0);
    }

    /**
     * Every module, in id order.
     */
    public ArrayList<Module> getModules() {
        return query(null, null);
    }

    private ArrayList<Module> query(String selection, String[] args) {
        ArrayList<Module> modules = new ArrayList<>();
        // A null selection and null arguments select every row. Try-with-resources closes the
        // cursor even if a read throws.
        try (Cursor cursor = getReadableDatabase().query("modules", MODULE_COLUMNS, selection, args, null, null, "id")) {
            while (cursor.moveToNext()) {
                modules.add(new Module(cursor.getLong(0), cursor.getString(1), cursor.getString(2)));
            }
        }
        return modules;
    }
}
