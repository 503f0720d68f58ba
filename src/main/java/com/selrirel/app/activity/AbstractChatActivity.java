/*
 * Base chat screen that shows a message list, a length-limited input box and a send button, and
 * only posts when both a Firebase user and a user token are present. Sending runs sendButton →
 * sendMessage. That method checks for blank text and network, fills userToken from stored user
 * data if needed, then either builds a ChatMessage in sendMessageCore or opens the sign-in dialog.
 * The message is posted on a background thread and the reply is handled on the UI thread, where
 * auth errors clear the token and reopen sign-in. Finishing sign-in stores the token and notifies
 * the server, and sign-out clears the token.
 */
package com.selrirel.app.activity;

import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.selrirel.android.commons.AbstractDrawerActivity;
import com.selrirel.app.adapter.ChatRecycleAdapter;
import com.selrirel.app.dao.AnalyticsService;
import com.selrirel.app.dao.ContentGateWay;
import com.selrirel.app.dao.MessagingGateway;
import com.selrirel.app.dao.UserData;
import com.selrirel.app.listener.ConnectionFailedListener;
import com.selrirel.app.model.chat.ChatMessage;
import com.selrirel.app.rest.ServiceResponse;
import com.selrirel.app.utils.LangUtil;
import com.selrirel.app.utils.NetUtil;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenuItem;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.Trace;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;
import org.apache.commons.lang3.StringUtils;

@EActivity
public abstract class AbstractChatActivity extends AbstractDrawerActivity implements GoogleApiClient.OnConnectionFailedListener {

    static final String TAG = AbstractChatActivity.class.getSimpleName();
    static final String ANONYMOUS = "anonymous";
    /**
     * Maximum characters the input box accepts, applied as a length filter in initializeUiViews.
     */
    static final int MSG_LENGTH = 300;

    /**
     * Default topic used when no extra is supplied; kept across recreation and put into every
     * ChatMessage built in sendMessageCore.
     */
    @Extra("CHAT_TOPIC_EXTRA")
    @InstanceState
    String topicId = "col12067";

    @Bean
    ContentGateWay contentGateWay;
    @Bean
    AnalyticsService analyticsService;

    /**
     * A blank value blocks sending; sendMessage refills it from stored user data, and
     * writeUserToken(null) clears it.
     */
    @Extra("USER_TOKEN_EXTRA")
    @InstanceState
    String userToken;

    @Bean
    MessagingGateway msgGateway;

    @ViewById(R.id.progressBar)
    ProgressBar mProgressBar;
    @ViewById(R.id.messageRecyclerView)
    RecyclerView msgRecyclerView;

    private LinearLayoutManager mLinearLayoutManager;
    @ViewById(R.id.messageEditText)
    EditText msgEditText;
    @ViewById(R.id.sendButton)
    Button mSendButton;

    /**
     * Overwritten with the Firebase display name before each send and reset to ANONYMOUS on
     * sign-out.
     */
    private String mUsername = ANONYMOUS;
    private String photoUrl;
    // Google sign-in support
    private GoogleApiClient googleApiClient;
    /**
     * Obtained lazily on first use in initializeChatViews or sendMessage.
     */
    FirebaseAuth firebaseAuth;
    FirebaseUser firebaseUser;
    /**
     * Trimmed draft text, updated on every edit and put back into the input box by
     * initializeUiViews, so a typed message survives recreation.
     */
    @InstanceState
    String msgStore;
    @ViewById(R.id.insider_chat_list_LL)
    LinearLayout threadListLL;
    @StringRes(R.string.default_web_client_id)
    String webClientId;

    @Override
    protected int getDrawerLayout() {
        return R.id.drawer_layout;
    }

    /**
     * Subclasses call this with their adapter; list and view setup go through the UI-thread
     * wrappers, while the auth instance is set up at once.
     */
    protected void initializeChatViews(ChatRecycleAdapter adapter) {
        initializeRecyclerView(adapter);
        // Initialize Firebase Auth
        if(firebaseAuth ==  null) {
            firebaseAuth = FirebaseAuth.getInstance();
        }

        initializeUiViews();
        analyticsService.logEvent("chat_activity", "started");

    }

