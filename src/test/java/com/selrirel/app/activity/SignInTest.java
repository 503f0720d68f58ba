package com.selrirel.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.android.gms.auth.api.Auth;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.iid.FirebaseInstanceId;
import com.selrirel.app.model.chat.ChatMessage;
import com.selrirel.app.service.SubscribeTopicService_;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import coursesite.CourseSiteServer;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    CourseSiteServer server;
    ChatActivity_ activity;

    @Before
    public void launch() throws Exception {
        server = Screens.startServer();
        activity = Screens.launchChat();
    }

    Intent chooseAccount() {
        activity.getSupportFragmentManager().findFragmentByTag("fragment_sign_in").getView().performClick();
        Intent google = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Auth.SignInApi.ACTION_SIGN_IN, google.getAction());
        return google;
    }

    @Test
    public void signInFromTheDialogLetsTheMessagePost() throws Exception {
        activity.msgEditText.setText("Hello");
        activity.mSendButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(activity).receiveResult(chooseAccount(), Activity.RESULT_CANCELED, new Intent());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        shadowOf(activity).receiveResult(chooseAccount(), Activity.RESULT_OK, new Intent().putExtra("idToken", "tok-dee").putExtra("displayName", "Dee"));
        assertEquals("Dee", FirebaseAuth.getInstance().getCurrentUser().getDisplayName());
        assertEquals("tok-dee", activity.contentGateWay.readUserData().getUserToken());
        Screens.await(() -> Screens.logged("FirebaseAnalytics", "send-Server-SignIn"));
        Screens.send(activity, "Hello");

        activity.new SignInListner().onComplete(" ");
        assertEquals("Technical Error: Invalid Authentication Response", Screens.toast());
    }

    @Test
    public void signOutMenu() {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        shadowOf(activity).clickMenuItem(R.id.sign_out_menu);
        assertEquals("No Internet Access! You've to be online to sign out!", Screens.toast());
        shadowOf(connectivity).setActiveNetworkInfo(online);
        shadowOf(activity).clickMenuItem(R.id.sign_out_menu);
        assertEquals("You've already signed out!", Screens.toast());

        Screens.signIn(activity, "tok-eve");
        activity.showSignInDialog();
        shadowOf(activity).clickMenuItem(R.id.sign_out_menu);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(activity.contentGateWay.readUserData().getUserToken());
        assertTrue(Screens.logged("GoogleSignInApi", "signed out"));
    }

    @Test
    public void tokenRefreshStoresTheDeviceTokenThatMessagesCarry() throws Exception {
        Intent event = new Intent("com.google.firebase.INSTANCE_ID_EVENT").setPackage(activity.getPackageName());
        assertEquals(SubscribeTopicService_.class.getName(),
                activity.getPackageManager().resolveService(event, 0).serviceInfo.name);

        ReflectionHelpers.setStaticField(FirebaseInstanceId.class, "token", " ");
        Robolectric.buildService(SubscribeTopicService_.class, event).create().startCommand(0, 1);
        assertTrue(Screens.logged("FirebaseAnalytics", "Token Missing"));
        assertNull(activity.contentGateWay.readUserData().getDeviceId());

        ReflectionHelpers.setStaticField(FirebaseInstanceId.class, "token", null);
        Robolectric.buildService(SubscribeTopicService_.class, event).create().startCommand(0, 2);
        String token = FirebaseInstanceId.getInstance().getToken();
        assertEquals(token, PreferenceManager.getDefaultSharedPreferences(activity).getString("selrirel-device-token", null));
        assertTrue(Screens.logged("FirebaseMessaging", "subscribed to topic col12067"));
        assertTrue(Screens.logged("FirebaseAnalytics", "TokenRefresh success"));

        Screens.signIn(activity, "tok-fay");
        Screens.send(activity, "From this device");
        List<ChatMessage> posted = server.list("col12067", null);
        assertEquals(token, posted.get(posted.size() - 1).deviceId);
    }
}
