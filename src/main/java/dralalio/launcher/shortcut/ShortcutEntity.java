/*
 * Holds one Shortcut table row as mutable fields, each with a getter and setter, plus derived
 * accessors that turn null into empty values. ShortcutEntityFactory builds rows through the
 * constructor and then sets the icon, and ShortcutDao reads and writes them. The constructor takes
 * every column except icon and iconColor, so those start as null and 0 until set; while icon is
 * unset, getIconBytes falls back to originalIcon.
 */
package dralalio.launcher.shortcut;

import android.content.ComponentName;

/**
 * One row of the Shortcut table. Types: 0 system shortcut, 1 intent shortcut, 2 launch intent,
 * 3 folder. Flag bits: 2 pinned, 8 not removable, 0x10 sorts first, 0x40 draggable.
 */
public class ShortcutEntity {
    /**
     * The icon currently shown; ShortcutEntityFactory.loadIcon and ShortcutIconFactory.applyIcon
     * may replace it, for example with a resource icon.
     */
    private byte[] icon;
    private int iconColor;
    /**
     * Zero for a row not stored yet; the factory passes 0 unless it reuses an existing row's id.
     */
    private int id;
    private String packageName;
    private String className;
    /**
     * A user serial number rather than a UserHandle; ShortcutDao.getPinnedForUser filters on it.
     */
    private long user;
    /**
     * For a system row, the app's shortcut id; a row built from a legacy intent stores the intent
     * URI here too.
     */
    private String shortcutId;
    /**
     * Built by the factory from Intent.toUri(0) strings; only system rows can hold several.
     */
    private String launchIntents;
    /**
     * Comma-separated category names for system rows; a Sesame row stores its action's single
     * category.
     */
    private String categories;
    private String label;
    private String originalLabel;
    /**
     * The label lowercased with Locale.ROOT and trimmed, so " Maps " becomes "maps".
     */
    private String normalizedLabel;
    private int flags;
    private byte[] originalIcon;
    private int originalIconColor;
    /**
     * Creation time in milliseconds for intent and Sesame rows, and the snapshot's time stamp for
     * system rows; updateEntity carries it over to a replacing row.
     */
    private long timeStamp;
    private int type;
    private int fallbackAppId;
    private int appId;
    /**
     * Written directly through ShortcutDao.updateUsage and carried over by updateEntity when a row
     * is replaced.
     */
    private int usage;
    /**
     * In "package:name" form, which ShortcutEntityFactory.loadIcon splits at the first colon.
     */
    private String iconRes;
    private String longLabel;
    /**
     * The system shortcut's rank, or the declaration order from ManifestShortcutLoader; getSortKey
     * returns it unchanged.
     */
    private int rank;

    /**
     * Callers pass the columns by position, and many neighbouring parameters share a type, so a
     * swapped argument would still compile.
     */
    public ShortcutEntity(int id, String packageName, String className, long user, String shortcutId, String launchIntents, String categories, String label, String originalLabel, String normalizedLabel, int flags, byte[] originalIcon, int originalIconColor, long timeStamp, int type, int fallbackAppId, int appId, int usage, String iconRes, String longLabel, int rank) {
        this.id = id;
        this.packageName = packageName;
        this.className = className;
        this.user = user;
        this.shortcutId = shortcutId;
        this.launchIntents = launchIntents;
        this.categories = categories;
        this.label = label;
        this.originalLabel = originalLabel;
        this.normalizedLabel = normalizedLabel;
        this.flags = flags;
        this.originalIcon = originalIcon;
        this.originalIconColor = originalIconColor;
        this.timeStamp = timeStamp;
        this.type = type;
        this.fallbackAppId = fallbackAppId;
        this.appId = appId;
        this.usage = usage;
        this.iconRes = iconRes;
        this.longLabel = longLabel;
        this.rank = rank;
    }

    public byte[] getIcon() {
        return icon;
    }

    public void setIcon(byte[] icon) {
        this.icon = icon;
    }

    public int getIconColor() {
        return iconColor;
    }

    public void setIconColor(int iconColor) {
        this.iconColor = iconColor;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public long getUser() {
        return user;
    }

    public void setUser(long user) {
        this.user = user;
    }

    public String getShortcutId() {
        return shortcutId;
    }

    public void setShortcutId(String shortcutId) {
        this.shortcutId = shortcutId;
    }

    public String getLaunchIntents() {
        return launchIntents;
    }

    public void setLaunchIntents(String launchIntents) {
        this.launchIntents = launchIntents;
    }

    public String getCategories() {
        return categories;
    }

    public void setCategories(String categories) {
        this.categories = categories;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getOriginalLabel() {
        return originalLabel;
    }

    public void setOriginalLabel(String originalLabel) {
        this.originalLabel = originalLabel;
    }

    public String getNormalizedLabel() {
        return normalizedLabel;
    }

    public void setNormalizedLabel(String normalizedLabel) {
        this.normalizedLabel = normalizedLabel;
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public byte[] getOriginalIcon() {
        return originalIcon;
    }

    public void setOriginalIcon(byte[] originalIcon) {
        this.originalIcon = originalIcon;
    }

    public int getOriginalIconColor() {
        return originalIconColor;
    }

    public void setOriginalIconColor(int originalIconColor) {
        this.originalIconColor = originalIconColor;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getFallbackAppId() {
        return fallbackAppId;
    }

    public void setFallbackAppId(int fallbackAppId) {
        this.fallbackAppId = fallbackAppId;
    }

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public int getUsage() {
        return usage;
    }

    public void setUsage(int usage) {
        this.usage = usage;
    }

    public String getIconRes() {
        return iconRes;
    }

    public void setIconRes(String iconRes) {
        this.iconRes = iconRes;
    }

    public String getLongLabel() {
        return longLabel;
    }

    public void setLongLabel(String longLabel) {
        this.longLabel = longLabel;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public ComponentName getComponentKey() {
        // An empty class name keeps ComponentName from receiving null for rows without an
        // activity, such as a Sesame row with no target component.
        return new ComponentName(packageName, className != null ? className : "");
    }

    public String getTitle() {
        // getTitle and getSubtitle return "" instead of null, so callers can show or compare them
        // directly.
        return label != null ? label : "";
    }

    public String getSubtitle() {
        return longLabel != null ? longLabel : "";
    }

    /** Rows sort by rank. */
    public int getSortKey() {
        return rank;
    }

    /** Intent URIs, one per line. */
    public String getIntentsString() {
        return launchIntents != null ? launchIntents : "";
    }

    /** The current icon, else the original one. */
    public byte[] getIconBytes() {
        // Before loadIcon or applyIcon runs, icon is null and the original bytes are returned.
        return icon != null ? icon : originalIcon;
    }

    /** The creation time stamp, which identifies a row before its id is known. */
    public long getShortcutKey() {
        // The same value as getTimeStamp; updateEntity copies it to a replacing row, so the key
        // stays the same across updates.
        return timeStamp;
    }
}
