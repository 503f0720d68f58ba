package com.selrirel.app.dao;

import android.net.Uri;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selrirel.app.activity.R;
import com.selrirel.app.model.chat.ChatMessage;
import com.selrirel.app.rest.ServiceResponse;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.res.StringRes;

/**
 * Talks to the course site's chat service over HTTP with JSON bodies.
 */
@EBean
public class MessagingGateway {
    protected final String TAG = getClass().getSimpleName();
    /** Base URL of the course site; null for the string server_url. */
    public static String serverUrl;
    @StringRes(R.string.server_url)
    String defaultServerUrl;
    private final Gson gson = new Gson();

    /** Never null: a failed connection is an error response. */
    public ServiceResponse sendMessage(ChatMessage chatMessage) {
        try {
            return gson.fromJson(call("/chat/message", gson.toJson(chatMessage)), ServiceResponse.class);
        } catch (IOException e) {
            Log.e(TAG, "-- sendMessage failed", e);
            return new ServiceResponse(503, true, "Connection failed: " + e.getMessage());
        }
    }

    public String signIn(String userToken) {
        try {
            return call("/chat/signin", userToken);
        } catch (IOException e) {
            Log.e(TAG, "-- signIn failed", e);
            return null;
        }
    }

    /** A topic's top-level messages, or with a message id that message and its replies. */
    public List<ChatMessage> findMessages(String topicId, String messageId) {
        Uri.Builder path = Uri.parse("/chat/messages").buildUpon().appendQueryParameter("topicId", topicId);
        if (messageId != null) {
            path.appendQueryParameter("messageId", messageId);
        }
        try {
            return gson.fromJson(call(path.toString(), null), new TypeToken<ArrayList<ChatMessage>>() { }.getType());
        } catch (IOException e) {
            Log.e(TAG, "-- findMessages failed", e);
            return new ArrayList<>();
        }
    }

    /** GET without a body, else POST; the reply's text, also for an error status. */
    String call(String path, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL((serverUrl != null ? serverUrl : defaultServerUrl) + path).openConnection();
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes("UTF-8"));
            }
        }
        try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
             Scanner scanner = new Scanner(in, "UTF-8")) {
            return scanner.useDelimiter("\\A").next();
        } finally {
            connection.disconnect();
        }
    }
}
