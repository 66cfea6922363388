/*
 * Exposes one SQLite database as a content provider in which the URI path after the leading slash
 * names the table. Tables are made on demand: insert resolves a class of that name in the Msg
 * package, derives its fields and creates a table with one text column per field before inserting.
 * Query, update and delete act on whatever table the path names. The path tables lists all table
 * names, and the selection drop removes a table. Each table name taken from a URI path is
 * double-quoted before it reaches SQL.
 */
package ie.ul.ultemat.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Bundle;

import ie.ul.ultemat.msg.Msg;
import ie.ul.ultemat.msg.MsgUtils;

public class Provider extends ContentProvider {
    private static final String db_name = "db";
    private static final int db_version = 1;
    public static final String uri = "content://ie.ul.ultemat.provider.Provider/";
    public static final String drop_table = "drop";
    public static final String tab_tables = "tables";

    private dbOpenHelper dbHelper;
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        this.dbHelper = new dbOpenHelper(getContext());
        // The database is opened once here and reused by every call, so the helper's onCreate does
        // no work and tables appear only through initTable.
        this.db = dbHelper.getWritableDatabase();
        return true; // return true if the provider was successfully loaded; false otherwise
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // For a path of /tables the substring is tables, which lists the names from sqlite_master
        // instead of reading a table; the match ignores case.
        String table = uri.getPath().substring(1);
        if (table.equalsIgnoreCase(tab_tables)) {
            String[] cols = {"name"};
            return this.db.query("sqlite_master", cols, "type = 'table'", null, null, null, null);
        } else {
            return this.db.query(quoteIdentifier(table), projection, selection, selectionArgs, null, null, sortOrder);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String tab = uri.getPath().substring(1);
        String pckg = Msg.getPackageName();
        try {
            // determineFields gives a Bundle whose table and cols entries initTable reads; because
            // the table is created with if not exists, repeated inserts only add rows.
            initTable(MsgUtils.determineFields(Class.forName(pckg + "." + tab)));
            this.db.insertOrThrow(quoteIdentifier(tab), null, values);
            getContext().getContentResolver().notifyChange(uri, null);
            return uri;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // null tells the caller that nothing was stored
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String tab = uri.getPath().substring(1);
        // The selection string drop is a command, not a WHERE clause: the whole table goes and 0
        // is returned whatever its row count.
        if (selection != null && selection.equalsIgnoreCase(drop_table)) {
            this.db.execSQL("drop table if exists " + quoteIdentifier(tab) + ";");
            return 0;
        } else {
            return this.db.delete(quoteIdentifier(tab), selection, selectionArgs);
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String tab = uri.getPath().substring(1);
        int count = this.db.update(quoteIdentifier(tab), values, selection, selectionArgs);
        // Observers are told only when at least one row changed.
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    public void initTable(Bundle b) {
        String[] fields = b.getStringArray("cols");
        String sql = "create table if not exists " + quoteIdentifier(b.getString("table")) + " ( ";
        int nF = fields.length;
        String cols = "";
        for (int i = 0; i < nF; i++) {
            cols = cols + fields[i] + " text, ";
        }
        // Strips the trailing comma and space, so fields a and b give a text, b text. With an
        // empty cols array the string is empty and this substring throws
        // StringIndexOutOfBoundsException.
        cols = cols.substring(0, cols.length() - 2);
        sql = sql + cols + ");";

        this.db.execSQL(sql);
    }

    private static String quoteIdentifier(String name) {
        // Doubling embedded quotes keeps the name one identifier, so my"tab becomes "my""tab".
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }


    private class dbOpenHelper extends SQLiteOpenHelper {

        public dbOpenHelper(Context context) {
            super(context, db_name, null, db_version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
        }

        /**
         * Drops every table listed in sqlite_master, then calls onCreate, which creates none;
         * tables come back only on the next insert.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            String sql = "select name from sqlite_master where type = 'table';";
            Cursor c = db.rawQuery(sql, null);
            String tab = "";
            while (c.moveToNext()) {
                tab = c.getString(c.getColumnIndexOrThrow("name"));
                db.execSQL("drop table if exists " + tab + ";");
            }
            c.close();
            onCreate(db);
        }

    }
}
