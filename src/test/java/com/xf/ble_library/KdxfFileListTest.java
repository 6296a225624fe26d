/*
 * Drives the recordings screen that Kdxf.toFileList opens through a Host, against a local
 * RecorderBackend filled with recordings before each open. open runs the two-call permission
 * handshake and waits for the first page. Helpers then click filters, pick dates in the calendar
 * screen, rename rows and read back names and minutes, while backend.calls counts the requests
 * that reached the server. The tests cover the first page and its links out, paging with refresh
 * and load-more, the state, bind and date filters, and the checks made before a rename is sent.
 */
package com.xf.ble_library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.evberex.crmdev.Host;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.xf.ble_library.libs.utils.LogUtil;
import com.xf.ble_library.libs.utils.ScanUtils;
import com.xf.ble_library.libs.utils.ThreadUtils;
import com.xf.ble_library.libs.widget.dialog.B1ConnectStatusDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipInputStream;

/**
 * Kdxf.toFileList through the module as CrmPackage registers it, against the backend stand-in; the screen driven
 * through its views. A stand-in recording's minute tells its kind: 00 and 30 unbound and not uploaded, 15 unbound
 * and uploaded, 45 bound and uploaded.
 */
@RunWith(RobolectricTestRunner.class)
public class KdxfFileListTest {

    private RecorderBackend backend;
    private Host h;
    /**
     * Set by open: the started screen, its record list and the refresh layout around it.
     */
    private Activity screen;
    private RecyclerView rows;
    private SmartRefreshLayout refresh;

    @After
    public void stop() {
        backend.stop();
        // the scan timers and worker threads are the app's for good; a scan left running meets the next test's start
        ScanUtils.getInstance().stopScan();
        ThreadUtils.getInstance().onDestroy();
    }

    @Test
    public void fileListShowsTheUsersRecordingsAndOffersThem() throws Exception {
        // LogUtil keeps the log folder of the first app this JVM made (a phone's process has one app)
        Application app = RuntimeEnvironment.getApplication();
        // Points both folders at this test's app, so the zip made below lands under the external
        // cache dir that the chooser's Uri maps back to.
        LogUtil.appLogPath = app.getExternalCacheDir() + File.separator + app.getPackageName();
        LogUtil.dirPath = LogUtil.appLogPath + File.separator + "log";
        // Of 40 recordings the default filter leaves out the bound ones, minute 45, so the title
        // counts 30 and the first page holds 10.
        open(40);
        assertEquals("录音(30)", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(10, rows.getAdapter().getItemCount());
        // The first row is named from today's date and 08:00, its recording's time.
        assertEquals(LocalDate.now().format(DateTimeFormatter.ofPattern("MM月dd日")) + "08时00分", names().get(0));

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        screen.findViewById(R.id.ll_connect).performClick();
        h.idle();
        // With Bluetooth on, the header's connect row opens the connection dialog.
        assertTrue(ShadowDialog.getLatestDialog() instanceof B1ConnectStatusDialog);
        ShadowDialog.getLatestDialog().dismiss();

        // Row 1's reject button opens the H5 screen, whose redirect URL ends with the login, role,
        // org code and that row's voice id, v2.
        bound(rows.getAdapter(), 1).findViewById(R.id.bt_reject).performClick();
        Activity h5 = h.openStarted(1000);
        String url = shadowOf((WebView) h5.findViewById(R.id.wb_analyse)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(backend.url() + "quality/config/h5UrlRedirect?") && url.endsWith("&loginNo=u1&roleCode=p1&orgCode=store-1&voiceId=v2"));

        // A long click on the title asks to share the logs; confirming zips them and starts a
        // chooser.
        screen.findViewById(R.id.tv_title).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_confirm).performClick();
        // The latest toast is the failure message if no chooser appears in time.
        assertTrue(ShadowToast.getTextOfLatestToast(), settle(() -> {
            Intent next = shadowOf(h.app).peekNextStartedActivity();
            return next != null && Intent.ACTION_CHOOSER.equals(next.getAction());
        }));
        Intent chooser = shadowOf(h.app).getNextStartedActivity();
        // The zip's Uri sits under EXTRA_STREAM of the intent wrapped inside the chooser.
        Uri zip = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.evberex.crmdev.fileProvider", zip.getAuthority());
        // The Uri path is mapped back to a file by replacing its /logs/ prefix with the external
        // cache dir.
        File zipFile = new File(app.getExternalCacheDir(), zip.getPath().substring("/logs/".length()));
        try (InputStream in = new FileInputStream(zipFile)) {
            assertNotNull(new ZipInputStream(in).getNextEntry());
        }
        assertTrue(zipFile.delete()); // the log folder outlives this test (see above)
    }

