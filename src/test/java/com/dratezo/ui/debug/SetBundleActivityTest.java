/*
 * Robolectric tests that drive the bundle manager screen through the Screens helpers, clicking
 * views found by id name and reading the ListView's adapter, then cross-check the rows against
 * BundleRepository and the app's database. Screens.reset runs before startApp in setUp and again
 * in tearDown, and the restart and migration tests call it mid-test before reopening the app or
 * the database. The list is expected newest first: a newly added bundle becomes row 0.
 */
package com.dratezo.ui.debug;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import com.dratezo.data.AppDatabase;
import com.dratezo.data.repository.BundleRepository;
import com.dratezo.model.BundleModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

import static com.dratezo.Screens.click;
import static com.dratezo.Screens.dialog;
import static com.dratezo.Screens.idle;
import static com.dratezo.Screens.startApp;
import static com.dratezo.Screens.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SetBundleActivityTest {
    /**
     * The activity startApp opened; reassigned when a test restarts the app, so the helpers below
     * always read the current screen.
     */
    private Activity screen;

    @Before
    public void setUp() {
        com.dratezo.Screens.reset();
        screen = startApp();
    }

    @After
    public void tearDown() {
        com.dratezo.Screens.reset();
    }

    private ListView list() {
        return view(screen, "lv_bundle");
    }

    /**
     * Reads the model straight from the adapter, so it needs no layout pass.
     */
    private BundleModel row(int position) {
        return (BundleModel) list().getAdapter().getItem(position);
    }

    private View rowView(int position) {
        ListView list = list();
        // A ListView creates no child views until it is measured and laid out; a tall, exact size
        // gives the first rows their views. Subtracting the first visible position turns an
        // adapter position into a child index.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private void add(String projectName, String ip) {
        // The add button lives in the activity window, while the fields and btn_confirm are looked
        // up in the dialog view that dialog() returns.
        click(screen.getWindow().getDecorView(), "btn_add");
        View dialog = dialog();
        ((EditText) view(dialog, "et_project_name")).setText(projectName);
        ((EditText) view(dialog, "et_ip")).setText(ip);
        click(dialog, "btn_confirm");
    }

    @Test
    public void debugStartOpensTheBundleManager() {
        assertTrue(screen instanceof SetBundleActivity);
    }

    @Test
    public void addTakesDefaultsForBlankFieldsAndStoresAtTheTop() {
        // The second add below leaves project name and IP untouched, so the stored values come
        // from the dialog's defaults.
        add("first", "");
        click(screen.getWindow().getDecorView(), "btn_add");
        View dialog = dialog();
        // File mode hides both the port and entry rows; switching back to port shows the port row
        // again, and the last click leaves file mode selected.
        click(dialog, "rb_file");
        assertEquals(View.GONE, view(dialog, "ll_port").getVisibility());
        assertEquals(View.GONE, view(dialog, "ll_entry").getVisibility());
        click(dialog, "rb_port");
        assertEquals(View.VISIBLE, view(dialog, "ll_port").getVisibility());
        click(dialog, "rb_file");
        click(dialog, "btn_confirm");

        assertEquals(2, list().getCount());
        BundleModel top = row(0);
        assertEquals("ALRILIX", top.getProjectName());
        assertEquals("127.0.0.1", top.getIp());
        assertEquals("8081", top.getPort());
        assertEquals("rn_temp/index", top.getEntry());
        assertEquals("dratezo", top.getModuleName());
        assertEquals("file", top.getLoadMode());
        // The first bundle was confirmed without touching a radio button, so port is the load mode
        // a new dialog starts with.
        assertEquals("first", row(1).getProjectName());
        assertEquals("port", row(1).getLoadMode());
        // The row's own layout follows the model: a file-mode row hides its port line as well.
        assertEquals(View.GONE, rowView(0).findViewById(com.dratezo.R.id.ll_port).getVisibility());
    }

    @Test
    public void theListIsKeptNewestFirstAcrossARestart() {
        add("one", "10.0.2.2");
        add("two", "10.0.2.3");
        // Resetting and starting again must keep the stored rows, read back newest first.
        com.dratezo.Screens.reset();
        screen = startApp();
        assertEquals(2, list().getCount());
        assertEquals("two", row(0).getProjectName());
        assertEquals("one", row(1).getProjectName());
    }

    @Test
    public void editUpdatesTheRowInPlaceAndInTheDatabase() {
        add("old", "10.0.2.2");
        add("other", "10.0.2.3");
        // "old" was added first, so it sits at position 1 under "other"; its row's edit button
        // opens the dialog prefilled with its values.
        rowView(1).findViewById(com.dratezo.R.id.btn_edit_item).performClick();
        idle();
        View dialog = dialog();
        assertEquals("old", ((EditText) view(dialog, "et_project_name")).getText().toString());
        ((EditText) view(dialog, "et_project_name")).setText("new");
        click(dialog, "btn_confirm");

        assertEquals(2, list().getCount());
        // The edited row keeps its place rather than moving to the top, and getAll returns the
        // same newest-first order as the list.
        assertEquals("new", row(1).getProjectName());
        List<BundleModel> stored = BundleRepository.getAll();
        assertEquals("new", stored.get(1).getProjectName());
        assertEquals("other", stored.get(0).getProjectName());
    }

    @Test
    public void deleteRemovesTheRowFromListAndDatabase() {
        add("keep", "10.0.2.2");
        add("drop", "10.0.2.3");
        // Row 0 is "drop", the later of the two adds.
        rowView(0).findViewById(com.dratezo.R.id.btn_delete_item).performClick();
        idle();
        assertEquals(1, list().getCount());
        assertEquals("keep", row(0).getProjectName());
        assertEquals(1, BundleRepository.getAll().size());
    }

    @Test
    public void oneClickSettingAddsTheEightEnvironmentsInFileMode() {
        click(screen.getWindow().getDecorView(), "tv_onclick_setting");
        // The one-click setting adds eight rows at once, all in file mode, from the prod entry at
        // the top to the dev entry at the bottom.
        assertEquals(8, list().getCount());
        assertEquals("dratezo  prod", row(0).getProjectName());
        assertEquals("dratezo  dev", row(7).getProjectName());
        for (BundleModel model : BundleRepository.getAll()) {
            assertEquals("file", model.getLoadMode());
        }
    }

    @Test
    public void queryPrintsWhatIsStored() {
        add("printed", "10.0.2.2");
        // The query button prints the stored rows to standard output, so the stream is swapped for
        // a buffer; the finally block puts the real one back even if the click throws, keeping
        // later output intact.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed));
        try {
            click(screen.getWindow().getDecorView(), "btn_query");
        } finally {
            System.setOut(out);
        }
        // The captured text is the assertion message, so a failure shows what was printed.
        assertTrue(printed.toString(), printed.toString().contains("projectName=printed"));
    }

    @Test
    public void rowClickStartsTheBundleHostWithThatRow() {
        add("host", "10.0.2.2");
        ListView list = list();
        // The item click must start BundleActivity with the row carried as the parcelable "paras"
        // inside the "intentParas" bundle; comparing ids shows it is the same stored row, not just
        // an equal name.
        list.performItemClick(rowView(0), 0, 0);
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(BundleActivity.class.getName(), started.getComponent().getClassName());
        BundleModel paras = started.getBundleExtra("intentParas").getParcelable("paras");
        assertEquals("host", paras.getProjectName());
        assertEquals(row(0).getId(), paras.getId());
    }

    @Test
    public void migrationFromVersionOneReadsOldRowsAsPort() {
        com.dratezo.Screens.reset();
        android.content.Context context = RuntimeEnvironment.getApplication();
        // Builds a version-1 database by hand: the file is deleted and recreated with a bundles
        // table that has no load-mode column, one row is inserted and the SQLite user version set
        // to 1. Closing it lets getDb open the file afresh and upgrade it; the old row must come
        // back with load mode port.
        context.deleteDatabase("alrilix_database");
        SQLiteDatabase db = context.openOrCreateDatabase("alrilix_database", 0, null);
        db.execSQL("CREATE TABLE IF NOT EXISTS `bundles` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `project_name` TEXT, `ip` TEXT, `port` TEXT, `entry` TEXT, `module_name` TEXT)");
        ContentValues values = new ContentValues();
        values.put("project_name", "legacy");
        values.put("ip", "10.0.2.2");
        values.put("port", "8081");
        db.insert("bundles", null, values);
        db.setVersion(1);
        db.close();

        List<BundleModel> all = AppDatabase.getDb().bundleDao().getAll();
        assertEquals(1, all.size());
        assertEquals("legacy", all.get(0).getProjectName());
        assertEquals("port", all.get(0).getLoadMode());
    }
}
