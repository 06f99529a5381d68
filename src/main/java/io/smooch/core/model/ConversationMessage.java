/*
 * Pairs one Message with the Conversation it belongs to, as Gson reads them from the JSON keys
 * message and conversation.
 */
package io.smooch.core.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ConversationMessage implements Serializable {

    @SerializedName("message")
    private Message message;

    @SerializedName("conversation")
    private Conversation conversation;

    public Message getMessage() {
        return message;
    }

    public Conversation getConversation() {
        return conversation;
    }

}
