package dralalio.launcher.savesystem;

import dralalio.launcher.icon.IconStore;
import dralalio.launcher.shortcut.ShortcutDao;

/**
 * The launcher's Room database, version 48. Its tables are the ones SaveDatabaseFactory's
 * migrations build; Database_Impl creates the same schema for a new file.
 *
 * Each DAO is reachable as xDao() and as getXDao() (Kotlin: database.xDao).
 */
public abstract class Database extends common.RoomDatabase {

    public abstract ShortcutDao shortcutDao();

    public abstract IconStore customIconDao();

    public ShortcutDao getShortcutDao() {
        return shortcutDao();
    }

    public IconStore getCustomIconDao() {
        return customIconDao();
    }

    private dralalio.launcher.purchase.PurchaseDao purchaseDao;

    public synchronized dralalio.launcher.purchase.PurchaseDao purchaseDao() {
        if (purchaseDao == null) {
            purchaseDao = new dralalio.launcher.purchase.PurchaseDao(this);
        }
        return purchaseDao;
    }

    public dralalio.launcher.purchase.PurchaseDao getPurchaseDao() {
        return purchaseDao();
    }
}
