package androidx.sqlite.db.framework;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

import androidx.sqlite.db.SupportSQLiteQuery;

import kotlin.jvm.functions.Function4;

public final class a_2 implements SQLiteDatabase.CursorFactory {
    // 0: b is a SupportSQLiteQuery; otherwise b is a Function4.
    public final int a;
    public final Object b;

    public a_2(Object delegate, int kind) {
        this.a = kind;
        this.b = delegate;
    }

    @Override
    public final Cursor newCursor(SQLiteDatabase database, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
        // Any kind other than 0 falls through to the Function4 path.
        switch (this.a) {
            case 0:
                return FrameworkSQLiteDatabase.b((SupportSQLiteQuery) this.b, database, driver, editTable, query);
            default:
                return FrameworkSQLiteDatabase.g((Function4) this.b, database, driver, editTable, query);
        }
    }
}
