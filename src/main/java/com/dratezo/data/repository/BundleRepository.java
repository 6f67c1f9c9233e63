package com.dratezo.data.repository;

import com.dratezo.data.AppDatabase;
import com.dratezo.data.dao.BundleDao;
import com.dratezo.model.BundleModel;

import java.util.List;

/**
 * Static access to the stored bundle settings.
 */
public class BundleRepository {

    private static BundleDao dao() {
        return AppDatabase.getDb().bundleDao();
    }

    /**
     * The DAO's own list, newest first; callers add to it and remove from it.
     */
    public static List<BundleModel> getAll() {
        return dao().getAll();
    }

    /**
     * The inserted row has the highest id, so the model takes the id of the newest row and later
     * edits and deletes reach it.
     */
    public static void insert(BundleModel model) {
        dao().insert(model);
        model.setId(dao().getAll().get(0).getId());
    }

    public static void update(BundleModel model) {
        dao().update(model);
    }

    public static void delete(BundleModel model) {
        dao().delete(model);
    }
}
