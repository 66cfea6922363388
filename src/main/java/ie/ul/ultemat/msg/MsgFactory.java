/*
 * Creates Msg subclass instances by reflection, either from fresh values or from a stored row.
 * newMessage calls a subclass's (ContentProviderClient, ContentValues) constructor and drops
 * results that fail isValid. The UUID-based getMsg forms the class name from the package set
 * through Msg.setPackageName plus the table that holds the id, then calls the
 * (ContentProviderClient, UUID) constructor, which loads the row. The values-based getMsg finds a
 * row matching all given columns and hands its UUID to the UUID lookup. Reflection failures print
 * a stack trace and yield null.
 */
package ie.ul.ultemat.msg;

import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

public class MsgFactory {
    public static <T extends Msg> T newMessage(Class<T> msgType, ContentProviderClient cpClient, ContentValues msgValues) {

        T result = null;
        try {
            Constructor<T> ctor = msgType.getDeclaredConstructor(ContentProviderClient.class, ContentValues.class);
            // Msg's constructors are protected, so subclass constructors may not be public;
            // setAccessible lets them be called anyway.
            ctor.setAccessible(true);
            result = msgType.cast(ctor.newInstance(cpClient, msgValues));
            // With no extra conditions, isValid needs a well-formed local UUID, a non-null state
            // and a valid scheduled date, so values with no state are rejected here.
            if(!result.isValid()) {
                result = null;
            }
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        return result;
    }

    public static Msg getMsg(ContentProviderClient cpClient, UUID msgId) {
        String packageName = Msg.getPackageName();

        Msg result = null;
        try {

            // Table names must equal subclass simple names, as insertMsg builds them with
            // getSimpleName: package "a.b" and table "Foo" give class "a.b.Foo".
            Class<?> msgType = Class.forName(packageName + "." + MsgUtils.findTable(cpClient, msgId));
            Constructor<?> ctor = msgType.getDeclaredConstructor(ContentProviderClient.class, UUID.class);
            ctor.setAccessible(true);
            result = Msg.class.cast(ctor.newInstance(cpClient, msgId));
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        return result;
    }

    public static Msg getMsg(ContentProviderClient cpClient, String table, ContentValues msgValues) {
        String[] tables = MsgUtils.getTableNames(cpClient);
        boolean tableExists = false;
        // The table name must match exactly; an unknown table returns null without any query.
        for (int i = 0; i < tables.length; i++) {
            if (tables[i].contentEquals(table)) {
                tableExists = true;
                break;
            }
        }

        Msg m = null;
        if (tableExists) {
            String[] args;
            StringBuilder where = new StringBuilder();
            args = new String[msgValues.size()];
            where.append("(");
            String[] cols = new String[msgValues.size()];
            Iterator<Map.Entry<String, Object>> iterator = msgValues.valueSet().iterator();
            int i = 0;
            while (iterator.hasNext()) {
                cols[i++] = iterator.next().getKey();
            }
            int j = 0;
            // For columns a and b the loop yields "((a = ?) AND(b = ?) AND", and the replace swaps
            // the last AND for ")", giving "((a = ?) AND(b = ?) )".
            for (String key : cols) {
                where.append("(" + key + " = ?" + ") AND");
                args[j++] = msgValues.getAsString(key);
            }
            where.replace(where.length() - 3, where.length(), ")");
            Uri table_tmp = Uri.parse("content://ie.ul.ultemat.provider.Provider/" + table);
            Cursor c = null;
            try {
                c = cpClient.query(table_tmp, null, where.toString(), args, null);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            try {
                // Only the first matching row is used, and its local UUID drives a full reload
                // through the UUID lookup.
                if (c != null && c.moveToFirst()) {
                    String uuid = c.getString(c.getColumnIndex(Msg.col_common_localId));
                    m = getMsg(cpClient, UUID.fromString(uuid));
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
        return m;
    }
}
