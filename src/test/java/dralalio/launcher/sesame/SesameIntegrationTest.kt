package dralalio.launcher.sesame

import android.content.ComponentName
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Process
import android.view.View
import app.widget.UserHandle2
import common.LetterDrawable
import common.PromptType
import de.Maxr1998.modernpreferences.preferences.ctvVd7wkxSk
import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.widget.freshHub
import dralalio.launcher.widget.startHome
import dralalio.launcher.widget.tapDialogButton
import ninja.sesame.lib.bridge.v1.SesameShortcut
import ninja.sesame.lib.bridge.v1.ShortcutAction
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The Sesame link as it stands without the Sesame app or pro: gated, prompts, settings dialog, items, icons. */
@RunWith(RobolectricTestRunner::class)
class SesameIntegrationTest {
    private lateinit var hub: LauncherContext
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        hub = freshHub()
    }

    private fun installSesame() = shadowOf(app.packageManager).installPackage(PackageInfo().apply {
        packageName = "ninja.sesame.app.edge"
        applicationInfo = ApplicationInfo().apply { packageName = "ninja.sesame.app.edge"; enabled = true }
    })

    private fun shortcut(id: String, vararg actions: ShortcutAction) =
            SesameShortcut(id, "com.example.mail", "appComponent", null, null, "Inbox", actions.toList())

    @Test
    fun withoutTheSesameAppEveryQueryIsEmpty() {
        val sesame = hub.sesame
        sesame.refreshEnabled()
        assertFalse(sesame.isAvailable)
        assertNull(sesame.quickSearch("mail"))
        assertTrue(sesame.getRecentAppIds().isEmpty())
        assertTrue(sesame.getRecentAppItems().isEmpty())
        assertTrue(sesame.getComponentShortcuts(ComponentName("com.example.mail", "Main")).isEmpty())
        assertNull(sesame.getAppConfigIntent(UserHandle2("com.example.mail", Process.myUserHandle())))
        sesame.launchIntent(Intent(Intent.ACTION_VIEW))
        assertNull(shadowOf(app).nextStartedActivity)
        assertFalse(sesame.shouldShow(PromptType.SESAME_PRO_PROMOTION))
        assertFalse(sesame.shouldShow(PromptType.SESAME_PERMISSION_PROMPT))
    }

    @Test
    fun installingSesameWithoutProBringsThePromotionUntilDeclined() {
        val sesame = hub.sesame
        installSesame()
        app.sendBroadcast(Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:ninja.sesame.app.edge")))
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertFalse(sesame.isAvailable)
        val prompt = hub.promptManager.prompts.single()
        assertEquals(R.string.sesame_pro_promotion_title, prompt.titleRes)

        val home = startHome()
        prompt.performClick(null)
        assertEquals("Keep disabled", tapDialogButton(home, R.id.confirm_negative_button))
        assertTrue(hub.promptManager.prompts.isEmpty())
    }

    @Test
    fun settingsDialogWithoutProExplainsAndItsProButtonOpensTheProScreen() {
        installSesame()
        val home = startHome()
        assertFalse(hub.sesame.setIntegrationEnabled(true, ctvVd7wkxSk("sesame")))
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val explanation = app.getString(R.string.sesame_integration_explanation)
        assertTrue(home.findViewById<android.widget.TextView>(R.id.confirm_message).text.startsWith(explanation))
        assertEquals("Keep disabled", home.findViewById<android.widget.TextView>(R.id.confirm_negative_button).text.toString())
        val pro = tapDialogButton(home, R.id.confirm_content_button)
        assertTrue(pro.startsWith(app.getString(R.string.purchase_pro_unlock_feature)))
        assertEquals(dralalio.launcher.purchase.ui.PurchaseProActivity::class.java.name,
            shadowOf(app).nextStartedActivity.component?.className)
    }

    @Test
    fun settingsSwitchWithoutSesameOffersTheHelpPage() {
        val home = startHome()
        val ui = ctvVd7wkxSk("sesame")
        assertTrue(hub.sesame.setIntegrationEnabled(false, ui))
        assertFalse(hub.sesame.setIntegrationEnabled(true, ui))
        val explanation = app.getString(R.string.sesame_integration_explanation)
        assertEquals(explanation, home.findViewById<android.widget.TextView>(R.id.confirm_content_button).text.toString())
        tapDialogButton(home, R.id.confirm_positive_button)
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(Uri.parse("https://help.example/article/20-sesame-integration"), opened.data)
    }

    @Test
    fun actionItemsStartTheirIntentAndOpenIsNoAction() {
        val sms = ShortcutAction("sms", "Text", Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:123")))
        val item = SesameActionItem(hub, shortcut("s1", sms), sms)
        item.onClick(hub, View(app), item, null)
        assertEquals(Uri.parse("smsto:123"), shadowOf(app).nextStartedActivity.data)
        val open = ShortcutAction("open", null, Intent())
        assertThrows(IllegalArgumentException::class.java) { SesameActionItem(hub, shortcut("s1", open), open) }
    }

    @Test
    fun shortcutItemsAreBuiltOffTheMainThreadAndKeepTheirIdWhileCached() {
        val mail = shortcut("s1")
        assertThrows(Throwable::class.java) { hub.sesame.toItem(mail) }
        var first: SesameShortcutItem? = null
        var second: SesameShortcutItem? = null
        Thread { first = hub.sesame.toItem(mail); second = hub.sesame.toItem(shortcut("s1")) }.apply { start(); join() }
        assertSame(first, second)
        assertNull(hub.sesame.toItem(SesameShortcut(null, null, null, null, null, "x", emptyList())))
    }

    @Test
    fun iconsFallBackToALetterThenALink() {
        assertTrue(ShortcutIconFactory.createShortcutIcon(hub, null, "Inbox", null) is LetterDrawable)
        assertFalse(ShortcutIconFactory.createShortcutIcon(hub, null, "", null) is LetterDrawable)
        val own = Uri.parse("android.resource://dralalio.launcher/drawable/ic_link_24dp")
        assertFalse(ShortcutIconFactory.createShortcutIcon(hub, own, "Inbox", null) is LetterDrawable)
        assertThrows(Exception::class.java) { ShortcutIconFactory.createActionIcon(hub, "open", null) }
    }
}
