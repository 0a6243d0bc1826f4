/*
 * Keeps the app's SQLite database that holds the profile table. The first open creates the table
 * and fills it with the default profiles, and opening a database with an older schema version runs
 * the upgrade steps. Other code reaches the database through getDatabase, which caches one
 * writable handle, and through the row helpers, which match a single row by its _id.
 */
package com.belvotro.equalizer.free.library.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.belvotro.equalizer.free.model.AppSettings;
import com.belvotro.equalizer.free.model.ProfileRepository;

public class DatabaseHelper extends SQLiteOpenHelper {
	
	private static final Integer DB_VERSION = 10000;
	
	protected Context context = null;
	protected SQLiteDatabase database = null;
    
	public DatabaseHelper(Context context) {		
		super(context, "equalizer.db", null, DB_VERSION);
		this.context = context;
	}

	/**
	 * Dropping the table first means a call on an existing database discards every stored profile
	 * before the defaults go back in, which is how upgrades from below 100 lose user profiles.
	 */
	protected void createTables(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS profile;");
        db.execSQL("CREATE TABLE profile (_id INTEGER PRIMARY KEY AUTOINCREMENT,profile_name TEXT NOT NULL,selected INTEGER,settings TEXT,default_settings TEXT,sort INTEGER);");

        ContentValues[] defaultContentValues = ProfileRepository.getDefaultProfiles();
        for (ContentValues values : defaultContentValues) {
            db.insert("profile", "", values);
        }
	}
    
    public int deleteRow(String table, String id) {
    	return getDatabase().delete(table, "_id = ?", new String[]{id});
    }
    
    /**
     * Synchronized so two threads cannot both find the cached handle unusable and open it twice. A
     * closed or read-only handle is replaced by a writable one.
     */
    public synchronized SQLiteDatabase getDatabase() {
    	if (database == null || !database.isOpen() || database.isReadOnly()) {
    		database = getWritableDatabase();
    	}
    	return database;
    }
    
    public long insertRow(String table, ContentValues values) {
    	return getDatabase().insert(table, "", values);
    }
    
    public int updateRow(String table, ContentValues values, String id) {
    	return getDatabase().update(table, values, "_id = ?", new String[]{id});
    }

	@Override
	public void onCreate(SQLiteDatabase db) {
		if (!db.isOpen() || db.isReadOnly()) {
			db = getWritableDatabase();
		}

		createTables(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Below 100 the table is rebuilt and user profiles are lost. From 100 to 999 preferences
		// change, and up to 1000 the default_settings column is added.
		if (oldVersion < 100) {
			onCreate(db);
		}
		if (oldVersion >= 100 && oldVersion < 1000) {
			AppSettings.putBoolean("allow_global", true, context);
			AppSettings.putBoolean("auto_start", false, context);
		}
		// add default_settings column to profile
		if (oldVersion >= 100 && oldVersion <= 1000) {
			db.execSQL("ALTER TABLE profile ADD COLUMN default_settings TEXT;");
			db.execSQL("UPDATE profile SET default_settings=settings;");
		}
	}
}
