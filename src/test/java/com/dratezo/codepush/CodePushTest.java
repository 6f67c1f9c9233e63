/*
 * Tests the code-push module and AlrilixCodePush.getJsBundleFile end to end. Updates are served
 * from a local HttpServer. record stores an update and resolves with a number that download takes
 * back as its key. download fetches the archive, checks its md5, unpacks it and resolves with the
 * bundle path. Only take makes that bundle the one getJsBundleFile returns and LoadAppActivity
 * loads, and a failed md5 check, a broken archive or markFailed each leave no bundle returned. The
 * database singletons are reset before and after each test so each test reopens its own files.
 */
package com.dratezo.codepush;

import com.dratezo.Promises;
import com.dratezo.Screens;
import com.dratezo.TestFiles;
import com.dratezo.codepush.data.HtCodePushDb;
import com.dratezo.codepush.data.entity.IndexUpdateEntity;
import com.dratezo.ui.release.LoadAppActivity;
import com.facebook.react.bridge.ReactApplicationContext;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Arrays;

import static com.dratezo.react.ReactHostsTest.loaded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CodePushTest {
    /**
     * Built on a context with no React instance, and its bridge methods are called directly with
     * Promises objects.
     */
    private ReactNativeAlrilixCodepushModule module;
    /**
     * Kept in a field so that tearDown stops the server even when an assertion fails.
     */
    private HttpServer server;

    @Before
    public void setUp() {
        Screens.reset();
        module = new ReactNativeAlrilixCodepushModule(new ReactApplicationContext(RuntimeEnvironment.getApplication()));
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop(0);
        }
        Screens.reset();
    }

    private static String md5(byte[] data) throws Exception {
        // Formats the digest as 32 lowercase hex digits. Signum 1 makes the BigInteger positive,
        // and %032x restores the leading zeros a number would drop, so a digest starting with byte
        // 0x0f prints as "0f…" rather than "f…".
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
    }

    /** Records an update served as body and downloads it; returns the download's promise. */
    private Promises recordAndDownload(int versionCode, byte[] body, String md5) throws Exception {
        server = TestFiles.serve(body);
        Promises recorded = new Promises();
        module.record(versionCode, "1." + versionCode, TestFiles.url(server, "update.tar.gz"), md5, recorded.promise());
        Promises downloaded = new Promises();
        // recorded.value is read without awaiting, so record must settle before it returns, and
        // the cast needs the key to come back as a Double.
        module.download((Double) recorded.value, downloaded.promise());
        downloaded.await();
        return downloaded;
    }

    @Test
    public void aVersionRecordedAgainDownloadsItsNewestRow() throws Exception {
        byte[] archive = TestFiles.tarGz("bundle-android/index/index.android.bundle", "var v6;");
        // The server answers every path with the same archive, so only the md5 tells the two rows
        // apart: the first row's fixed md5 does not match the archive.
        server = TestFiles.serve(archive);
        Promises first = new Promises();
        module.record(6, "3.1.0", TestFiles.url(server, "old.tar.gz"), "0123456789abcdef0123456789abcdef", first.promise());
        Promises second = new Promises();
        module.record(6, "3.1.0", TestFiles.url(server, "new.tar.gz"), md5(archive), second.promise());
        // The keys 1.0 and 2.0 show that recording version 6 again adds a second row rather than
        // replacing the first.
        assertEquals(1.0, first.value);
        assertEquals(2.0, second.value);

        Promises downloaded = new Promises();
        module.download((Double) second.value, downloaded.promise());
        downloaded.await();
        assertNull(downloaded.error);
        assertTrue(new java.io.File((String) downloaded.value).isFile());
    }

    @Test
    public void withNoUpdateThereIsNoBundleFile() {
        // After the reset the database is empty, so no bundle path is returned.
        assertNull(AlrilixCodePush.getJsBundleFile(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void aTakenUpdateIsWhatTheReleaseHostLoads() throws Exception {
        byte[] archive = TestFiles.tarGz("bundle-android/index/index.android.bundle", "var v2;");
        Promises downloaded = recordAndDownload(2, archive, md5(archive));
        assertNull(downloaded.error);
        String bundle = (String) downloaded.value;
        assertTrue(new java.io.File(bundle).isFile());
        // A finished download alone does not change which bundle is loaded.
        assertNull("a waiting update is not loaded", AlrilixCodePush.getJsBundleFile(RuntimeEnvironment.getApplication()));

        Promises taken = new Promises();
        // take resolves with the path of the bundle it made active, which must be the downloaded
        // one.
        module.take(taken.promise());
        assertEquals(bundle, taken.value);
        assertEquals(bundle, AlrilixCodePush.getJsBundleFile(RuntimeEnvironment.getApplication()));

        LoadAppActivity host = Robolectric.buildActivity(LoadAppActivity.class).setup().get();
        // loaded replays the host's bundle loader and sees only the downloaded file, with no asset
        // bundle loaded.
        assertEquals(Arrays.asList(bundle), loaded(host));
    }

    @Test
    public void aWrongMd5LeavesTheUpdateFailed() throws Exception {
        byte[] archive = TestFiles.tarGz("bundle-android/index/index.android.bundle", "var v3;");
        // The archive is valid and only the expected md5 is wrong, so the failure comes from the
        // checksum.
        Promises downloaded = recordAndDownload(3, archive, "0123456789abcdef0123456789abcdef");
        assertNotNull(downloaded.error);
        // Only one update was recorded, so the first row is it.
        IndexUpdateEntity entity = HtCodePushDb.getInstance(RuntimeEnvironment.getApplication()).indexUpdateDao().findAll()[0];
        assertTrue(entity.isFail());
        Promises taken = new Promises();
        module.take(taken.promise());
        // With no successful download, take resolves with null.
        assertNull(taken.value);
        assertNull(AlrilixCodePush.getJsBundleFile(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void aBrokenArchiveLeavesTheUpdateFailed() throws Exception {
        byte[] broken = "not a tar.gz".getBytes();
        // The md5 is computed from the bytes that are served, so the checksum passes and the
        // failure comes from unpacking.
        Promises downloaded = recordAndDownload(4, broken, md5(broken));
        assertNotNull(downloaded.error);
        assertTrue(HtCodePushDb.getInstance(RuntimeEnvironment.getApplication()).indexUpdateDao().findAll()[0].isFail());
        assertNull(AlrilixCodePush.getJsBundleFile(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void markedFailedAndDeletedUpdatesAreNotLoaded() throws Exception {
        byte[] archive = TestFiles.tarGz("bundle-android/index/index.android.bundle", "var v5;");
        recordAndDownload(5, archive, md5(archive));
        module.take(new Promises().promise());
        // The bridge passes numbers as doubles, so the row id is read as a double for markFailed.
        double id = HtCodePushDb.getInstance(RuntimeEnvironment.getApplication()).indexUpdateDao().findAll()[0].getId();
        module.markFailed(id, new Promises().promise());
        assertNull(AlrilixCodePush.getJsBundleFile(RuntimeEnvironment.getApplication()));
    }
}
