/*
 * Brings the stored shortcuts of each given package and user in line with what the repository
 * currently reports, then refreshes the shortcut manager. doInBackground walks the packages on the
 * IO dispatcher, reads the saved snapshots from the DAO and a mutable copy of the current ones,
 * and passes both to reconcileShortcuts. That method sends each case to updateExistingShortcut,
 * removeShortcut or createShortcut, which change the database and, for removable snapshots, the
 * shortcut manager. An instance runs once, and with start left true it launches itself on the
 * launcher's scope when built.
 */
package dralalio.launcher.shortcut

import android.os.UserHandle

import app.widget.ErrorLog
import app.widget.IconInfo
import app.widget.PackageUser
import app.widget.ShortcutManager
import app.widget.ShortcutRepository

import dralalio.launcher.core.LauncherApp

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class UpdateShortcutTask(
    private val launcher: LauncherApp,
    private val repository: ShortcutRepository,
    private val packages: List<PackageUser>,
    private val force: Boolean,
    start: Boolean = true,
) {
    /**
     * Set by doInBackground and never cleared, so a second run on the same instance fails its
     * check.
     */
    private var isRunning = false
    private val shortcutDao = launcher.database.shortcutDao()
    private val shortcutManager = ShortcutManager(launcher)
    private val shortcutFactory = ShortcutEntityFactory(launcher)

    init {
        // With start false nothing runs until the caller invokes doInBackground itself.
        if (start) {
            launcher.launch {
                doInBackground()
            }
        }
    }

    private fun updateExistingShortcut(oldSnapshot: ShortcutSnapshot, newSnapshot: ShortcutSnapshot) {
        try {
            // A missing stored row throws here, so the catch logs it and neither the database nor
            // the manager changes.
            val oldShortcutEntity =
                shortcutDao.find(oldSnapshot.type, oldSnapshot.shortcutId, oldSnapshot.packageName, oldSnapshot.getSerialNumber())
                    ?: throw RuntimeException("oldShortcutEntity is null")

            val newShortcutEntity = shortcutFactory.create(newSnapshot, false, null)
            shortcutFactory.updateEntity(oldShortcutEntity, newShortcutEntity)

            // The new entity is written back, after updateEntity has been given both.
            shortcutDao.update(newShortcutEntity)


            // The manager follows the removable change: removable before and after updates the
            // live item, newly removable adds it, no longer removable removes it, and neither does
            // nothing.
            if (newSnapshot.removable) {
                if (oldSnapshot.removable) {
                    val shortcutInfo = launcher.shortcutInfoSource
                        .getShortcut(newShortcutEntity.id, false)
                    if (shortcutInfo != null) {
                        // True only when the label changed.
                        val load =
                            newShortcutEntity.label != oldShortcutEntity.label
                        shortcutManager.update(
                            ShortcutManager.Update(
                                shortcutInfo, newShortcutEntity
                            ), load
                        )
                    }
                } else {
                    shortcutManager.add(
                        ShortcutInfo2(
                            launcher, newShortcutEntity
                        )
                    )
                }
            } else if (oldSnapshot.removable) {
                shortcutManager.remove(IconInfo(newShortcutEntity.id, 2))
            }
        } catch (e: Exception) {
            ErrorLog.log(e)
        }
    }

    // Saved shortcuts without a current match are removed, current ones without a saved match are created.
    private fun reconcileShortcuts(
        savedShortcuts: List<ShortcutSnapshot>,
        currentShortcuts: MutableList<ShortcutSnapshot>
    ) {

        // Example: saved a,b with current b,c removes a, checks b for an update and drops it from
        // current, then creates c.
        for (savedSnapshot in savedShortcuts) {
            var index = -1
            val iterator = currentShortcuts.iterator()

            var i = 0
            while (iterator.hasNext()) {
                val currentSnapshot = iterator.next()
                if (savedSnapshot.shortcutId == currentSnapshot.shortcutId) {
                    // force updates every matched pair even when flags and removable are
                    // unchanged.
                    if (savedSnapshot.flags != currentSnapshot.flags || savedSnapshot.removable != currentSnapshot.removable || force) {
                        updateExistingShortcut(savedSnapshot, currentSnapshot)
                    }
                    // If several current entries share the id, each gets the update check, but
                    // only the last index is kept and removed; the others are created below.
                    index = i
                }

                ++i
            }

            if (index >= 0) {
                currentShortcuts.removeAt(index)
            } else {
                removeShortcut(savedSnapshot)
            }
        }

        val remaining = currentShortcuts.iterator()
        while (remaining.hasNext()) {
            val currentSnapshot = remaining.next()
            createShortcut(currentSnapshot)
        }

    }

    private fun createShortcut(snapshot: ShortcutSnapshot) {
        try {
            val savedShortcut = shortcutFactory.create(snapshot, false)

            shortcutDao.insert(savedShortcut)

            if (snapshot.removable) {
                // The id is read back after the insert, keyed by the entity's user, so the manager
                // item carries the stored id.
                val id = shortcutDao.findId(
                    savedShortcut.type,
                    savedShortcut.shortcutId,
                    savedShortcut.packageName,
                    savedShortcut.user
                )
                    ?: throw IllegalStateException("id is null")

                savedShortcut.id = id
                shortcutManager.add(
                    ShortcutInfo2(
                        launcher,
                        savedShortcut
                    )
                )
            }
        } catch (e: Exception) {
            ErrorLog.log(e)
        }
    }

    private fun removeShortcut(snapshot: ShortcutSnapshot) {
        try {
            val id = shortcutDao.findId(snapshot.type, snapshot.shortcutId, snapshot.packageName, snapshot.getSerialNumber())
            // A snapshot without a stored row is skipped.
            if (id != null) {
                shortcutDao.deleteById(id)
                // Saved flags and item observers live on the hub.
                launcher.saveStore.setFlag(id, 2)

                if (snapshot.removable) {
                    val dbObserver = launcher.dbObserver
                    val code = IconInfo(id, 2).code
                    dbObserver.notifyChange(code, 1)
                    shortcutManager.remove(IconInfo(id, 2))
                }
            }
        } catch (e: Exception) {
            ErrorLog.log(e)
        }
    }

    suspend fun doInBackground() {
        // Throws IllegalStateException if this instance already ran.
        check(!isRunning)
        isRunning = true

        withContext(Dispatchers.IO) {
            val iterator = packages.iterator()

            while (iterator.hasNext()) {
                val packageUser = iterator.next()
                val userId = packageUser.userId
                val userHandle: UserHandle? = launcher.dbAccess.getUserHandle(userId)

                // A failed read skips the whole package, so none of its shortcuts are removed or
                // created.
                val dbShortcutList = try {
                    shortcutDao.findAll(packageUser.packageName, userId)
                } catch (e: Exception) {
                    ErrorLog.log(e)
                    continue
                }

                // Without a user handle the current list is empty, so every saved shortcut of the
                // package is removed.
                val shortcutList = if (userHandle != null) {
                    // Copied because reconcileShortcuts removes matched entries from it.
                    ArrayList(repository.getShortcuts(packageUser.packageName, userHandle))
                } else {
                    ArrayList(0)
                }
                reconcileShortcuts(dbShortcutList, shortcutList)
            }
        }
        // Runs once the IO block has finished, back on the caller's context.
        shortcutManager.refresh()
    }
}
