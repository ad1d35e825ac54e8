package dralalio.launcher.savesystem;

import dralalio.launcher.icon.IconStore;
import dralalio.launcher.purchase.PurchaseDao;
import dralalio.launcher.shortcut.ShortcutDao;
import dralalio.launcher.widget.WidgetDao;

/**
 * The launcher's Room database, version 48. Its tables are the ones SaveDatabaseFactory's
 * migrations build; Database_Impl creates the same schema for a new file.
 *
 * Each DAO is reachable as xDao() and as getXDao() (Kotlin: database.xDao).
 */
public abstract class Database extends androidx.room.RoomDatabase {

    public abstract ShortcutDao shortcutDao();

    public abstract IconStore customIconDao();

    public abstract PurchaseDao purchaseDao();

    public abstract WidgetDao widgetDao();

    /** The App table. */
    public abstract AppDao appDao();

    /** The Feed table. */
    public abstract TagDao tagDao();

    public ShortcutDao getShortcutDao() {
        return shortcutDao();
    }

    public IconStore getCustomIconDao() {
        return customIconDao();
    }

    public PurchaseDao getPurchaseDao() {
        return purchaseDao();
    }

    public WidgetDao getWidgetDao() {
        return widgetDao();
    }

    public AppDao getAppDao() {
        return appDao();
    }

    /** The App table under the name the snapshot and lock screen code give it. */
    public AppDao getDbAccess() {
        return appDao();
    }

    public TagDao getTagDao() {
        return tagDao();
    }
}
