package com.dratezo.codepush;

import android.content.Context;

import com.dratezo.codepush.data.HtCodePushDb;
import com.dratezo.codepush.data.entity.IndexUpdateEntity;

import java.io.File;

/**
 * Tells the release host which code-push bundle to load.
 */
public class AlrilixCodePush {

    /**
     * The bundle file of the newest update that is neither failed, deleted nor waiting to be taken;
     * null when there is none, so the host falls back to its asset bundle.
     */
    public static String getJsBundleFile(Context context) {
        for (IndexUpdateEntity entity : HtCodePushDb.getInstance(context).indexUpdateDao().findAll()) {
            if (!entity.isFail() && !entity.isDelete() && !entity.isTemp()
                    && entity.getBundleFile() != null && new File(entity.getBundleFile()).isFile()) {
                return entity.getBundleFile();
            }
        }
        return null;
    }
}
