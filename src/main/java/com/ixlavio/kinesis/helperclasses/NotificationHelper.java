/*
 * The single shared instance carries the chosen notification type and the opened NotificationEntry
 * between screens. Nothing is persisted, so both go back to type 1 and an empty entry when the
 * process starts.
 */
package com.ixlavio.kinesis.helperclasses;

import com.ixlavio.kinesis.database.entities.NotificationEntry;

/**
 * Process-wide holder of the notification type chosen in the menu and the notification opened on
 * the map.
 */
public class NotificationHelper {

    public static final NotificationHelper instance = new NotificationHelper();

    public static NotificationHelper getInstance() {
        return instance;
    }

    private int selectedNotificationType = 1;
    /**
     * This starts non-null, so getCurrentNotification can be read before anything is opened. The
     * setter stores whatever it is given.
     */
    private NotificationEntry currentNotification = new NotificationEntry();

    public int getSelectedNotificationType() {
        return selectedNotificationType;
    }

    public void setSelectedNotificationType(int selectedNotificationType) {
        this.selectedNotificationType = selectedNotificationType;
    }

    public NotificationEntry getCurrentNotification() {
        return currentNotification;
    }

    public void setCurrentNotification(NotificationEntry currentNotification) {
        this.currentNotification = currentNotification;
    }
}
