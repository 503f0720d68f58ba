/*
 * Robolectric tests for the navigation drawer and the drawer base activity's helpers, run on a
 * chat screen launched after the local course-site server starts. pick drives drawer items by
 * their title, and next reads each resulting navigation back as the application's next started
 * intent. The tests cover collections opened from the contents and from a link, the about entries,
 * sharing and its analytics, the back key, and the start, dialog and toast helpers.
 */
package com.selrirel.android.commons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.view.menu.MenuBuilder;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.selrirel.app.activity.ChatActivity_;
import com.selrirel.app.activity.CourseCollections_;
import com.selrirel.app.activity.R;
import com.selrirel.app.activity.Screens;
import com.selrirel.app.dao.TableOfContentsService;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {
    /**
     * The package id that the drawer's store links are expected to carry.
     */
    static final String PACKAGE = "com.selrirel.app.course.col12067";
    ChatActivity_ activity;

    @Before
    public void launch() throws Exception {
        Screens.startServer();
        activity = Screens.launchChat();
    }

    /**
     * Runs the drawer item as if it were tapped; find returns null for a title that is not in the
     * menu.
     */
    void pick(String title) {
        MenuBuilder menu = (MenuBuilder) ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        menu.performItemAction(find(menu, title), 0);
    }

    static MenuItem find(Menu menu, String title) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            // Submenus are searched depth first, so a nested match wins over a later top-level
            // item, and an item that has a submenu can still match by its own title.
            MenuItem found = item.hasSubMenu() ? find(item.getSubMenu(), title) : null;
            if (found != null) return found;
            if (item.getTitle().toString().equals(title)) return item;
        }
        return null;
    }

    Intent next() {
        // Removes and returns the oldest activity start recorded by the shadow application, so
        // each call consumes one navigation.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void tableOfContentsOpensTheCollection() throws Exception {
        // The contents load in the background and show from the next screen on.
        Screens.await(() -> ReflectionHelpers.getStaticField(TableOfContentsService.class, "toc") != null);
        activity = Screens.launchChat();
        assertEquals(Arrays.asList("University Physics Volume 3", "Preface", "1 The Nature of Light",
                "2 Geometric Optics and Image Formation", "Chapter 3 Interference", "About CourseSite.example"),
                Screens.drawer(activity).subList(0, 6));

        pick("1 The Nature of Light");
        // Picking a contents entry finishes the chat screen and starts the collection screen for
        // that entry.
        assertTrue(activity.isFinishing());
        Intent intent = next();
        assertEquals(CourseCollections_.class.getName(), intent.getComponent().getClassName());
        Activity collection = Robolectric.buildActivity(CourseCollections_.class, intent).setup().get();
        assertEquals("The Nature of Light", collection.getTitle());
        TextView contents = (TextView) collection.findViewById(R.id.collection_contents);
        assertEquals("The Propagation of Light\nThe Law of Reflection\nRefraction", contents.getText().toString());

        // The link must resolve to the collection screen through the manifest, and its path alone
        // chooses the content shown.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.coursesite.example/physics3/textbook/col12067-ch2"));
        assertEquals(CourseCollections_.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo.name);
        assertEquals("Geometric Optics and Image Formation",
                Robolectric.buildActivity(CourseCollections_.class, link).setup().get().getTitle());

        collection = Robolectric.buildActivity(CourseCollections_.class,
                CourseCollections_.intent(activity).contentId("col12067-ch9").get()).setup().get();
        contents = (TextView) collection.findViewById(R.id.collection_contents);
        assertEquals("No content found for col12067-ch9", contents.getText().toString());
        // An unknown id puts the error text in the contents view and sets showError's background
        // colour.
        assertEquals(0xFFFF0000, ((ColorDrawable) contents.getBackground()).getColor());
    }

    @Test
    public void aboutEntriesOpenTheBrowser() {
        pick("Rate this app");
        // With activity checks off, the store intent counts as started, even though nothing
        // handles it.
        assertEquals("market://details?id=" + PACKAGE, next().getDataString());

        // With no store app, the store's web page opens instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse(AbstractDrawerActivity.APP_PLAY_URL + PACKAGE));
        // Only the web page intent is made resolvable, so the store intent fails and the fallback
        // web intent is the one that starts.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(web, new ResolveInfo());
        pick("Rate this app");
        assertEquals(web.getDataString(), next().getDataString());

        String[][] links = {{"Visit CourseSite.example", "https://www.coursesite.example"},
                {"Terms of use", "https://www.coursesite.example/public/termsOfUse.xhtml"},
                {"Contact us online", "https://www.coursesite.example/public/contactUs.xhtml"},
                {"Donate to OpenStax", "https://openstax.org/give?utm_source=coursesite.example"}};
        // Checks are turned off again so that the plain web links start without registered
        // handlers.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        for (String[] link : links) {
            pick(link[0]);
            assertEquals(link[1], next().getDataString());
        }
    }

    @Test
    public void shareOpensTheChooserAndLogsItsResult() {
        pick("Share Physics 3");
        // Picking the share entry and clicking the invite action each start a chooser. The loop
        // reads both, answering the first with OK and the second with cancel.
        shadowOf(activity).clickMenuItem(R.id.action_invite);
        for (int i = 0; i < 2; i++) {
            Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(AbstractDrawerActivity.APP_PLAY_URL + PACKAGE, send.getStringExtra(Intent.EXTRA_TEXT));
            shadowOf(activity).receiveResult(chooser, i == 0 ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
        }
        // An OK result is logged as not dismissed and a cancel as dismissed, both under the share
        // event.
        assertTrue(Screens.logged("FirebaseAnalytics", "share Bundle[{value=share_popup_not_dismissed}]"));
        assertTrue(Screens.logged("FirebaseAnalytics", "share Bundle[{value=share_popup_dismissed}]"));
    }

    @Test
    public void backClosesTheDrawerFirst() {
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        // Opened without animation, so the drawer is fully open at once.
        drawer.openDrawer(GravityCompat.START, false);
        activity.onBackPressed();
        // The close is animated, so the main looper is advanced in 50 ms steps, at most 20 times
        // (about one second), until the drawer reports closed.
        for (int i = 0; i < 20 && drawer.isDrawerOpen(GravityCompat.START); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            drawer.computeScroll(); // runs the closing animation, as drawing would
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // The first back press only closed the drawer; the second, with the drawer closed,
        // finishes the activity.
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void screenHelpersStartAndShow() {
        AbstractDrawerActivity screen = activity;
        // A view wired by wireActivityStart passes the holder key extra but not the viewer
        // activity extra, while startActivity adds both.
        screen.wireActivityStart(R.id.toolbar, CourseCollections_.class, "ch1");
        activity.findViewById(R.id.toolbar).performClick();
        Intent intent = next();
        assertEquals("ch1", intent.getStringExtra(AbstractDrawerActivity.COMMON_INTENT_HOLDER_KEY));
        assertFalse(intent.hasExtra(AbstractDrawerActivity.COMMON_INTENT_VIEWER_ACTIVITY));
        screen.startActivity(CourseCollections_.class, "ch2");
        intent = next();
        assertEquals("ch2", intent.getStringExtra(AbstractDrawerActivity.COMMON_INTENT_HOLDER_KEY));
        assertTrue(intent.hasExtra(AbstractDrawerActivity.COMMON_INTENT_VIEWER_ACTIVITY));

        // The helper's dialog has a Save positive button, and its negative button closes it.
        AlertDialog dialog = screen.createAlertDialog(activity, "Notes", android.R.layout.simple_list_item_1);
        dialog.show();
        assertEquals("Save", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());

        // Two toast calls, one with blank text, must show exactly one toast.
        screen.shortToast(" ");
        screen.longToast("Saved");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowToast.shownToastCount());
    }
}
