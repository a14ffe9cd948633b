package app.db.generated

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import androidx.room.CoroutinesRoom
import androidx.room.RoomSQLiteQuery
import androidx.room.util.DBUtil
import app.network.ConnectivityListener
import app.network.NetworkCallbackImpl
import app.util.MonitorState
import app.util.MonitorStateDefaults
import app.util.NoOpListener
import com.calvalio.photocleaner.data.db.PhotoDatabase_Impl
import java.lang.reflect.Method

/**
 * Holds three values whose meaning depends on the constructor used: reflected methods,
 * photo analysis queries on the database, a network watcher, or an application context setup.
 */
internal class ConnectivityMonitor : ConnectivityListener {
    /**
     * The types held here depend on the constructor used. Each method casts them, so calling one
     * on the wrong setup throws ClassCastException.
     */
    val first: Any
    val second: Any
    val third: Any

    constructor(first: Method, second: Method, third: Method) {
        this.first = first
        this.second = second
        this.third = third
    }

    companion object {
        /** Recomputes whether any network is online, treating [network] as [isOnline]. */
        @JvmStatic
        fun onConnectivityChange(monitor: ConnectivityMonitor, network: Network, isOnline: Boolean) {
            val manager = monitor.first as ConnectivityManager
            var anyOnline = false
            // The network in the event takes the passed state instead of its queried capabilities.
            // Any other network counts only with internet capability. The scan stops at the first
            // online network.
            for (candidate in manager.allNetworks) {
                val online: Boolean
                if (candidate == network) {
                    online = isOnline
                } else {
                    val capabilities = manager.getNetworkCapabilities(candidate)
                    online = capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                }
                if (online) {
                    anyOnline = true
                    break
                }
            }
            val state = monitor.second as MonitorState
            // Once the owner has been collected, the callback is unregistered instead of the state
            // being updated.
            if (state.ownerRef.get() != null) {
                state.isOnline = anyOnline
            } else {
                state.shutdown()
            }
        }
    }

    /**
     * This only works on the manager-and-state setup, where third is the registered callback.
     */
    override fun shutdown() {
        (first as ConnectivityManager).unregisterNetworkCallback(third as NetworkCallbackImpl)
    }

    /**
     * This returns false when there are no networks or none has internet capability.
     */
    override fun isOnline(): Boolean {
        val manager = first as ConnectivityManager
        var online = false
        for (network in manager.allNetworks) {
            val capabilities = manager.getNetworkCapabilities(network)
            if (capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                online = true
                break
            }
        }
        return online
    }

    suspend fun getAllAnalyses(): Any? {
        val query = RoomSQLiteQuery.acquire("SELECT * FROM photo_analyses", 0)
        val signal = DBUtil.createCancellationSignal()
        val callable = AnalysisQueryCallable(this, query, 0)
        // false means the query runs outside a transaction. The cancellation signal lets coroutine
        // cancellation cancel the query.
        return CoroutinesRoom.execute(first as PhotoDatabase_Impl, false, signal, callable)
    }

    suspend fun getAnalysis(photoId: Long): Any? {
        // Query arguments are 1-based.
        val query = RoomSQLiteQuery.acquire("SELECT * FROM photo_analyses WHERE photoId = ?", 1)
        query.bindLong(1, photoId)
        val signal = DBUtil.createCancellationSignal()
        val callable = AnalysisQueryCallable(this, query, 1)
        return CoroutinesRoom.execute(first as PhotoDatabase_Impl, false, signal, callable)
    }

    constructor(database: PhotoDatabase_Impl) {
        first = database
        second = InsertionAdapter(database, 0)
        third = StatementAdapter(database, 0)
        StatementAdapter(database, 1)
        StatementAdapter(database, 2)
    }

    constructor(manager: ConnectivityManager, state: MonitorState) {
        first = manager
        second = state
        // Registration comes last, so the callback sees first, second and third already set.
        val callback = NetworkCallbackImpl(this)
        third = callback
        // Only networks with internet capability are reported to the callback.
        manager.registerNetworkCallback(
            NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build(),
            callback
        )
    }

    constructor(context: Context) {
        // Keeping the application context means the holder does not keep a shorter-lived context
        // alive.
        first = context.applicationContext
        second = MonitorStateDefaults
        third = NoOpListener()
    }
}