    @Test
    public void refreshReloadsAndLoadMoreAppendsUntilTheLastPage() throws Exception {
        open(40);
        // Requests are counted from here, leaving out those made by open.
        long lists = listCalls();
        refresh.autoRefresh();
        // A refresh makes exactly one list request and keeps a first page of 10.
        assertTrue(settle(() -> listCalls() == lists + 1 && refresh.getState() == RefreshState.None));
        assertEquals(10, rows.getAdapter().getItemCount());

        refresh.autoLoadMore();
        assertTrue(settle(() -> rows.getAdapter().getItemCount() == 20 && refresh.getState() == RefreshState.None));
        // a failed load-more is asked for again by the next one
        backend.failLists = 1;
        // failLists = 1 makes the backend fail the next list request.
        refresh.autoLoadMore();
        // The refresh made +1, the first load-more +2 and the failed one +3, and the count stays
        // at 20.
        assertTrue(settle(() -> listCalls() == lists + 3 && refresh.getState() == RefreshState.None));
        assertEquals(20, rows.getAdapter().getItemCount());
        refresh.autoLoadMore();
        // The next load-more fetches the page that failed, giving 30 rows, all of the unbound
        // recordings.
        assertTrue(settle(() -> rows.getAdapter().getItemCount() == 30 && refresh.getState() == RefreshState.None));
        // No row has minute 45, so the bound recordings stay out while paging.
        assertEquals(new TreeSet<>(List.of("00", "15", "30")), minutes());
        refresh.autoLoadMore();
        h.idleFor(2000);
        // After the last page, load-more sends no request: two seconds on, the count is still
        // lists + 4.
        assertEquals(lists + 4, listCalls());
        assertEquals(30, rows.getAdapter().getItemCount());
    }

    @Test
    public void filtersAndDateRangeReloadWhatTheBackendMatches() throws Exception {
        open(40);
        LocalDate earlier = LocalDate.now().minusDays(3);
        // Four recordings three days back, one of each minute kind, for the date filter.
        backend.addRecordings("u1", earlier.toString(), 4);

        pick(R.id.ll_state, R.id.tv_upload);
        // Uploaded-only leaves minute 15, since the default bind filter still keeps 45 out.
        assertEquals(new TreeSet<>(List.of("15")), minutes());
        pick(R.id.ll_bing, R.id.tv_bind);
        assertEquals(new TreeSet<>(List.of("45")), minutes());
        pick(R.id.ll_bing, R.id.tv_all);
        assertEquals(new TreeSet<>(List.of("15", "45")), minutes());
        pick(R.id.ll_state, R.id.tv_all);
        // With both filters back to all, the first page is 10 rows again.
        assertEquals(10, rows.getAdapter().getItemCount());

        pickDays(earlier, earlier);
        // Picking one day as both ends shows its 4 recordings, all four kinds, since both filters
        // are on all.
        assertEquals(4, rows.getAdapter().getItemCount());
        assertEquals(new TreeSet<>(List.of("00", "15", "30", "45")), minutes());
        pickDays(earlier.minusDays(1), earlier.minusDays(1));
        // A day with no recordings shows the empty view and hides the list.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_empty).getVisibility());
        assertEquals(View.GONE, rows.getVisibility());
    }

    @Test
    public void renameSendsOnlyANewNameOfAtMostTenCharacters() throws Exception {
        open(2);
        // "Visit 0930" has ten characters, the most allowed, and reaches the backend as soundName.
        rename(0, "Visit 0930");
        assertTrue(settle(() -> "Visit 0930".equals(backend.records.get(0).get("soundName"))));
        assertEquals("Visit 0930", names().get(0));

        long sent = backend.calls.stream().filter("quality/sound/updateSoundName"::equals).count();
        // "Visit 09:30" has eleven characters, so it is refused with the limit toast; the blank
        // name and the unchanged name are not sent either.
        rename(1, "Visit 09:30");
        assertEquals(screen.getString(R.string.record_name_limit_tip), ShadowToast.getTextOfLatestToast());
        rename(1, "  ");
        rename(0, "Visit 0930");
        h.idleFor(1000);
        // None of the three refused renames made an updateSoundName request, and row 1 still has
        // no soundName.
        assertEquals(sent, backend.calls.stream().filter("quality/sound/updateSoundName"::equals).count());
        assertNull(backend.records.get(1).get("soundName"));
    }

