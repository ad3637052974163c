/*
 * Keeps all of the app's stored data in one SQLite file opened through SQLiteOpenHelper: a token
 * table whose schema and row mapping Cupboard derives from the Token class, and two hand-written
 * tables for notes and websites. A static block installs the annotation-aware Cupboard before any
 * instance exists, so onCreate, onUpgrade and the token query all use one mapping. Each of the
 * note and website groups pairs a ContentValues builder for writes with a cursor reader for reads.
 * Rows are keyed on the autoincrement id that insert returns and that update, delete and the
 * single-row getters match on.
 */
package two.factor.authentication.otp.authenticator.twofa.Databse;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import nl.qbusict.cupboard.CupboardBuilder;
import nl.qbusict.cupboard.CupboardFactory;

import two.factor.authentication.otp.authenticator.twofa.model.ModelNote;
import two.factor.authentication.otp.authenticator.twofa.model.ModelWebsite;
import two.factor.authentication.otp.authenticator.twofa.utils.Token;
import two.factor.authentication.otp.authenticator.twofa.utils.WebNoteConstants;

/**
 * The app's one database: the Cupboard "Token" table read through TokenProvider, plus the
 * password manager's notes and website tables.
 */
public class CustomDatabaseClass extends SQLiteOpenHelper {

    /**
     * SQLiteOpenHelper compares this number with the version stored in the file, so onUpgrade runs
     * only after it is raised.
     */
    private static final int DATABASE_VERSION = 1;

    // Columns of the notes and website tables that WebNoteConstants does not name.
    private static final String COLUMN_ID = "id";
    private static final String COLUMN_NAME = "name";
    private static final String COLUMN_DATE = "date";
    /**
     * One placeholder, which every caller fills with String.valueOf of an int id, so the id is
     * bound as an argument rather than spliced into the SQL text.
     */
    private static final String WHERE_ID = COLUMN_ID + " = ?";

    /**
     * Points at the file of the same name in this package's databases folder under the device data
     * directory; building the File opens nothing.
     */
    public static final File DIRECTORY_DATABASE_FILE_NAME = new File(Environment.getDataDirectory(),
            "data/two.factor.authentication.otp.authenticator.twofa/databases/" + WebNoteConstants.PWD_DATABASE_NAME);

    static {
        // @Column names are honoured only by a Cupboard built with annotations. This runs before
        // any token is read, since TokenProvider creates this class when the app starts.
        CupboardFactory.setCupboard(new CupboardBuilder().useAnnotations().build());
        // Registering Token lets getTable, createTables, upgradeTables and the cursor mapping
        // below find its table; later calls to cupboard() return this same instance.
        CupboardFactory.cupboard().register(Token.class);
    }