    @TextChange(R.id.messageEditText)
    public void onTextChanged(CharSequence rawText) {
        // Any text enables the send button and turns it green; empty text disables it and turns it
        // gray.
        if (LangUtil.sizeOf(rawText) > 0) {
            mSendButton.setEnabled(true);
            mSendButton.setTextColor(Color.WHITE);
            mSendButton.setBackground(super.getResources().getDrawable(R.drawable.rounded_corner_green));
        } else {
            mSendButton.setEnabled(false);
            mSendButton.setTextColor(Color.DKGRAY);
            mSendButton.setBackground(super.getResources().getDrawable(R.drawable.rounded_corner_gray));
        }
        // The draft is stored trimmed, so leading and trailing spaces are not restored.
        msgStore = LangUtil.trimToEmpty(rawText);
    }

    @Click(R.id.sendButton)
    public void sendButton() {
        String msg = msgEditText.getText().toString();
        // Replies to requestMessage when one is set; otherwise the parent is null and the message
        // is top-level.
        sendMessage(requestMessage != null? requestMessage.messageId : null, msg, msgEditText);
    }

    /**
     * When non-null, its messageId becomes the parentId of messages sent with the button.
     */
    ChatMessage requestMessage;
    /**
     * Order matters: the text and network checks come first, then the token lookup, then the auth
     * check; each failed check returns early or opens sign-in without posting anything.
     */
    public void sendMessage(String parentId, String msg, EditText msgInputBox)  {
        Log.i(TAG, String.format("-> Send Message parentId %s msg %s", parentId, msg));
        if (StringUtils.isBlank(msg)) { // also rejects all-space messages
            longToast("Empty Message!");
            return;
        }
        if (!NetUtil.getHasNetwork(super.getApplicationContext())) {
            longToast("No Internet Access! You've to be online to join the discussion.");
            return;
        }
        analyticsService.logEvent("chat_activity", "sendButton-click");
        // Falls back to the persisted token when the intent extra or saved state gave none.
        if (StringUtils.isBlank(userToken)) {
            UserData userData = contentGateWay.readUserData();
            userToken = userData.getUserToken();
        }

        Log.i(TAG, String.format("-- Send Message - User Token present %s ", !StringUtils.isBlank(userToken)));

        if(firebaseAuth ==  null) {
            firebaseAuth = FirebaseAuth.getInstance();
        }
        // Read again on every send, so a sign-in or sign-out since the last call is picked up.
        firebaseUser = firebaseAuth.getCurrentUser();

        // Missing either the Firebase user or the token opens the sign-in dialog instead of
        // sending, and the typed text stays in the box.
        if (firebaseUser != null && !StringUtils.isBlank(userToken)) {
            ChatMessage chatMsg = sendMessageCore(parentId, msg, msgInputBox);
            Log.i(TAG, String.format("<- Send Message Response msg %s", chatMsg));
        } else {
            Log.i(TAG, "-- firebase User is null or userToken is blank");
            showSignInDialog();
        }
    }

    void showSignInDialog() {
        Log.i(TAG, "-> showSignInDialog **** webClientId " + webClientId);
        // Built once and reused for later dialogs and for Google sign-out.
        if (googleApiClient == null) {
            Log.d(TAG, "showSignInDialog: init googleApiClient #1");
            googleApiClient = getGoogleApiClient(
                    webClientId,this,
                    new ConnectionFailedListener(super.getApplicationContext()));
        }
        android.support.v4.app.FragmentManager fm = getSupportFragmentManager();
        SignInDialog.newInstance("Welcome to SelriRel.com!", googleApiClient, new SignInListner())
                .show(fm, "fragment_sign_in");
        analyticsService.logEvent("chat_activity", "showSignInDialog");

    }


