package io.smooch.core;

import io.smooch.core.model.AppUser;

import java.util.Map;

/**
 * The app user of this session; Smooch.init sets up a new one.
 */
public class User {

    private static User currentUser;

    private final AppUser appUser = new AppUser();

    public static synchronized User getCurrentUser() {
        if (currentUser == null) {
            currentUser = new User();
        }
        return currentUser;
    }

    static synchronized void setCurrentUser(User user) {
        currentUser = user;
    }

    AppUser getAppUser() {
        return appUser;
    }

    /**
     * Merges the properties as AppUser.mergeFrom does (null values are dropped) and marks the user
     * modified.
     */
    public void addProperties(Map<String, Object> properties) {
        AppUser update = new AppUser();
        update.getProperties().putAll(properties);
        appUser.mergeFrom(update);
        appUser.setModified(true);
    }
}
