/*
 * Holds a conversation's message list together with its unread count, a previous-history flag and
 * the appMakerLastRead time. Every list it stores is wrapped with Collections.synchronizedList,
 * whether it was created on first use or taken from a caller or another Conversation. updateFrom
 * folds a freshly fetched Conversation into this one and relies on Message.equals to tell which
 * messages both sides share. filterNewMessages and getUnsentMessages read the list without
 * changing it.
 */
package io.smooch.core.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import static java.util.Collections.synchronizedList;

public class Conversation implements Serializable {

    @SerializedName("_id")
    private String id;

    @SerializedName("messages")
    private List<Message> messages;

    @SerializedName("unreadCount")
    private int unreadCount;

    @SerializedName("hasPrevious")
    private boolean hasPrevious;

    @SerializedName("appMakerLastRead")
    private Double appMakerLastRead;


    public String getId() {
        return id;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    /**
     * Merges the messages when both lists share a message, otherwise replaces them
     * @param conversation the new conversation
     */
    public void updateFrom(Conversation conversation) {
        this.id = conversation.id;

        // If either side has no messages, the incoming list replaces ours, wrapped but not copied.
        // That can leave the field null again; getMessages recreates an empty list on its next
        // call.
        if (this.messages == null || this.messages.isEmpty() || conversation.messages == null || conversation.messages.isEmpty()) {
            this.messages = conversation.messages == null ? null : synchronizedList(conversation.messages);
        } else {
            // If the incoming page shares no message with ours, it is treated as a separate run of
            // history and replaces the list instead of being merged.
            boolean detached = true;
            for (Message message : conversation.messages) {
                if (this.messages.contains(message)) {
                    detached = false;
                    break;
                }
            }

            if (detached) {
                this.messages = synchronizedList(conversation.messages);
                // The read state comes with the replacing page too.
                this.appMakerLastRead = conversation.appMakerLastRead;
                this.unreadCount = conversation.unreadCount;
                return;
            }
            // Iterating a synchronized list needs its lock held by hand. The lock taken here is
            // the incoming list object, which is known to be non-null at this point.
            synchronized (conversation.getMessages()) {
                for (Message message : conversation.getMessages()) {
                    // indexOf matches through Message.equals. A known message is updated in place
                    // through copyFrom, which keeps our status and created values. An unknown one
                    // is appended at the end, with no re-sorting.
                    int index = this.messages.indexOf(message);

                    if (index >= 0) {
                        this.messages.get(index).copyFrom(message);
                    } else {
                        this.messages.add(message);
                    }
                }
            }
        }
        // All three paths (replace, detached, merge) end with the incoming unread count and
        // last-read time. hasPrevious is never taken from the incoming conversation.
        this.appMakerLastRead = conversation.appMakerLastRead;
        this.unreadCount = conversation.unreadCount;
    }

    public void setAppMakerLastRead(Double appMakerLastRead) {
        this.appMakerLastRead = appMakerLastRead;
    }

    /**
     * Appends without checking for duplicates. A null argument throws from addAll.
     */
    public void addMessages(List<Message> messages) {
        if (this.messages == null) {
            this.messages = synchronizedList(new ArrayList<Message>());
        }
        this.messages.addAll(messages);
    }

    public void setHasPrevious(boolean hasPrevious) {
        this.hasPrevious = hasPrevious;
    }

    public List<Message> getMessages() {
        if (this.messages == null) {
            this.messages = synchronizedList(new ArrayList<Message>());
        }

        return this.messages;
    }

    /**
     * Returns the incoming messages that Message.equals finds nowhere in our list. When we have no
     * list yet, the argument itself is returned, not a copy; otherwise the result is a new list.
     */
    public List<Message> filterNewMessages(List<Message> messages) {
        List<Message> newMessages = new ArrayList<>();

        if (this.messages == null) {
            return messages;
        }

        for (Message message : messages) {
            if (!this.messages.contains(message)) {
                newMessages.add(message);
            }
        }

        return newMessages;
    }

    /**
     * Message.getStatus turns a null status into StatusUnread, so a message with no status never
     * counts as unsent. Reading the status here also stores that default on each such message.
     */
    public List<Message> getUnsentMessages() {
        List<Message> unsent = synchronizedList(new ArrayList<Message>());
        if (this.messages == null) {
            return unsent;
        }

        for (Message message : this.messages) {
            if (message.getStatus() == Message.MessageStatus.Unsent) {
                unsent.add(message);
            }
        }
        return unsent;
    }


    /**
     * A null argument is ignored and the current list is kept. updateFrom, by contrast, can set
     * the list to null.
     */
    public void setMessages(List<Message> messages) {
        if (messages != null) {
            this.messages = synchronizedList(messages);
        }
    }

    public int getUnreadCount() {
        return unreadCount;
    }


    public Double getAppMakerLastRead() {
        return appMakerLastRead;
    }
}
