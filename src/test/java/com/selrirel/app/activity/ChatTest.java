/*
 * Robolectric tests for the chat screen against the local course-site server. Before launching the
 * chat, each test starts the server and posts one fresh message from a signed-in user. They check
 * the listed messages, the compose box and send button, the checks made before sending, posting
 * and the server's error replies, and replying in a thread. row lays the list out at a fixed size
 * so view holders exist, and signInShown idles the main looper before looking for the sign-in
 * fragment.
 */
package com.selrirel.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.selrirel.app.model.chat.ChatMessage;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import coursesite.CourseSiteServer;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    CourseSiteServer server;
    ChatActivity_ activity;
    ChatMessage seeded;

    @Before
    public void launch() throws Exception {
        server = Screens.startServer();
        server.signIn("tok-bea");
        // The nano time makes each run's text unique, so the checks match this exact message.
        seeded = new ChatMessage("Why is the sky blue? " + System.nanoTime(), "Bea", null, "col12067", "tok-bea", null);
        server.post(seeded);
        activity = Screens.launchChat();
    }

    View row(ChatActivity_ screen, int position) {
        // A RecyclerView creates no holders until it is measured and laid out. A 320 by 4000 pixel
        // area is tall enough for the rows these tests create, so findViewHolderForAdapterPosition
        // returns a holder.
        screen.msgRecyclerView.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        screen.msgRecyclerView.layout(0, 0, 320, 4000);
        return screen.msgRecyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    boolean signInShown(ChatActivity_ screen) {
        // Fragment transactions commit on the main looper, so the looper is idled before the
        // lookup.
        shadowOf(Looper.getMainLooper()).idle();
        return screen.getSupportFragmentManager().findFragmentByTag("fragment_sign_in") != null;
    }

    @Test
    public void startShowsTheTopicsMessages() {
        assertEquals("Physics 3", activity.getSupportActionBar().getTitle());
        assertNotNull(((Toolbar) activity.findViewById(R.id.toolbar)).getNavigationIcon());
        int count = activity.msgRecyclerView.getAdapter().getItemCount();
        // The list must hold exactly what the server lists for the topic, and its last row must be
        // the seeded message.
        assertEquals(server.list("col12067", null).size(), count);
        assertEquals(seeded.text, ((TextView) row(activity, count - 1).findViewById(android.R.id.text2)).getText().toString());
    }

    @Test
    public void composeFollowsTheDraft() throws Exception {
        ActivityController<ChatActivity_> controller = Robolectric.buildActivity(ChatActivity_.class).setup();
        ChatActivity_ screen = Screens.open(controller);
        screen.msgEditText.setText("Hi");
        assertTrue(screen.mSendButton.isEnabled());
        // Text in the draft enables the send button and sets one background colour; an empty draft
        // disables the button and sets another.
        assertEquals(0xFF2E7D32, ((GradientDrawable) screen.mSendButton.getBackground()).getColor().getDefaultColor());
        screen.msgEditText.setText("");
        assertFalse(screen.mSendButton.isEnabled());
        assertEquals(0xFFBDBDBD, ((GradientDrawable) screen.mSendButton.getBackground()).getColor().getDefaultColor());
        screen.msgEditText.setText(StringUtils.repeat('x', 400));
        // A 400-character text is cut to 300, the input's length limit.
        assertEquals(300, screen.msgEditText.length());

        screen.msgEditText.setText(" a draft ");
        // After recreate, the draft comes back trimmed: " a draft " becomes "a draft".
        screen = Screens.open(controller.recreate());
        assertEquals("a draft", screen.msgEditText.getText().toString());
    }

    @Test
    public void sendMessageChecksTextNetworkAndSignIn() {
        // Each missing condition stops the send: blank text and no network each show a toast, and
        // no signed-in user opens the sign-in dialog.
        activity.sendMessage(null, "  ", activity.msgEditText);
        assertEquals("Empty Message!", Screens.toast());
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // A null active network is what the connectivity check treats as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        activity.sendMessage(null, "Hi", activity.msgEditText);
        assertEquals("No Internet Access! You've to be online to join the discussion.", Screens.toast());
        shadowOf(connectivity).setActiveNetworkInfo(online);
        activity.sendMessage(null, "Hi", activity.msgEditText);
        assertTrue(signInShown(activity));
    }

    @Test
    public void postedMessageIsAppendedAndServerErrorsAreHandled() throws Exception {
        Screens.signIn(activity, "tok-ann");
        int count = activity.msgRecyclerView.getAdapter().getItemCount();
        Screens.send(activity, "Light is a wave");
        // A successful post appends one row and clears the input. The server stores the message
        // under the signed-in name, here Ann.
        assertEquals(count + 1, activity.msgRecyclerView.getAdapter().getItemCount());
        assertEquals("", activity.msgEditText.getText().toString());
        List<ChatMessage> posted = server.list("col12067", null);
        assertEquals("Ann: Light is a wave", posted.get(posted.size() - 1).name + ": " + posted.get(posted.size() - 1).text);

        // A message under an unknown thread: the server's own text is shown.
        activity.requestMessage = new ChatMessage("?", "Ann", null, "col12067", null, null);
        activity.requestMessage.messageId = "m-gone";
        activity.msgEditText.setText("Reply");
        activity.mSendButton.performClick();
        // The server answers off the main thread, so the test polls until the toast appears.
        Screens.await(() -> "Thread not found".equals(ShadowToast.getTextOfLatestToast()));

        // A token that the server does not know is cleared and sign-in is asked for.
        activity.requestMessage = null;
        activity.writeUserToken("tok-forged");
        activity.mSendButton.performClick();
        // This is polled for the same reason; the stored token must end up cleared to null.
        Screens.await(() -> activity.contentGateWay.readUserData().getUserToken() == null);
        assertTrue(signInShown(activity));
    }

    @Test
    public void tapOpensTheThreadAndRepliesGoUnderIt() throws Exception {
        // Tapping the seeded row starts the chat screen again, with that message's id as the
        // extra.
        row(activity, activity.msgRecyclerView.getAdapter().getItemCount() - 1).performClick();
        Intent thread = shadowOf(activity).getNextStartedActivity();
        assertEquals(seeded.messageId, thread.getStringExtra("MESSAGE_ID_EXTRA"));

        ChatActivity_ screen = Screens.open(Robolectric.buildActivity(ChatActivity_.class, thread).setup());
        assertEquals(seeded.messageId, screen.requestMessage.messageId);
        Screens.signIn(screen, "tok-cy");
        Screens.send(screen, "Rayleigh scattering");
        // The thread screen lists the parent and, after the post, its one reply, so there are two
        // rows.
        assertEquals(2, screen.msgRecyclerView.getAdapter().getItemCount());
        ChatMessage reply = server.list(null, seeded.messageId).get(1);
        assertEquals("Rayleigh scattering", reply.text);
        assertEquals(seeded.messageId, reply.parentId);

        // A reply opens its parent's thread.
        screen.openMessage(reply, 1);
        // Opening a reply uses its parentId, so the thread started is the parent's, not one of the
        // reply's own.
        assertEquals(seeded.messageId, shadowOf(screen).getNextStartedActivity().getStringExtra("MESSAGE_ID_EXTRA"));
    }
}
