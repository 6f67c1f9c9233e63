package com.dratezo.codepush;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.dratezo.codepush.data.HtCodePushDb;
import com.dratezo.codepush.data.dao.IndexUpdateDao;
import com.dratezo.codepush.data.dao.TempDao;
import com.dratezo.codepush.data.entity.IndexUpdateEntity;
import com.dratezo.codepush.data.entity.TempEntity;
import com.dratezo.utils.CompressUtil;
import com.dratezo.utils.DownloadUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Code push for the JS side: record an update, download it (md5 checked, unpacked into the app's
 * files, left waiting), take the waiting update so that the next start loads it, and mark a bad
 * update failed or delete it. Results go back through Promises.
 */
public class ReactNativeAlrilixCodepushModule extends ReactContextBaseJavaModule {
    /** The temp row under this name points at the update that waits to be taken. */
    static final String PENDING = "pending";
    /** Where the archive holds the bundle, as for the debug host's file mode. */
    static final String BUNDLE_PATH = "bundle-android/index/index.android.bundle";

    private final ReactApplicationContext mContext;
    private final DownloadUtil mDownloadUtil = new DownloadUtil();

    public ReactNativeAlrilixCodepushModule(ReactApplicationContext reactContext) {
        super(reactContext);
        mContext = reactContext;
    }

    @Override
    public String getName() {
        return "AlrilixCodePush";
    }

    private IndexUpdateDao updates() {
        return HtCodePushDb.getInstance(mContext).indexUpdateDao();
    }

    private TempDao temps() {
        return HtCodePushDb.getInstance(mContext).tempDao();
    }

    private IndexUpdateEntity find(double id) {
        IndexUpdateEntity[] found = updates().findById((long) id);
        return found.length == 0 ? null : found[0];
    }

    /**
     * Records an update and resolves its id.
     */
    @ReactMethod
    public void record(int versionCode, String versionName, String downloadUrl, String md5, Promise promise) {
        IndexUpdateEntity entity = new IndexUpdateEntity();
        entity.setVersionCode(versionCode);
        entity.setVersionName(versionName);
        entity.setDownloadUrl(downloadUrl);
        entity.setMd5(md5);
        entity.setCreateAt(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        updates().insertEntities(entity);
        // Ids grow with each insert, so the highest id under this name is the row just inserted.
        long id = 0;
        for (IndexUpdateEntity row : updates().findByVersionName(versionName)) {
            id = Math.max(id, row.getId());
        }
        promise.resolve((double) id);
    }

    /**
     * Downloads the update, checks its md5 and unpacks it; it then waits to be taken and the
     * promise resolves its bundle file. A wrong md5 or a broken archive marks it failed.
     */
    @ReactMethod
    public void download(double id, final Promise promise) {
        final IndexUpdateEntity entity = find(id);
        if (entity == null) {
            promise.reject("E_NO_UPDATE", "No update " + (long) id);
            return;
        }
        mDownloadUtil.download(entity.getDownloadUrl(), mDownloadUtil.getCacheDirectory(mContext),
                "codepush-" + entity.getId() + ".tar.gz", new DownloadUtil.OnDownloadListener() {
                    @Override
                    public void onProgress(int progress) {
                    }

                    @Override
                    public void onSuccess(final File file) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                install(entity, file, promise);
                            }
                        }).start();
                    }

                    @Override
                    public void onFail(Exception e) {
                        promise.reject("E_DOWNLOAD", e.getMessage(), e);
                    }
                });
    }

    private void install(IndexUpdateEntity entity, File archive, Promise promise) {
        try {
            if (!md5(archive).equalsIgnoreCase(entity.getMd5())) {
                throw new IOException("md5 mismatch for update " + entity.getVersionName());
            }
            File dir = new File(mContext.getFilesDir(), "codepush/" + entity.getId());
            CompressUtil.UnTarGz(archive, dir.getAbsolutePath());
            File bundle = new File(dir, BUNDLE_PATH);
            if (!bundle.isFile()) {
                throw new IOException("No " + BUNDLE_PATH + " in update " + entity.getVersionName());
            }
            entity.setBundleFile(bundle.getAbsolutePath());
            entity.setTemp(true);
            updates().updateEntities(entity);
            TempEntity[] pending = temps().findByKey(PENDING);
            TempEntity temp = pending.length == 0 ? new TempEntity() : pending[0];
            temp.setKey(PENDING);
            temp.setUpdateId(entity.getId());
            if (pending.length == 0) {
                temps().insertTempEntities(temp);
            } else {
                temps().updateTempEntities(temp);
            }
            promise.resolve(entity.getBundleFile());
        } catch (IOException | RuntimeException e) {
            entity.setFail(true);
            updates().updateEntities(entity);
            promise.reject("E_INSTALL", e.getMessage(), e);
        } finally {
            archive.delete();
        }
    }

    /**
     * Takes the waiting update, so that getJsBundleFile gives it from now on; resolves its bundle
     * file, or null when nothing waits.
     */
    @ReactMethod
    public void take(Promise promise) {
        TempEntity[] pending = temps().findByKey(PENDING);
        IndexUpdateEntity entity = pending.length == 0 ? null : find(pending[0].getUpdateId());
        if (entity == null || !entity.isTemp()) {
            promise.resolve(null);
            return;
        }
        entity.setTemp(false);
        updates().updateEntities(entity);
        promise.resolve(entity.getBundleFile());
    }

    @ReactMethod
    public void markFailed(double id, Promise promise) {
        IndexUpdateEntity entity = find(id);
        if (entity != null) {
            entity.setFail(true);
            updates().updateEntities(entity);
        }
        promise.resolve(entity != null);
    }

    @ReactMethod
    public void delete(double id, Promise promise) {
        IndexUpdateEntity entity = find(id);
        if (entity != null) {
            entity.setDelete(true);
            updates().updateEntities(entity);
        }
        promise.resolve(entity != null);
    }

    static String md5(File file) throws IOException {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            InputStream in = new FileInputStream(file);
            try {
                int count;
                while ((count = in.read(buffer)) != -1) {
                    digest.update(buffer, 0, count);
                }
            } finally {
                in.close();
            }
            return String.format("%032x", new BigInteger(1, digest.digest()));
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }
}
