/*
 * Holds the single Room database for the process, which stores BundleModel rows in the bundles
 * table at schema version 2, and exposes its BundleDao. getDb opens it lazily from the application
 * context and registers the 1-to-2 migration.
 */
package com.dratezo.data;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.dratezo.MainApplication;
import com.dratezo.data.dao.BundleDao;
import com.dratezo.model.BundleModel;

@Database(entities = {BundleModel.class}, version = 2)
public abstract class AppDatabase extends RoomDatabase {
    // volatile is needed for the double-checked lock in getDb, so that a thread skipping the lock
    // never sees a partly built instance.
    public static volatile AppDatabase instance;

    public static AppDatabase getDb() {
        if (instance == null) {
            synchronized (AppDatabase.class) {
                if (instance == null) {
                    // allowMainThreadQueries lets DAO methods run on the UI thread without Room
                    // throwing.
                    instance = Room.databaseBuilder(MainApplication.getContext(),
                            AppDatabase.class, "alrilix_database")
                            .addMigrations(MIGRATION_1_2)
                            .allowMainThreadQueries()
                            .build();
                }
            }
        }
        return instance;
    }

    // Upgrading a version-1 file adds load_mode, and existing rows get "port", the same mode the
    // dialog starts in.
    private static final Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE bundles ADD COLUMN load_mode TEXT DEFAULT \"port\" ");
        }
    };

    public abstract BundleDao bundleDao();
}
