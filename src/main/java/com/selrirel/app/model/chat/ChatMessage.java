/*
 * Plain message with public fields that Gson fills. The constructor leaves messageId and parentId
 * null; the tests read them from listed messages, where a reply's parentId is its thread's message
 * id.
 */
package com.selrirel.app.model.chat;

/**
 * A chat message as posted to and listed by the course site.
 */
public class ChatMessage {
    public String text;
    public String name;
    public String photoUrl;
    public String topicId;
    public String userToken;
    public String deviceId;
    public String messageId;
    public String parentId;

    public ChatMessage(String text, String name, String photoUrl, String topicId, String userToken, String deviceId) {
        this.text = text;
        this.name = name;
        this.photoUrl = photoUrl;
        this.topicId = topicId;
        this.userToken = userToken;
        this.deviceId = deviceId;
    }
}