   @Trace
   ChatMessage sendMessageCore(String parentId, String msg, EditText msgInputBox)  {
        // Only called after sendMessage has checked that firebaseUser is non-null.
        mUsername = firebaseUser.getDisplayName();
        Log.i(TAG, String.format("-- Send Message Core  firebaseUser DisplayName %s", firebaseUser.getDisplayName()));

        // A user without a photo keeps whatever photoUrl held before, which is null on first use
        // or after sign-out.
        if (firebaseUser.getPhotoUrl() != null) {
            photoUrl = firebaseUser.getPhotoUrl().toString();
        }
        UserData userData = contentGateWay.readUserData();
        String deviceId = userData.getDeviceId();
        Log.i(TAG, String.format("-- Send Message Core deviceId %s userToken present %s", deviceId, !StringUtils.isBlank(userToken)));

        ChatMessage chatMsg = new ChatMessage(msg, mUsername, photoUrl, topicId, userToken, deviceId);
        chatMsg.parentId = parentId;
        // The post is only queued here, so the returned message has not yet been accepted by the
        // server.
        sendMessageToServer(chatMsg, msgInputBox);
        analyticsService.logEvent("chat_activity", "message-sent");

       return chatMsg;
    }

    @Background
    void sendMessageToServer(ChatMessage chatMsg, EditText msgInputBox) {
        // A blocking network call made off the UI thread; the result goes back through
        // handleSendMsgResponse.
        ServiceResponse resp = msgGateway.sendMessage(chatMsg);
        analyticsService.logEvent("chat_activity", "send-message-resp-" + resp.getResponseCode());
        Log.i(TAG, String.format("-- Send Message To Server resp %s", resp));
        handleSendMsgResponse(chatMsg, msgInputBox, resp);
    }

    @UiThread
    void handleSendMsgResponse(ChatMessage chatMsg, EditText msgInputBox, ServiceResponse resp) {
        Log.i(TAG, String.format("-> Handle Send Message Response resp %s chatMsg %s", resp, chatMsg));
        if (resp.getHasErrorOrWarning()) {
            // These exact server texts mean the token is unusable. It is wiped from memory and
            // storage, and the user is asked to sign in again while the unsent text stays in the
            // box.
            if (StringUtils.equalsAny(resp.getFirstMessage(),
                    "Missing User Auth Token",
                    "Please sign in first",
                    "Invalid Auth Token")) {
                writeUserToken(null);
                showSignInDialog();
            } else {
                analyticsService.logEvent("chat_activity", "send-message-error-server");
                longToast(resp.getFirstMessage());
            }
        } else {
            longToast("Message Posted!");
            // The input is cleared and the message appended locally only on success, so the list
            // shows it without a reload.
            msgInputBox.setText("");
            analyticsService.logEvent("chat_activity", "send-message-success");
            ChatRecycleAdapter adapter = (ChatRecycleAdapter) msgRecyclerView.getAdapter();
            if (adapter != null) {
                adapter.appendMessage(chatMsg);
            }
        }
    }

    @UiThread
    void initializeRecyclerView(ChatRecycleAdapter adapter) {
        mProgressBar.setVisibility(ProgressBar.VISIBLE);
        mLinearLayoutManager = new LinearLayoutManager(this);
        // Fills the list from the bottom, so the newest messages sit next to the input box.
        mLinearLayoutManager.setStackFromEnd(true);
        msgRecyclerView.setLayoutManager(mLinearLayoutManager);
        msgRecyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        Log.i(TAG, String.format("-- msgRecyclerView done *******************"));
        mProgressBar.setVisibility(ProgressBar.GONE);
    }


    @UiThread
    void initializeUiViews() {
        super.setTitle(R.string.app_micro_title);

        InputFilter[] filterArray = new InputFilter[1];
        // Caps input at MSG_LENGTH (300) characters; the filter cuts longer pasted text.
        filterArray[0] = new InputFilter.LengthFilter(MSG_LENGTH);
        msgEditText.setFilters(filterArray);
        msgEditText.setText(LangUtil.trimToEmpty(msgStore));
        // The options menu may not exist yet; when it does, sign-out is enabled only while a
        // Firebase user is signed in.
        if (signOutMenuItem != null) {
            signOutMenuItem.setEnabled(firebaseAuth.getCurrentUser() != null);
        }
    }

    /**
     * Null until the options menu is inflated, hence the null checks before each use.
     */
    @OptionsMenuItem(R.id.sign_out_menu)
    MenuItem signOutMenuItem;




