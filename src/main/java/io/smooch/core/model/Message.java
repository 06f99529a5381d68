/*
 * Models one chat message as Gson reads and writes it: text, media, location, display settings,
 * actions and items, plus a send status and a creation time. Equality and hashing centre on the
 * id, with created as a shortcut. Conversation's contains and indexOf use this equality to match
 * messages. Ordering follows the received time. The two copy paths differ: the copy constructor
 * gives the copy its own metadata map, coordinates, display settings and lists, while copyFrom
 * overwrites selected fields by reference and leaves status and creation time alone.
 */
package io.smooch.core.model;

import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import io.smooch.core.annotation.Tracked;
import io.smooch.core.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Message implements Serializable, Comparable {

    /**
     * Copies every field. Metadata, coordinates and display settings are rebuilt as new objects,
     * and actions and items go into new lists. Adding to one message's lists therefore does not
     * affect the other, though the action and item objects themselves are shared. Null actions or
     * items in the source become empty lists.
     */
    public Message(Message srcMessage) {
        this.id = srcMessage.id;
        this.name = srcMessage.name;
        this.role = srcMessage.role;
        this.text = srcMessage.text;
        this.textFallback = srcMessage.textFallback;
        this.type = srcMessage.type;
        this.source = srcMessage.source;
        this.ruleId = srcMessage.ruleId;
        this.payload = srcMessage.payload;
        if (srcMessage.metadata != null) {
            this.metadata = new HashMap<>(srcMessage.metadata);
        }
        this.received = srcMessage.received;
        this.authorId = srcMessage.authorId;
        this.mediaUrl = srcMessage.mediaUrl;
        this.mediaType = srcMessage.mediaType;
        this.mediaSize = srcMessage.mediaSize;
        this.avatarUrl = srcMessage.avatarUrl;
        if (srcMessage.coordinates != null) {
            this.coordinates = new Coordinates(srcMessage.coordinates.getLat(), srcMessage.coordinates.getLongitude());
        }
        if (srcMessage.displaySettings != null) {
            this.displaySettings = new DisplaySettings(srcMessage.displaySettings.getValue());
        }
        this.actions = new ArrayList<>();
        if (srcMessage.actions != null) {
            this.actions.addAll(srcMessage.actions);
        }
        this.items = new ArrayList<>();

        if (srcMessage.items != null) {
            this.items.addAll(srcMessage.items);
        }
        this.status = srcMessage.status;
        this.created = srcMessage.created;
    }

    /**
     * getStatus reports StatusUnread for a message whose status was never set.
     * Conversation.getUnsentMessages collects only messages marked Unsent.
     */
    public enum MessageStatus {
        Unsent,
        SendingFailed,
        Sent,
        StatusUnread,
        StatusNotificationShown,
        StatusRead
    }

    public Message() {
    }

    public String getId() {
        return id;
    }

    @SerializedName("_id")
    private String id;

    @SerializedName("name")
    private String name;

    @SerializedName("role")
    private String role;

    @SerializedName("text")
    private String text;

    @SerializedName("textFallback")
    private String textFallback;

    @SerializedName("type")
    private String type;

    @SerializedName("source")
    private MessageSource source;

    @SerializedName("ruleId")
    private String ruleId;

    @SerializedName("payload")
    private String payload;

    @SerializedName("metadata")
    private Map<String, Object> metadata;

    @SerializedName("received")
    private Double received;

    @SerializedName("authorId")
    private String authorId;

    @SerializedName("mediaUrl")
    private String mediaUrl;

    @SerializedName("mediaType")
    private String mediaType;

    @SerializedName("mediaSize")
    private long mediaSize;

    @SerializedName("avatarUrl")
    private String avatarUrl;

    @SerializedName("coordinates")
    private Coordinates coordinates;

    @SerializedName("displaySettings")
    private DisplaySettings displaySettings;

    @SerializedName("actions")
    private List<MessageAction> actions;

    @SerializedName("items")
    private List<MessageItem> items;

    /**
     * Boxed so that an unset status can be told apart; getStatus replaces null with StatusUnread
     * on first read.
     */
    @SerializedName("status")
    @Tracked
    private MessageStatus status;

    @SerializedName("created")
    @Tracked
    private Double created;

    public void setMediaSize(long mediaSize) {
        this.mediaSize = mediaSize;
    }

    public void setCoordinates(Coordinates coordinates) {
        this.coordinates = coordinates;
    }

    public void setDisplaySettings(DisplaySettings displaySettings) {
        this.displaySettings = displaySettings;
    }

    public void setStatus(MessageStatus status) {
        this.status = status;
    }

    /**
     * Overwrites the content fields with the other message's values, copying nulls too, and shares
     * its metadata, coordinates and actions by reference. Status, created, items and display
     * settings are left as they were. A locally tracked send state therefore survives when
     * Conversation.updateFrom refreshes a message from a fetched page.
     */
    public void copyFrom(Message message) {
        this.id = message.id;
        this.name = message.name;
        this.role = message.role;
        this.text = message.text;
        this.textFallback = message.textFallback;
        this.type = message.type;
        this.ruleId = message.ruleId;
        this.payload = message.payload;
        this.metadata = message.metadata;
        this.received = message.received;
        this.authorId = message.authorId;
        this.mediaUrl = message.mediaUrl;
        this.mediaType = message.mediaType;
        this.mediaSize = message.mediaSize;
        this.avatarUrl = message.avatarUrl;
        this.coordinates = message.coordinates;
        this.actions = message.actions;
        this.source = message.source;
    }

    public void setCreated(Double created) {
        this.created = created;
    }

    /**
     * Orders by received time, with a missing time sorting first. A message with null received
     * compared against one with 5.0 gives -1, the reverse comparison gives 1, and two nulls give
     * 0.
     */
    public int compareByReceived(@NonNull Message message) {
        if (message.getReceived() == null && this.received == null) {
            return 0;
        }

        if (message.getReceived() == null) {
            return 1;
        }

        if (this.received == null) {
            return -1;
        }

        // Compared whole, fractions included, so 10.2 sorts before 10.9.
        return Double.compare(this.received, message.getReceived());
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMetadata(Map<String, Object> metadata) {
        this.metadata = metadata;
    }

    /**
     * Creates and stores an empty list on first use, so the result is never null and can be added
     * to directly.
     */
    public List<MessageAction> getActions() {
        if (this.actions == null) {
            this.actions = new ArrayList<>();
        }

        return actions;
    }

    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }

    /**
     * Creates an empty list on first use, the same way getActions does.
     */
    public List<MessageItem> getItems() {
        if (this.items == null) {
            this.items = new ArrayList<>();
        }

        return items;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public String getAuthorId() {
        return authorId;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getMediaType() {
        return mediaType;
    }

    public void setTextFallback(String textFallback) {
        this.textFallback = textFallback;
    }

    public long getMediaSize() {
        return mediaSize;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public String getName() {
        return name;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getTextFallback() {
        return textFallback;
    }

    public Double getReceived() {
        return received;
    }

    public String getPayload() {
        return payload;
    }

    public String getType() {
        return type;
    }

    /**
     * Writes StatusUnread into the field when no status is set, so even a read changes the
     * message.
     */
    public MessageStatus getStatus() {
        if (this.status == null) {
            this.status = MessageStatus.StatusUnread;
        }
        return status;
    }

    /**
     * Unlike the other collection getters, this one can return null.
     */
    public Map<String, Object> getMetadata() {
        return metadata;
    }

    public String getRole() {
        return role;
    }


    /**
     * A missing location yields a stored empty Coordinates with both values null, so a non-null
     * result does not mean the message has a location.
     */
    public Coordinates getCoordinates() {
        if (this.coordinates == null) {
            this.coordinates = new Coordinates();
        }

        return coordinates;
    }

    public Double getCreated() {
        return created;
    }


    /**
     * Stores a default DisplaySettings on first use, so the result is never null.
     */
    public DisplaySettings getDisplaySettings() {
        if (this.displaySettings == null) {
            this.displaySettings = new DisplaySettings();
        }

        return displaySettings;
    }

    public MessageSource getSource() {
        return source;
    }

    /**
     * The ids must first get past StringUtils.areDifferent. After that, equal non-null created
     * values settle equality at once; otherwise StringUtils.matches on the ids decides.
     * Conversation relies on this through contains and indexOf.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        Message message = (Message) o;
        if (StringUtils.areDifferent(id, message.id)) {
            return false;
        }

        if (created != null && message.created != null && created.equals(message.created)) {
            return true;
        }

        return StringUtils.matches(id, message.id);
    }

    @Override
    public int hashCode() {
        // Hashes the id alone, using 0 for a null id; created plays no part in the hash.
        return id != null ? id.hashCode() : 0;
    }

    /**
     * Comparable is raw here, so a non-Message argument fails with ClassCastException. Sorting a
     * message list orders it by received time through compareByReceived.
     */
    @Override
    public int compareTo(@NonNull Object o) {
        return compareByReceived((Message) o);
    }
}
