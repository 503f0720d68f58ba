/*
 * Fetches a topic's messages, or a single thread when a message id extra is given, on a background
 * thread once the views are bound, then builds the chat list from them. The tests show that
 * requestMessage is the message that replies are posted under.
 */
package com.selrirel.app.activity;

import com.selrirel.app.adapter.ChatRecycleAdapter;
import com.selrirel.app.model.chat.ChatMessage;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OptionsMenu;

/**
 * The topic's chat, or with a message id that message's thread.
 */
@EActivity(R.layout.activity_chat)
@OptionsMenu(R.menu.chat_menu)
public class ChatActivity extends AbstractChatActivity {

    @Extra("MESSAGE_ID_EXTRA")
    String messageId;

    @AfterViews
    @Background
    void loadMessages() {
        List<ChatMessage> messages = msgGateway.findMessages(topicId, messageId);
        for (ChatMessage msg : messages) {
            // Without the extra, messageId is null, so equals never matches and requestMessage is
            // left as it was.
            if (msg.messageId.equals(messageId)) {
                requestMessage = msg;
            }
        }
        initializeChatViews(new ChatRecycleAdapter(this, messages));
    }
}
