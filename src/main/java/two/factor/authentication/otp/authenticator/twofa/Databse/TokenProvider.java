/*
 * Exposes the Token table through a content provider whose two URI forms, the whole table and one
 * row by numeric id, both resolve to the Token entity through the shared matcher. Each operation
 * opens the database from the helper built in onCreate, maps the URI to the table, runs through
 * Cupboard or SQLiteDatabase, and then notifies observers of the request URI. Query cursors
 * register that same URI, so a later notification marks their data as changed.
 */
package two.factor.authentication.otp.authenticator.twofa.Databse;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import nl.qbusict.cupboard.CupboardFactory;

import two.factor.authentication.otp.authenticator.twofa.utils.Token;

public class TokenProvider
        extends ContentProvider {

    public static final String CODE_PROVIDER_AUTHORITY =
            "two.factor.authentication.otp.authenticator.twofa.provider";

    public static final String TOKEN = "token";

    public static final Uri GENERATE_TOKEN_URI =
            Uri.parse("content://" + CODE_PROVIDER_AUTHORITY + "/" +
                    TOKEN);


    private static final int TOKEN_ID = 0;
    private static final int TOKENS = 1;


    /**
     * "token" matches TOKENS, and "token/" followed by a numeric segment matches TOKEN_ID. Any
     * other URI yields NO_MATCH, which every switch turns into an IllegalArgumentException.
     */
    private static final UriMatcher URI_MATCHER;


    /**
     * Created in onCreate, so every operation relies on the provider having been created first.
     */
    private CustomDatabaseClass customDatabaseClass;


    static {
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        URI_MATCHER.addURI(CODE_PROVIDER_AUTHORITY, TOKEN, TOKENS);
        URI_MATCHER.addURI(CODE_PROVIDER_AUTHORITY, TOKEN + "/#", TOKEN_ID);
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for either URI form.
        return null;
    }

    @Override
    public boolean onCreate() {
        customDatabaseClass = new CustomDatabaseClass(getContext());
        return true;
    }

    private ContentResolver getResolver() {
        return getContext().getContentResolver();
    }

    @Override
    public Uri insert(Uri uri, ContentValues values){
        SQLiteDatabase db = customDatabaseClass.getWritableDatabase();
        // CONFLICT_REPLACE deletes any row that clashes on a unique or primary key and inserts the
        // new one. The returned row id is appended to the request URI, so an insert on token that
        // gets row 12 returns token/12. On failure insertWithOnConflict returns -1, and that value
        // is appended instead.
        long rowId = db.insertWithOnConflict(CupboardFactory.cupboard().withEntity(getTokenTableClass(uri)).getTable(),
                null, values, SQLiteDatabase.CONFLICT_REPLACE);
        getResolver().notifyChange(uri,null);
        return ContentUris.withAppendedId(uri , rowId);
    }


    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        SQLiteDatabase db = customDatabaseClass.getReadableDatabase();
        Cursor cursor = CupboardFactory.cupboard().withDatabase(db).query(getTokenTableClass(uri)).
                withProjection(projection).
                withSelection(selection, selectionArgs).
                orderBy(sortOrder).
                getCursor();
        // Ties the cursor to the request URI, so a later notifyChange on it flags the cursor's
        // data as changed to its observers.
        cursor.setNotificationUri(getResolver(), uri);
        return cursor;
    }

    /**
     * Both URI forms map to Token. Query and insert use only this mapping, so the id in token/7
     * does not narrow their rows; delete and update apply the id themselves.
     */
    private Class<?> getTokenTableClass(Uri uri)
    {
        switch (URI_MATCHER.match(uri))
        {
            case TOKENS:
            case TOKEN_ID:
                return Token.class;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }
    private  String getTokenTableString(Uri uri)
    {
        switch (URI_MATCHER.match(uri))
        {
            case TOKENS:
            case TOKEN_ID:
                // Returns the table name Cupboard derives for Token, which bulkInsert needs
                // because it calls SQLiteDatabase directly.
                return CupboardFactory.cupboard().getTable(Token.class);
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        final SQLiteDatabase db = customDatabaseClass.getWritableDatabase();
        String table = getTokenTableString(uri);
        int res = 0;
        // All rows go in one transaction. An exception from any insert ends it without marking it
        // successful, so the whole batch rolls back and -1 is returned. A row whose insert returns
        // -1 without throwing is only left out of the count. With three values that all insert,
        // the result is 3 and observers are notified once. An empty array commits nothing and
        // returns 0 without notifying.
        db.beginTransaction();
        try {
            for (ContentValues value : values)
                try {
                    if (db.insertWithOnConflict(table, null, value, SQLiteDatabase.CONFLICT_REPLACE) != -1)
                        res++;
                } catch (Exception e) {
                    e.printStackTrace();
                    db.endTransaction();
                    return -1;
                }

            db.setTransactionSuccessful();
            db.endTransaction();
            if (res > 0)
                getResolver().notifyChange(uri, null);
        } catch (Throwable e) {
            db.endTransaction();
            return -1;
        }
        return res;
    }
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {

        final SQLiteDatabase db = customDatabaseClass.getWritableDatabase();

        long id = -1;

        switch (URI_MATCHER.match(uri)) {
            case TOKENS:
                break;
            case TOKEN_ID:
                id = Long.parseLong(uri.getLastPathSegment());
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        // -1 marks the whole-table URI. For token/7 with selection "name=?", the clause becomes
        // "(name=?) AND _id=7"; with no selection it is just "_id=7".
        if (id != -1) {
            String idWhere = TextUtils.isEmpty(selection) ? "" : "(" + selection + ") AND ";
            idWhere += BaseColumns._ID + "=" + id;
            selection = idWhere;
        }


        int res = CupboardFactory.cupboard().withDatabase(db).delete(Token.class, selection, selectionArgs);
        // Observers are notified even when no row matched and res is 0.
        getResolver().notifyChange(uri, null);
        return res;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        final SQLiteDatabase db = customDatabaseClass.getWritableDatabase();

        long id = -1;

        switch (URI_MATCHER.match(uri)) {
            case TOKENS:
                break;
            case TOKEN_ID:
                id = Long.parseLong(uri.getLastPathSegment());
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        // The id is scoped the same way as in delete: token/7 restricts the caller's selection to
        // row 7.
        if (id != -1) {
            String idWhere = TextUtils.isEmpty(selection) ? "" : "(" + selection + ") AND ";
            idWhere += BaseColumns._ID + "=" + id;
            selection = idWhere;
        }


        // Cupboard's update returns the number of rows changed, and observers are notified
        // whatever that count.
        int res = CupboardFactory.cupboard().withDatabase(db).update(Token.class, values, selection, selectionArgs);
        getResolver().notifyChange(uri, null);
        return res;
    }
}
