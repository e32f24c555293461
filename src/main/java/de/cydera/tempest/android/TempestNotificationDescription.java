/*
 * Describes what to output for one alert: a system tray notification, a sound, or both. The flags
 * isNotification, isCustomSound and isSystemSound tell a consumer which parts to emit.
 * TimedLocationTracker, for example, checks each flag and sends one user notification per flag
 * that is set. One constructor builds a sound-only description and the other a tray notification.
 * addSoundNotification attaches a sound to an existing description, and resetSound removes it
 * again.
 */
package de.cydera.tempest.android;

import android.media.AudioManager;

public class TempestNotificationDescription {
    // type of  notification in system tray
    boolean isNotification = false;
    /**
     * The sound flags are only set to true by the constructors and addSoundNotification, and only
     * resetSound clears them; a caller switching between custom and system sound should call
     * resetSound first so that only one flag stays set.
     */
    boolean isCustomSound = false;
    boolean isSystemSound = false;
    /**
     * Holds either a raw sound resource (custom sound) or a ringer mode constant (system sound);
     * which one is meant follows from the sound flags, not from the value.
     */
    int resourceId;

    String title;
    String text;
    String subText;
    String info;
    /**
     * The notification constructor replaces null with true, so autoCancel is never null
     * afterwards; the sound-only constructor leaves it null.
     */
    Boolean autoCancel;
    int smallIcon;
    int largeIcon;
    String keyParamTarget;
    String valueParamTarget;
    Class<?> targetClass;
    int notificationId;


    // add a sound
    public TempestNotificationDescription(int resourceId, boolean isCustomSound) {

        // customized sound ?: system sound
        if (isCustomSound) {
            this.isCustomSound = true;
            this.resourceId = resourceId;
        }
        else {
            // System sounds accept only the three AudioManager ringer mode constants; any other
            // value, such as a raw resource id passed by mistake, is stored as RINGER_MODE_SILENT.
            this.isSystemSound = true;
            // id of one of the system sounds
            if (resourceId == AudioManager.RINGER_MODE_VIBRATE || resourceId == AudioManager.RINGER_MODE_SILENT ||  resourceId == AudioManager.RINGER_MODE_NORMAL)
                this.resourceId = resourceId;
            else
                this.resourceId = AudioManager.RINGER_MODE_SILENT;
        }
    }


    // add a notification in system tray
    public TempestNotificationDescription(String title, String text, String subText, String info,
                                          Boolean autoCancel, int smallIcon, int largeIcon,
                                          String keyParamTarget, String valueParamTarget, Class<?> targetClass,
                                          int notificationId) {

        // title, text, a positive smallIcon, targetClass and a positive notificationId are
        // required; subText, info, largeIcon and the key/value pair may be absent. Failure is an
        // unchecked RuntimeException.
        if (title == null || text == null || smallIcon <= 0 || targetClass == null || notificationId <= 0) {
            throw new RuntimeException("Error: Insufficient configuration.");
        }
        this.title = title;
        this.text = text;
        this.subText = subText;
        this.info = info;
        if (autoCancel != null)
            this.autoCancel = autoCancel;
        else
            this.autoCancel = true;
        this.smallIcon = smallIcon;
        this.largeIcon = largeIcon;
        this.keyParamTarget = keyParamTarget;
        this.valueParamTarget = valueParamTarget;
        this.targetClass = targetClass;
        this.notificationId = notificationId;
        // Sound flags stay false here, so a notification built this way plays no sound until
        // addSoundNotification is called.
        this.isNotification = true;

    }


    /**
     * Uses the same rules as the sound constructor, but on an existing object; it does not clear a
     * flag set by an earlier call.
     */
    public void addSoundNotification(int resourceId, boolean isCustomSound) {

        // customized sound ?: system sound
        if (isCustomSound) {
            this.isCustomSound = true;
            this.resourceId = resourceId;
        }
        else {
            this.isSystemSound = true;
            // id of one of the system sounds
            if (resourceId == AudioManager.RINGER_MODE_VIBRATE || resourceId == AudioManager.RINGER_MODE_SILENT ||  resourceId == AudioManager.RINGER_MODE_NORMAL)
                this.resourceId = resourceId;
            else
                this.resourceId = AudioManager.RINGER_MODE_SILENT;
        }

    }


    /**
     * Clears only the sound flags: resourceId and the notification part stay as they are.
     */
    public void resetSound() {
        isCustomSound = false;
        isSystemSound = false;
    }
    public boolean isNotification() {
        return isNotification;
    }

    public int getResourceId() {
        return resourceId;
    }

    public boolean isCustomSound() {
        return isCustomSound;
    }

    public boolean isSystemSound() {
        return isSystemSound;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getSubText() {
        return subText;
    }

    public String getInfo() {
        return info;
    }

    /**
     * Null for a description created by the sound-only constructor.
     */
    public Boolean getAutoCancel() {
        return autoCancel;
    }

    public int getSmallIcon() {
        return smallIcon;
    }

    public int getLargeIcon() {
        return largeIcon;
    }

    public String getKeyParamTarget() {
        return keyParamTarget;
    }

    public String getValueParamTarget() {
        return valueParamTarget;
    }

    public Class<?> getTargetClass() {
        return targetClass;
    }

    public int getNotificationId() {
        return notificationId;
    }
}
