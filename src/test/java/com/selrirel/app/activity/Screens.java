package com.selrirel.app.activity;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.selrirel.app.dao.ContentGateWay_;
import com.selrirel.app.dao.MessagingGateway;
import com.selrirel.app.dao.TableOfContentsService_;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import coursesite.CourseSiteServer;

/**
 * Starts the screens as Android would, against the course-site stand-in.
 */
public final class Screens {
    public static CourseSiteServer server;

    /** Runs the course-site stand-in, points the app at it and forgets the last test's app state. */
    public static synchronized CourseSiteServer startServer() throws IOException {
        if (server == null) server = new CourseSiteServer();
        MessagingGateway.serverUrl = server.url();
        ReflectionHelpers.setStaticField(ContentGateWay_.class, "instance_", null);
        ReflectionHelpers.setStaticField(TableOfContentsService_.class, "instance_", null);
        FirebaseAuth.getInstance().signOut();
        return server;
    }

    /** Runs the main looper until the background work is done. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            Thread.sleep(10);
        }
        fail("timed out");
    }

    static String toast() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    public static boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.contains(text));
    }

    /** Launches the launcher screen and waits for its messages. */
    public static ChatActivity_ launchChat() throws Exception {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return open(Robolectric.buildActivity(ChatActivity_.class, launcher).setup());
    }

    static ChatActivity_ open(ActivityController<ChatActivity_> controller) throws Exception {
        ChatActivity_ activity = controller.get();
        await(() -> activity.msgRecyclerView.getAdapter() != null);
        return activity;
    }

    /** Types the text, presses send and waits for the post. */
    static void send(ChatActivity_ activity, String text) throws InterruptedException {
        activity.msgEditText.setText(text);
        activity.mSendButton.performClick();
        await(() -> "Message Posted!".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Signs an account in to Google, Firebase and the course site, and stores its token. */
    static void signIn(ChatActivity_ activity, String token) {
        new GoogleSignInAccount(token, "Ann");
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential(token, null));
        activity.writeUserToken(token);
        server.signIn(token);
    }

    /** The drawer's entries, submenus included. */
    public static List<String> drawer(Activity activity) {
        return titles(((NavigationView) activity.findViewById(R.id.nav_view)).getMenu());
    }

    static List<String> titles(Menu menu) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            titles.add(String.valueOf(item.getTitle()));
            if (item.hasSubMenu()) titles.addAll(titles(item.getSubMenu()));
        }
        return titles;
    }
}
