/*
 * Holds one app user's profile as Gson maps it to and from JSON: identity fields, name, email,
 * sign-up time, a free-form property map and two flags. There are two ways to update it. copyFrom
 * overwrites the profile wholesale. mergeFrom lays over it only the values the source actually
 * carries and rebuilds the property map. The getters for properties and modified fill in a default
 * on first read, so they never return null.
 */
package io.smooch.core.model;

import com.google.gson.annotations.SerializedName;

import io.smooch.core.annotation.Tracked;
import io.smooch.core.utils.StringUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class AppUser implements Serializable {

    @SerializedName("_id")
    private String id;

    @SerializedName("userId")
    private String userId;

    @SerializedName("givenName")
    private String givenName;

    @SerializedName("surname")
    private String surname;

    @SerializedName("email")
    private String email;

    @SerializedName("signedUpAt")
    private String signedUpAt;

    @SerializedName("properties")
    private Map<String, Object> properties;

    @SerializedName("conversationStarted")
    private boolean conversationStarted;

    @SerializedName("hasPaymentInfo")
    private boolean hasPaymentInfo;

    /**
     * Boxed, so an unset flag stays null until getModified reads it. copyFrom and mergeFrom both
     * leave this field untouched.
     */
    @SerializedName("modified")
    @Tracked
    private Boolean modified;

    public String getId() {
        return id;
    }

    /**
     * Overwrites every profile field except modified, copying nulls too. It shares the source's
     * properties map instead of copying it, so when that map is non-null, edits made through
     * either object's getProperties reach both.
     */
    public void copyFrom(AppUser appUser) {
        this.id = appUser.id;
        this.userId = appUser.userId;
        this.givenName = appUser.givenName;
        this.surname = appUser.surname;
        this.email = appUser.email;
        this.signedUpAt = appUser.signedUpAt;
        this.properties = appUser.properties;
        this.conversationStarted = appUser.conversationStarted;
        this.hasPaymentInfo = appUser.hasPaymentInfo;
    }

    public void setModified(Boolean modified) {
        this.modified = modified;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setConversationStarted(boolean conversationStarted) {
        this.conversationStarted = conversationStarted;
    }

    /**
     * A null id is passed to toSafeString as an empty string, so toSafeString is never handed
     * null.
     */
    public String getSafeId() {
        return StringUtils.toSafeString(id == null ? "" : id);
    }

    /**
     * Only fields the source actually sets overwrite this user's; a null in the source keeps the
     * current value. A partial update carrying just an email changes only the email. The id,
     * userId and both flags are never merged.
     */
    public void mergeFrom(AppUser src) {
        if (src.givenName != null && !StringUtils.isEqual(this.givenName, src.givenName)) {
            this.givenName = src.givenName;
        }

        if (src.surname != null && !StringUtils.isEqual(this.surname, src.surname)) {
            this.surname = src.surname;
        }

        if (src.email != null && !StringUtils.isEqual(this.email, src.email)) {
            this.email = src.email;
        }

        if (src.signedUpAt != null && !StringUtils.isEqual(this.signedUpAt, src.signedUpAt)) {
            this.signedUpAt = src.signedUpAt;
        }

        mergeProperties(src.properties);
    }

    /**
     * Rebuilds properties as a fresh map, current entries first and source entries second. Null
     * values from either side are dropped, and the source wins on shared keys. For example,
     * current {a=1, b=null} merged with {a=2, c=3} gives {a=2, c=3}. Any map returned earlier by
     * getProperties is no longer the stored one after this runs.
     */
    private void mergeProperties(Map<String, Object> src) {
        Map<String, Object> newProperties = new HashMap<>();
        if (this.properties != null) {
            for (Map.Entry<String, Object> entry : this.properties.entrySet()) {
                String key = entry.getKey();
                Object value = entry.getValue();
                if (value != null) {
                    newProperties.put(key, value);
                }
            }
        }
        if (src != null) {
            for (Map.Entry<String, Object> entry : src.entrySet()) {
                String key = entry.getKey();
                Object value = entry.getValue();
                if (value != null) {
                    newProperties.put(key, value);
                }
            }
        }
        this.properties = newProperties;
    }

    public void setGivenName(String givenName) {
        this.givenName = givenName;
    }

    public void setHasPaymentInfo(boolean hasPaymentInfo) {
        this.hasPaymentInfo = hasPaymentInfo;
    }

    public String getGivenName() {
        return givenName;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public String getSurname() {
        return surname;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    public void setSignedUpAt(String signedUpAt) {
        this.signedUpAt = signedUpAt;
    }

    public String getSignedUpAt() {
        return signedUpAt;
    }


    public void setUserId(String userId) {
        this.userId = userId;
    }

    public boolean isConversationStarted() {
        return conversationStarted;
    }

    /**
     * Returns the live map, creating and storing an empty one on first use, so callers can add
     * properties to it directly.
     */
    public Map<String, Object> getProperties() {
        if (properties == null) {
            properties = new HashMap<>();
        }

        return properties;
    }

    /**
     * Resolves an unset flag to false and stores that default in the field, so the field is no
     * longer null after the first read.
     */
    public Boolean getModified() {
        if (this.modified == null) {
            this.modified = false;
        }

        return modified;
    }


    public String getUserId() {
        return userId;
    }

    public boolean hasPaymentInfo() {
        return hasPaymentInfo;
    }
}
