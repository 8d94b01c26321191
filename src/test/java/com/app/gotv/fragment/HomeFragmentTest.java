/*
 * Opens Home as a newly registered worker and checks how the Home tab caches server data in SQLite
 * and lists it. The first test compares the locally stored voters, advocations and categories
 * against direct GETs of the same REST endpoints. It then checks that the list shows the first 30
 * names, and every cached name after one scroll to the end. The second test drives the search
 * field and icon by name, by voter id, with no match and with a cleared field. The helpers read
 * the RecyclerView's laid-out rows and query the app database directly.
 */
package com.app.gotv.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.app.gotv.R;
import com.app.gotv.TestSupport;
import com.app.gotv.activity.HomeActivity;
import com.app.gotv.database.SQLiteHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/** The Home tab: voters downloaded into SQLite and listed from the first, more on scroll, search. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    @Test
    public void votersCachedAndListedFromTheFirstAndAScrollAddsTheNextOnce() throws Exception {
        Activity home = openHome();
        RecyclerView list = home.findViewById(R.id.rv_home);
        // The wait is for the category row; the checks below also take the voter and advocation
        // rows as stored by then.
        TestSupport.waitUntil(() -> column(home, "SELECT subcat FROM cat").size() > 0);

        // Page 1 with limit 300 is the request the cache is compared with. Ordering the table by
        // id must reproduce the server's voter_id order exactly.
        JSONArray voters = server("voters?page=1&limit=300").getJSONObject("response").getJSONArray("docs");
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < voters.length(); i++) {
            ids.add(voters.getJSONObject(i).getString("voter_id"));
        }
        assertEquals(ids, column(home, "SELECT votersid FROM voters ORDER BY id"));
        // Each stored subcat is one JSON array string. Re-parsing it and printing it again evens
        // out formatting, so only content is compared.
        assertEquals(server("advocations").getJSONArray("response").toString(),
                new JSONArray(column(home, "SELECT subcat FROM advocate").get(0)).toString());
        assertEquals(server("categories").getJSONArray("response").toString(),
                new JSONArray(column(home, "SELECT subcat FROM cat").get(0)).toString());

        List<String> names = column(home, "SELECT name FROM voters ORDER BY id");
        // The first page shows 30 rows. Scrolling to Integer.MAX_VALUE reaches the bottom, and one
        // idle lets the next load finish; after that every cached name must be listed once, in
        // order.
        assertEquals(names.subList(0, 30), listed(list));
        ((NestedScrollView) home.findViewById(R.id.nestedScroll)).scrollTo(0, Integer.MAX_VALUE);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(names, listed(list));
    }

    @Test
    public void searchFindsCachedVotersByNameOrVoterIdAndClearingListsFromTheFirstAgain() throws Exception {
        Activity home = openHome();
        RecyclerView list = home.findViewById(R.id.rv_home);
        EditText search = home.findViewById(R.id.et_global_search);
        List<String> names = column(home, "SELECT name FROM voters ORDER BY id");
        List<String> asante = new ArrayList<>();
        for (String name : names) {
            if (name.contains("Asante")) {
                asante.add(name);
            }
        }

        // Lowercase 'asante' must match names containing 'Asante', so the name search ignores
        // case.
        search.setText("asante");
        home.findViewById(R.id.iv_search_global).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(asante, listed(list));

        // The third stored voter id must list exactly the third name.
        search.setText(column(home, "SELECT votersid FROM voters ORDER BY id").get(2));
        home.findViewById(R.id.iv_search_global).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(names.subList(2, 3), listed(list));

        search.setText("nobody of that name");
        home.findViewById(R.id.iv_search_global).performClick();
        // The toast is there as soon as the tap returns. The list is read only after idling, and
        // it must then be empty.
        assertEquals("No Data found", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(new ArrayList<String>(), listed(list));

        // The field is cleared without tapping search, and the first 30 names come back, so the
        // field reacts to the text change on its own.
        search.setText("");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(names.subList(0, 30), listed(list));

        // a scroll to the end while the field holds text leaves no loader up
        search.setText("asante");
        ((NestedScrollView) home.findViewById(R.id.nestedScroll)).scrollTo(0, Integer.MAX_VALUE);
        shadowOf(Looper.getMainLooper()).idle();
        // The latest dialog, the loader named above, must not be showing after a scroll made while
        // the field holds text.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /* Home as a new worker reaches it after logging in, once its first voters are listed */
    private static Activity openHome() throws Exception {
        // A new worker is registered and logged in, and the intent the login returns is what
        // starts Home.
        Activity home = Robolectric.buildActivity(HomeActivity.class,
                TestSupport.logIn(TestSupport.newWorker(), TestSupport.PASSWORD)).setup().get();
        RecyclerView list = home.findViewById(R.id.rv_home);
        // Waiting for the first row means the first page is listed before any test reads the list.
        TestSupport.waitUntil(() -> list.getChildCount() > 0);
        return home;
    }

    /* the names the list shows */
    private static List<String> listed(RecyclerView list) {
        List<String> names = new ArrayList<>();
        // getChildCount covers only laid-out rows, which are the ones on screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_home_name)).getText().toString());
        }
        return names;
    }

    private static List<String> column(Activity activity, String sql) {
        List<String> values = new ArrayList<>();
        // A new helper for each query reads the same database file the app writes.
        // Try-with-resources closes the cursor, and each value is the row's first column as a
        // string.
        try (Cursor cursor = new SQLiteHelper(activity).getReadableDatabase().rawQuery(sql, null)) {
            while (cursor.moveToNext()) {
                values.add(cursor.getString(0));
            }
        }
        return values;
    }

    /* a plain GET of the REST server, through the proxy the app's requests take */
    private static JSONObject server(String path) throws Exception {
        try (InputStream in = new URL("http://203.0.113.1:8956/" + path).openStream()) {
            // The \A delimiter matches only the start of input, so next() returns the whole
            // response body as one token.
            return new JSONObject(new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next());
        }
    }
}
