package app.navigation

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost

// Home is the start destination; RouteGraphLambda registers every route.
@Composable
fun AppNavHost(navController: NavHostController) {
    // NavHost needs "home" to be among the routes the builder registers.
    NavHost(navController = navController, startDestination = "home") {
        RouteGraphLambda(navController, 0)(this)
    }
}
