/*
 * Gives the process one Room database for the code-push update rows and their temp pointers.
 * Callers go through getInstance() and then ask it for one of the two DAOs.
 */
package com.dratezo.codepush.data;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.dratezo.codepush.data.dao.IndexUpdateDao;
import com.dratezo.codepush.data.dao.TempDao;
import com.dratezo.codepush.data.entity.IndexUpdateEntity;
import com.dratezo.codepush.data.entity.TempEntity;

@Database(entities = {IndexUpdateEntity.class, TempEntity.class}, version = 3)
public abstract class HtCodePushDb extends RoomDatabase {
    public static HtCodePushDb instance;

    /**
     * One database per process; the host reads it on the main thread when it starts.
     */
    public static HtCodePushDb getInstance(Context context) {
        if (instance == null) {
            synchronized (HtCodePushDb.class) {
                if (instance == null) {
                    // Built from the application context, so the database does not hold on to the
                    // caller's activity. allowMainThreadQueries() lets DAO calls run on the main
                    // thread, which Room otherwise rejects.
                    instance = Room.databaseBuilder(context.getApplicationContext(), HtCodePushDb.class,
                            "ht_code_push.db").allowMainThreadQueries().build();
                }
            }
        }
        return instance;
    }

    public abstract IndexUpdateDao indexUpdateDao();

    public abstract TempDao tempDao();
}
