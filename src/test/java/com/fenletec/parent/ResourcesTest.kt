package com.fenletec.parent

import android.app.Application
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupMenu
import androidx.viewbinding.ViewBinding
import com.fenletec.parent.databinding.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The compiled resources match the given R ids, and every layout binds under the app theme. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ResourcesTest {
    private val ctx = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_MomsParent)

    @Test
    fun everyLayoutInflatesThroughItsBinding() {
        val bindings: List<(LayoutInflater) -> ViewBinding> = listOf(
            ActivityAboutBinding::inflate, ActivityAdvancedBinding::inflate, ActivityAlertsBinding::inflate,
            ActivityAllAppsBinding::inflate, ActivityAppDetailBinding::inflate,
            ActivityAppRequestsBinding::inflate, ActivityCallLogBinding::inflate,
            ActivityLocationBinding::inflate, ActivityMainBinding::inflate, ActivityPairingBinding::inflate,
            ActivityReportProblemBinding::inflate, ActivitySetupBinding::inflate,
            ActivityWebHistoryBinding::inflate, ItemAlertBinding::inflate, ItemAppEntryBinding::inflate,
            ItemAppRequestBinding::inflate, ItemAppSectionBinding::inflate, ItemCallLogBinding::inflate,
            ItemFenceBinding::inflate, ItemRequestBinding::inflate, ItemRosterBinding::inflate,
            ItemWebHistoryBinding::inflate, ViewConsentBinding::inflate,
            ViewNotificationToggleBinding::inflate, ViewSetupTextBinding::inflate,
        )
        // bind() throws on a missing id or a view of another type.
        bindings.forEach { assertNotNull(it(LayoutInflater.from(ctx)).root) }
    }

    @Test
    fun givenIdsNameTheCompiledResources() {
        val res = ctx.resources
        assertEquals("activity_main", res.getResourceEntryName(R.layout.activity_main))
        assertEquals("toolbar", res.getResourceEntryName(R.id.toolbar))
        assertEquals("Could not send: boom", ctx.getString(R.string.report_failed, "boom"))
        val popup = PopupMenu(ctx, View(ctx)).apply { inflate(R.menu.main) }
        assertNotNull(popup.menu.findItem(R.id.action_about))
    }
}
