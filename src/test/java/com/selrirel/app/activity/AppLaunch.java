package com.selrirel.app.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.selrirel.app.model.chat.ChatMessage;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import coursesite.CourseSiteServer;

/**
 * Starts the app: runs the course-site stand-in, launches the launcher screen, prints what it shows
 * and saves a picture of it to target/launch.png. Run by {@code mvn test -Dtest=AppLaunch}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLaunch {
    @Test
    public void launch() throws Exception {
        CourseSiteServer server = Screens.startServer();
        server.signIn("welcome-token");
        server.post(new ChatMessage("Welcome to the Physics 3 discussion!", "Course Team", null, "col12067", "welcome-token", null));
        System.out.println("Course site stand-in at " + server.url());

        ChatActivity_ first = Screens.launchChat();
        // The table of contents loads in the background while the first screen starts, so it
        // shows from the next screen on: open the launcher again, as a user would.
        Thread.sleep(500);
        first.finish();
        ChatActivity_ activity = Screens.launchChat();
        System.out.println("Title: " + activity.getSupportActionBar().getTitle());
        System.out.println("Drawer: " + Screens.drawer(activity));
        System.out.println("Messages shown: " + activity.msgRecyclerView.getAdapter().getItemCount());

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/launch.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/launch.png");
    }
}
