package app.res

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.CompositionLocalProvider
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import app.navigation.AppNavHost
import com.calvalio.photocleaner.MainActivity
import com.calvalio.photocleaner.PhotoCleanerApp
import com.calvalio.photocleaner.ui.LocalHomeViewModel
import com.calvalio.photocleaner.ui.LocalPhotoScanManager
import com.calvalio.photocleaner.ui.theme.PhotoCleanerTheme

/**
 * Content of [MainActivity], chosen by [kind]: 0 provides the app's composition locals around
 * the navigation host, 1 shows the same inside [PhotoCleanerTheme], any other value shows the
 * navigation host of the captured [NavHostController].
 */
internal class MainContentLambda(private val captured: Any, private val kind: Int) : Function2<Composer, Int, Unit> {

    override fun invoke(composer: Composer, changed: Int) {
        val content: @Composable () -> Unit
        when (kind) {
            // For kinds 0 and 1 captured must be a MainActivity, otherwise a NavHostController. A
            // mismatch throws ClassCastException only when the content is invoked.
            0 -> content = { MainContent(captured as MainActivity) }
            1 -> content = { PhotoCleanerTheme { MainContent(captured as MainActivity) } }
            else -> content = { AppNavHost(captured as NavHostController) }
        }
        // Once compiled, a composable lambda takes the composer and the change flags.
        @Suppress("UNCHECKED_CAST")
        (content as (Composer, Int) -> Unit).invoke(composer, changed)
    }
}

@Composable
private fun MainContent(activity: MainActivity) {
    // The remembered controller survives recomposition of this content.
    val controller = rememberNavController()
    // The scan manager and home view model are provided above the navigation host, so every
    // destination can read them. The application must be a PhotoCleanerApp.
    CompositionLocalProvider(
        LocalPhotoScanManager provides (activity.application as PhotoCleanerApp).getPhotoScanManager(),
        LocalHomeViewModel provides activity.homeViewModel,
    ) {
        AppNavHost(controller)
    }
}