    public CustomDatabaseClass(Context context) {
        // No CursorFactory is given, so default cursors are used; the file itself is opened on the
        // first getReadableDatabase or getWritableDatabase call.
        super(context, WebNoteConstants.PWD_DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the file does not exist yet; Cupboard creates a table for each registered
        // class, here Token, before the two hand-written tables.
        CupboardFactory.cupboard().withDatabase(db).createTables();
        // AUTOINCREMENT keeps SQLite from reusing the id of a deleted note for a new one.
        db.execSQL("CREATE TABLE " + WebNoteConstants.NOTES_TABLES + " (" + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + WebNoteConstants.NOTE_TITLE + " TEXT, " + WebNoteConstants.NOTE_TEXT + " TEXT)");
        // The date column holds epoch milliseconds, as websiteValues writes them and readWebsite
        // reads them back.
        db.execSQL("CREATE TABLE " + WebNoteConstants.WEBSITE_TABLES + " (" + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COLUMN_NAME + " TEXT, " + WebNoteConstants.WEBSITE_LOGIN + " TEXT, " + WebNoteConstants.WEBSITE_PASSWORD + " TEXT, "
                + WebNoteConstants.WEBSITE_URL + " TEXT, " + WebNoteConstants.WEBSITE_DESCRIPTION + " TEXT, " + COLUMN_DATE + " INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Cupboard brings the tables of registered classes in line with their current fields; the
        // statements here touch no other table.
        CupboardFactory.cupboard().withDatabase(db).upgradeTables();
    }

    /**
     * Every token, hidden ones included, in list order.
     */
    public List<Token> receiveAllTokensFromDb() {
        // Null columns read every column, which Cupboard needs to fill all Token fields; the table
        // name comes from the Cupboard registration instead of a literal.
        Cursor cursor = getReadableDatabase().query(CupboardFactory.cupboard().getTable(Token.class),
                null, null, null, null, null, "sortOrder ASC");
        try {
            // list reads every row into Token objects before the finally closes the cursor, so the
            // returned list stays usable after close.
            return CupboardFactory.cupboard().withCursor(cursor).list(Token.class);
        } finally {
            cursor.close();
        }
    }

    // Notes, in the order they were added.
    public List<ModelNote> getAllNotes() {
        List<ModelNote> notes = new ArrayList<>();
        // Ordering by the autoincrement id gives insertion order; an empty table yields an empty
        // list, never null.
        Cursor cursor = getReadableDatabase().query(WebNoteConstants.NOTES_TABLES, null, null, null, null, null, COLUMN_ID + " ASC");
        try {
            // A fresh cursor sits before the first row, so the first moveToNext lands on row 0 and
            // the loop stops after the last row.
            while (cursor.moveToNext()) {
                notes.add(readNote(cursor));
            }
        } finally {
            cursor.close();
        }
        return notes;
    }

    public void addNote(ModelNote note) {
        // insert returns the new row id, or -1 when the insert fails; that value, narrowed to int,
        // is stored on the caller's note.
        note.setId((int) getWritableDatabase().insert(WebNoteConstants.NOTES_TABLES, null, noteValues(note)));
    }

    /**
     * The note with this id, or null when there is none.
     */
    public ModelNote getNote(int id) {
        Cursor cursor = getReadableDatabase().query(WebNoteConstants.NOTES_TABLES, null, WHERE_ID,
                new String[]{String.valueOf(id)}, null, null, null);
        try {
            // id is the primary key, so at most one row matches; moveToFirst is false for an empty
            // result, which is how a missing id becomes null.
            return cursor.moveToFirst() ? readNote(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    public void updateNote(ModelNote note) {
        // A note whose id matches no row changes nothing and raises no error.
        getWritableDatabase().update(WebNoteConstants.NOTES_TABLES, noteValues(note), WHERE_ID,
                new String[]{String.valueOf(note.getId())});
    }

    public void deleteNote(ModelNote note) {
        getWritableDatabase().delete(WebNoteConstants.NOTES_TABLES, WHERE_ID, new String[]{String.valueOf(note.getId())});
    }

    /**
     * id is left out, so an insert gets a new key from SQLite and an update keeps the existing
     * one.
     */
    private ContentValues noteValues(ModelNote note) {
        ContentValues values = new ContentValues();
        values.put(WebNoteConstants.NOTE_TITLE, note.getTitle());
        values.put(WebNoteConstants.NOTE_TEXT, note.getText());
        return values;
    }

    /**
     * getColumnIndexOrThrow throws IllegalArgumentException for a missing column instead of
     * returning -1 and reading a wrong index.
     */
    private ModelNote readNote(Cursor cursor) {
        ModelNote note = new ModelNote();
        note.setId(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_ID)));
        note.setTitle(cursor.getString(cursor.getColumnIndexOrThrow(WebNoteConstants.NOTE_TITLE)));
        note.setText(cursor.getString(cursor.getColumnIndexOrThrow(WebNoteConstants.NOTE_TEXT)));
        return note;
    }

    // Websites, in the order they were added.
    public List<ModelWebsite> getAll() {
        List<ModelWebsite> websites = new ArrayList<>();
        // Same ordering as the notes: by id, so insertion order, and an empty list when there are
        // no rows.
        Cursor cursor = getReadableDatabase().query(WebNoteConstants.WEBSITE_TABLES, null, null, null, null, null, COLUMN_ID + " ASC");
        try {
            while (cursor.moveToNext()) {
                websites.add(readWebsite(cursor));
            }
        } finally {
            cursor.close();
        }
        return websites;
    }

    /**
     * Stamps the website with the current date, then stores it as given (the password already
     * encrypted by the caller).
     */
    public void addWebsite(ModelWebsite website) {
        // The date is set on the caller's object, so after the call that object also carries the
        // stored date and the new id.
        website.setDate(new Date());
        website.setId((int) getWritableDatabase().insert(WebNoteConstants.WEBSITE_TABLES, null, websiteValues(website)));
    }

    /**
     * The website with this id, or null when there is none.
     */
    public ModelWebsite getWebsite(int id) {
        Cursor cursor = getReadableDatabase().query(WebNoteConstants.WEBSITE_TABLES, null, WHERE_ID,
                new String[]{String.valueOf(id)}, null, null, null);
        try {
            // At most one row can match the primary key; no row gives null.
            return cursor.moveToFirst() ? readWebsite(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    public void updateWebsite(ModelWebsite website) {
        // websiteValues includes the date, so an update writes back whatever date the object
        // holds, not the time of the update.
        getWritableDatabase().update(WebNoteConstants.WEBSITE_TABLES, websiteValues(website), WHERE_ID,
                new String[]{String.valueOf(website.getId())});
    }

    public void deleteWebsite(ModelWebsite website) {
        getWritableDatabase().delete(WebNoteConstants.WEBSITE_TABLES, WHERE_ID, new String[]{String.valueOf(website.getId())});
    }

    private ContentValues websiteValues(ModelWebsite website) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME, website.getName());
        values.put(WebNoteConstants.WEBSITE_LOGIN, website.getLogin());
        values.put(WebNoteConstants.WEBSITE_PASSWORD, website.getPassword());
        values.put(WebNoteConstants.WEBSITE_URL, website.getUrl());
        values.put(WebNoteConstants.WEBSITE_DESCRIPTION, website.getDescription());
        // Stored as epoch milliseconds; getDate must not be null here, which addWebsite guarantees
        // for new rows and readWebsite for rows read back.
        values.put(COLUMN_DATE, website.getDate().getTime());
        return values;
    }

    private ModelWebsite readWebsite(Cursor cursor) {
        ModelWebsite website = new ModelWebsite();
        website.setId(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_ID)));
        website.setName(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_NAME)));
        website.setLogin(cursor.getString(cursor.getColumnIndexOrThrow(WebNoteConstants.WEBSITE_LOGIN)));
        website.setPassword(cursor.getString(cursor.getColumnIndexOrThrow(WebNoteConstants.WEBSITE_PASSWORD)));
        website.setUrl(cursor.getString(cursor.getColumnIndexOrThrow(WebNoteConstants.WEBSITE_URL)));
        website.setDescription(cursor.getString(cursor.getColumnIndexOrThrow(WebNoteConstants.WEBSITE_DESCRIPTION)));
        // Turns the stored milliseconds back into a Date; for example 86400000 becomes one day
        // after the epoch.
        website.setDate(new Date(cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_DATE))));
        return website;
    }
}