    @OptionsItem(R.id.sign_out_menu)
    void sign_out_menu() {
        if (!NetUtil.getHasNetwork(super.getApplicationContext())) {
            longToast("No Internet Access! You've to be online to sign out!");
            return;
        }

        // The stored token is cleared even when no Firebase user is signed in.
        writeUserToken(null);
        if (firebaseAuth.getCurrentUser() == null) {
            longToast("You've already signed out!");
        } else {
            firebaseAuth.signOut();
            Log.i(TAG, "sign_out_menu: firebaseAuth.getCurrentUser? " + firebaseAuth.getCurrentUser());
            // The Google client exists only if the sign-in dialog was shown in this activity
            // instance; otherwise Google sign-out is skipped.
            if (googleApiClient != null) {
                Log.i(TAG, "sign_out_menu: GoogleSignInApi.signOut");
                Auth.GoogleSignInApi.signOut(googleApiClient);
            }
            firebaseUser = null;
            mUsername = ANONYMOUS;
            photoUrl = null;
        }
    }


    /**
     * Keeps the in-memory token and the persisted user data in step; passing null blocks sending
     * until the next sign-in.
     */
    void writeUserToken(String token) {
        userToken = token;
        UserData userData = contentGateWay.readUserData();
        Log.i(TAG, String.format("-- fire-base-User user-Data %s", userData));
        userData.setUserToken(token);
        contentGateWay.saveUserData(userData);
    }

    /** Builds a Google sign-in client that requests an ID token and the e-mail. */
    @NonNull
    public GoogleApiClient getGoogleApiClient(
            String webClientId, FragmentActivity activity, GoogleApiClient.OnConnectionFailedListener connectionFailedListener) {
        GoogleSignInOptions.Builder gsoBldr = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
        gsoBldr = gsoBldr.requestIdToken(webClientId);
        gsoBldr = gsoBldr.requestEmail();
        GoogleSignInOptions gso = gsoBldr.build();

        GoogleApiClient.Builder gacBldr = new GoogleApiClient.Builder(activity);
        // Ties connecting and disconnecting to the activity lifecycle and sends connection
        // failures to the given listener.
        gacBldr = gacBldr.enableAutoManage(activity, connectionFailedListener);
        gacBldr = gacBldr.addApi(Auth.GOOGLE_SIGN_IN_API, gso);
        return gacBldr.build();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // Only logs; the auto-managed client built in showSignInDialog reports its failures to the
        // separate ConnectionFailedListener.
        Log.d(TAG, "onConnectionFailed:" + connectionResult);
    }

    /**
     * Receives the token from the sign-in dialog; a blank token gets an error toast and nothing is
     * stored.
     */
    class SignInListner implements SignInDialog.SignInListner {
        @Override
        public void onComplete(String userToken) {
            Log.i(TAG, "SignInListner userToken present: " + !StringUtils.isBlank(userToken));
            if (StringUtils.isBlank(userToken)) {
                longToast("Technical Error: Invalid Authentication Response");
                return;
            }
            if (signOutMenuItem != null) {
                signOutMenuItem.setEnabled(firebaseAuth.getCurrentUser() != null);
            }
            writeUserToken(userToken);

            // The token is saved before the server is told. The message that triggered sign-in is
            // not resent, so the user must press send again.
            sendServerSignIn(userToken);
        }
    }

    public void openMessage(ChatMessage msg, int position) {
        Log.i(TAG, "-> open Message: " + msg);
        Intent intent = new Intent(getApplicationContext(), ChatActivity_.class);
        // Opens the thread root: a reply opens its parent, and a top-level message opens itself.
        intent.putExtra("MESSAGE_ID_EXTRA", StringUtils.isNotBlank(msg.parentId)? msg.parentId : msg.messageId);
        super.startActivity(intent);
    }

    @Background
    public void sendServerSignIn(String userToken) {
        // The response is only logged; the local sign-in state does not depend on it.
        String resp = msgGateway.signIn(userToken);
        Log.i(TAG, String.format("-- resp %s", resp));
        analyticsService.logEvent("chat_activity", "send-Server-SignIn");
    }
}
