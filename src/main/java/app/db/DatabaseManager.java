package app.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.slink.transfer.AppHolder;
import app.cache.entry.SosContact;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Holds the bundled SOS database through the static installer, opened once per process.
 */
public class DatabaseManager {

    // Default Constructor
    public DatabaseManager(){
    }

    public volatile static DatabaseManager instance = null;    // Singleton
    public static DatabaseCopier installer;


	/*
     * Get the instance of databasemanager
     * Singleton with double checked locking
     */
    public static DatabaseManager getInstance(){
        // The field is volatile so the unlocked first check never sees a half-built instance.
        if (instance == null) {
            synchronized (DatabaseManager.class) {
                if (instance == null) {
                    DatabaseManager manager = new DatabaseManager();
                    // The instance is published only once its database is connected, so a second
                    // caller never gets it before then.
                    manager.openDatabase();
                    instance = manager;
                }
            }
        }
        return  instance;
    }


    // Copy the bundled database if it is missing, then connect to it
    public synchronized void openDatabase(){

        // The installer is static, so the copy and open run once even if openDatabase is called
        // again.
        if (installer == null){
            installer = new DatabaseCopier();
            installer.context = AppHolder.context;
            File databasePath = installer.context.getDatabasePath("ecodatabase.db");
            // The asset is copied only when the file is absent; an existing file, even an old one,
            // is kept as is.
            if (!(databasePath != null && databasePath.exists())) {
                try {
                    installer.copyFromAssets();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }

            // NO_LOCALIZED_COLLATORS lets a file without the android_metadata table open; without
            // OPEN_READONLY the database is opened for writing.
            installer.database = SQLiteDatabase.openDatabase(installer.context.getDatabasePath("ecodatabase.db").getPath(), null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        }
    }


	/*
     * Read all rows of the SOS call table and return the list
     */
    public ArrayList<SosContact> querySosContacts() {
        String sql = "SELECT * FROM t_sos_call";
        // Needs openDatabase to have run first, else installer is null; getInstance ensures that.
        Cursor cursor = installer.database.rawQuery(sql, null);

        ArrayList<SosContact> results = new ArrayList<SosContact>();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    SosContact result;

                    result = new SosContact();
                    // The row id is read but not stored on the contact.
                    int _id = cursor.getInt(cursor.getColumnIndex("_id"));
                    result.name = cursor.getString(cursor.getColumnIndex("SOS_NAME"));
                    result.underwriter = cursor.getString(cursor.getColumnIndex("SOS_UNDERWRITER"));
                    result.phoneNumber = cursor.getString(cursor.getColumnIndex("SOS_PHONENUM"));

                    results.add(result);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return results;
    }

}
