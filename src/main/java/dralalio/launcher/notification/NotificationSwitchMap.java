/*
 * Turns a MessageType into a small case number by indexing its ordinal: NOTIFICATION_NO_PERMISSION
 * gives 1, NOTIFICATION_ENABLE_DOTS 2, NOTIFICATION_LISTENER_BROKEN 3, and every other type 0.
 * Both arrays are filled once, in the static initializer.
 */
package dralalio.launcher.notification;

import message.MessageType;

public final class NotificationSwitchMap {
  public static final int[] $SwitchMap$message$MessageType = new int[MessageType.values().length];
  public static final int[] $SwitchMap$message$MessageType$;

  static {
    MessageType noPermission = MessageType.NOTIFICATION_NO_PERMISSION;
    $SwitchMap$message$MessageType[noPermission.ordinal()] = 1;
    MessageType enableDots = MessageType.NOTIFICATION_ENABLE_DOTS;
    $SwitchMap$message$MessageType[enableDots.ordinal()] = 2;
    MessageType listenerBroken = MessageType.NOTIFICATION_LISTENER_BROKEN;
    $SwitchMap$message$MessageType[listenerBroken.ordinal()] = 3;
    // The second array is sized after the first is filled and reuses the same three constants, so
    // both start with identical entries.
    $SwitchMap$message$MessageType$ = new int[MessageType.values().length];
    $SwitchMap$message$MessageType$[noPermission.ordinal()] = 1;
    $SwitchMap$message$MessageType$[enableDots.ordinal()] = 2;
    $SwitchMap$message$MessageType$[listenerBroken.ordinal()] = 3;
  }
}