    /** Calls toFileList as JavaScript does: the first call asks for the permissions and opens nothing. */
    private void open(int recordings) throws Exception {
        backend = RecorderBackend.startLocal();
        backend.addRecordings("u1", LocalDate.now().toString(), recordings);
        h = Host.start();
        h.call("Kdxf.toFileList", "u1", "p1");
        assertNotNull(h.requested());
        // The first call returns with a permission request and starts nothing within 300 ms.
        assertNull(h.openStarted(300));
        h.grantRequested();
        h.call("Kdxf.toFileList", "u1", "p1");
        screen = h.openStarted(5000);
        rows = screen.findViewById(R.id.rv_record);
        refresh = screen.findViewById(R.id.sr_record);
        // Waits until rows have arrived and the refresh layout is idle.
        assertTrue(settle(() -> rows.getAdapter().getItemCount() > 0 && refresh.getState() == RefreshState.None));
    }

    private void pick(int filter, int choice) throws InterruptedException {
        long lists = listCalls();
        screen.findViewById(filter).performClick();
        // The filter opens a popup window, and the choice is clicked inside its content view.
        shadowOf(h.app).getLatestPopupWindow().getContentView().findViewById(choice).performClick();
        assertTrue(settle(() -> listCalls() > lists && refresh.getState() == RefreshState.None));
    }

    private void pickDays(LocalDate first, LocalDate last) throws Exception {
        long lists = listCalls();
        screen.findViewById(R.id.ll_time).performClick();
        Activity picker = h.openStarted(1000);
        RecyclerView.Adapter<?> months = ((RecyclerView) picker.findViewById(R.id.calendar_view)).getAdapter();
        // Months start at January of last year, so a day's month sits at (year − firstYear) × 12 +
        // month − 1; March of this year gives 12 + 2 = 14.
        int firstYear = Calendar.getInstance().get(Calendar.YEAR) - 1;
        for (LocalDate day : new LocalDate[]{first, last}) {
            View month = bound(months, (day.getYear() - firstYear) * 12 + day.getMonthValue() - 1);
            // The first click picks the start day and the second the end day, after which the
            // picker finishes.
            clickText(month, String.valueOf(day.getDayOfMonth()));
        }
        assertTrue(picker.isFinishing());
        // The picker's result is handed to the screen by hand through the shadow, which calls its
        // onActivityResult.
        shadowOf(screen).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertTrue(settle(() -> listCalls() > lists && refresh.getState() == RefreshState.None));
    }

    private void rename(int row, String name) {
        bound(rows.getAdapter(), row).findViewById(R.id.ll_file_name).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_name)).setText(name);
        dialog.findViewById(R.id.bt_confirm).performClick();
        h.idle();
    }

    private static void clickText(View month, String text) {
        List<View> found = new ArrayList<>();
        // findViewsWithText matches text that contains the string, ignoring case, so an exact
        // check follows: "1" would also find 10 to 19, 21 and 31.
        month.findViewsWithText((ArrayList<View>) found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View cell : found) {
            if (((TextView) cell).getText().toString().equals(text)) {
                cell.performClick();
                return;
            }
        }
        throw new AssertionError("no day " + text);
    }

    /** A row as the list binds it. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private View bound(RecyclerView.Adapter adapter, int position) {
        // A fresh holder is bound on demand, so any row can be read even when the list has not
        // laid it out.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(rows, 0);
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** The names the rows show: "MM月dd日HH时mm分" made from the sound code, or the name given. */
    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            names.add(((TextView) bound(rows.getAdapter(), i).findViewById(R.id.et_file_name)).getText().toString());
        }
        return names;
    }

    private TreeSet<String> minutes() {
        TreeSet<String> minutes = new TreeSet<>();
        for (String name : names()) {
            // Takes the two characters before the last one; in a name ending "08时00分" that gives
            // "00".
            minutes.add(name.substring(name.length() - 3, name.length() - 1));
        }
        return minutes;
    }

    private long listCalls() {
        // Counts every list request that reached the backend, failed ones included.
        return backend.calls.stream().filter("quality/sound/list"::equals).count();
    }

    private boolean settle(BooleanSupplier done) throws InterruptedException {
        return h.settle(5000, done);
    }
}
