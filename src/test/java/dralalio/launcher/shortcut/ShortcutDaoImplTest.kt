/*
 * Exercises ShortcutDaoImpl against the app's own Room database under Robolectric. Rows are built
 * with row() and stored through insert(), which finds each new database id again by the row's
 * timestamp. They are then read back through the DAO's key lookups, its ordered activity lists,
 * its pinned lists and its transactional change sets. Each test instance opens its own database
 * handle and closes it after the test.
 */
package dralalio.launcher.shortcut

import common.ChangeSet
import dralalio.launcher.savesystem.Database
import dralalio.launcher.savesystem.SaveDatabaseFactory
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The Shortcut table through ShortcutDaoImpl on the app's own Room database. */
@RunWith(RobolectricTestRunner::class)
class ShortcutDaoImplTest {
    /**
     * JUnit creates a new test instance for every test, so each test opens its own handle here,
     * and close() releases it afterwards.
     */
    private val db: Database = SaveDatabaseFactory.createDatabase(RuntimeEnvironment.getApplication())
    private val dao = db.shortcutDao()

    @After
    fun close() = db.close()

    /**
     * Uses database id 0 so the database assigns the id. Only the package, class, user, shortcut
     * id, flags, type and rank vary; the label and icon bytes are fixed so that reads can be
     * checked. The timestamp is the hash code of the shortcut id, and insert() uses it to find the
     * row again.
     */
    private fun row(id: String, type: Int = 0, flags: Int = 0, rank: Int = 0, cls: String? = "A", pkg: String? = "p", user: Long = 0) =
        ShortcutEntity(0, pkg, cls, user, id, "#Intent;end", "", "L$id", null, "l$id", flags, byteArrayOf(1, 2),
            0, id.hashCode().toLong(), type, 0, 0, 0, null, null, rank)

    /**
     * Returns the assigned ids in argument order, so destructuring such as val (a, b) picks them
     * by position. Rows in one call need distinct shortcut ids so that their timestamp lookups
     * stay apart.
     */
    private fun insert(vararg rows: ShortcutEntity) = rows.map { dao.insert(it); dao.getIdByTimeStamp(it.timeStamp)!! }

    @Test
    fun storesARowAndReadsItBackByIdKeyAndSnapshot() {
        val (id) = insert(row("s1", flags = 2, user = 7))
        val back = dao.getById(id)!!
        assertEquals("Ls1", back.label)
        assertArrayEquals(byteArrayOf(1, 2), back.originalIcon)
        // The key lookup takes the package, the shortcut id and the user together.
        assertEquals(id, dao.getIdByShortcutId("p", "s1", 7))
        val snap = dao.getSnapshotsForPackage("p", 7).single()
        assertEquals(listOf("s1", "p", 7L, 2), listOf(snap.shortcutId, snap.packageName, snap.getSerialNumber(), snap.flags))
        // The package and shortcut id match, but the user is 8 instead of the stored 7, so nothing
        // is found: the user is part of the key.
        assertNull(dao.getByShortcutId("p", "s1", 8))
    }

    @Test
    fun activityListsPutFlag16FirstThenHigherRank() {
        // Worked order for package p and activity A. The type-1 rows that match class A or have no
        // class are low, high, first and anyClass. other (class B) is left out, and deep is type
        // 0.
        insert(row("low", type = 1, rank = 1), row("high", type = 1, rank = 5), row("first", type = 1, flags = 16),
            row("anyClass", type = 1, rank = 3, cls = null), row("deep", rank = 9), row("other", type = 1, cls = "B"))
        // first leads because of flag 16, even though its rank is 0. The rest follow by rank,
        // descending: high 5, anyClass 3, low 1.
        assertEquals(listOf("first", "high", "anyClass", "low"), dao.getTypeOneForActivity("p", "A", 0).map { it.shortcutId })
        // Without the type filter the list also takes deep (type 0, rank 9), which sorts right
        // after the flag-16 row.
        assertEquals(listOf("first", "deep", "high", "anyClass", "low"), dao.getForActivity("p", "A", 0).map { it.shortcutId })
    }

    @Test
    fun pinnedListsHoldOnlyFlag2RowsOfTheAskedUser() {
        // a and c carry bit 2 (flags 2 and 3) and b has none; c belongs to user 5 and the others
        // to user 0.
        insert(row("a", flags = 2), row("b"), row("c", flags = 3, user = 5))
        // getPinned spans users, so both a and c come back.
        assertEquals(listOf("a", "c"), dao.getPinned().map { it.shortcutId })
        assertEquals(listOf("c"), dao.getPinnedForUser(5).map { it.shortcutId })
        // b is the only type-0 row without bit 2.
        assertEquals(listOf("b"), dao.getTypeZeroUnpinned().map { it.shortcutId })
    }

    @Test
    fun applyChangesIsOneTransaction() {
        val (a, b) = insert(row("a"), row("b"))
        // A removed entry deletes its row and a plain entry inserts one, so a goes and c arrives.
        dao.applyChanges(listOf(ChangeSet.Entry(dao.getById(a)!!, removed = true), ChangeSet.Entry(row("c"))))
        assertEquals(listOf("b", "c"), dao.getAll().map { it.shortcutId })
        // A failing entry (package_name is NOT NULL) undoes the deletion before it.
        assertThrows(Exception::class.java) {
            dao.applyChanges(listOf(ChangeSet.Entry(dao.getById(b)!!, removed = true), ChangeSet.Entry(row("d", pkg = null))))
        }
        assertEquals(listOf("b", "c"), dao.getAll().map { it.shortcutId })
        // getShortcutIds(0) yields the ids of both remaining rows, which were all created with
        // user 0, so removeAll leaves the table empty.
        dao.removeAll(dao.getShortcutIds(0))
        assertEquals(emptyList<ShortcutEntity>(), dao.getAll())
    }
}
