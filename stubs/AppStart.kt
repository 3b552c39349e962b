// The device's part, for running the app here, where Robolectric is its host: starts the contest server's
// replacement (ContestServer), gives the device an ANDROID_ID, opens the manifest's MAIN/LAUNCHER activity,
// lets the app go on as it does, and prints the screen it reached and what that screen shows.
// Run as the README says: mvn -B -q test -Dtest=AppStart
package stubs

import android.app.Activity
import android.os.Looper.getMainLooper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        ContestServer.start()
        val app = RuntimeEnvironment.getApplication()
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "a3f09c51d2e84b67")
        var intent = app.packageManager.getLaunchIntentForPackage(app.packageName)
        var activity: Activity? = null
        while (intent?.component != null) {
            @Suppress("UNCHECKED_CAST")
            val screen = Class.forName(intent.component!!.className) as Class<Activity>
            activity = Robolectric.buildActivity(screen, intent).setup().get()
            intent = null
            for (i in 1..150) {
                shadowOf(getMainLooper()).idle()
                intent = shadowOf(app).nextStartedActivity
                if (intent != null) break
                Thread.sleep(20)
            }
        }
        println("Screen: " + activity!!.javaClass.simpleName)
        texts(activity.window.decorView).forEach { println("  " + it) }
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { dialog ->
            println("Dialog:")
            texts(dialog.window!!.decorView).forEach { println("  " + it) }
        }
        ShadowToast.getTextOfLatestToast()?.let { println("Toast: $it") }
    }

    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView -> listOfNotNull((view.text.takeIf { it.isNotBlank() } ?: view.hint)?.toString())
        else -> emptyList()
    }
}
