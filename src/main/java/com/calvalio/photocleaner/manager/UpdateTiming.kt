package com.calvalio.photocleaner.manager

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.sync.Mutex

// Records one comparison time in the shared max/min/sum counters while holding the lock
internal suspend inline fun PhotoScanManager.updateTiming(lock: Mutex, maxTime: Ref.LongRef, timeMs: Long, minTime: Ref.LongRef, sumTime: Ref.LongRef) {
    lock.lock()
    // minTime only ever falls, so it must start at or above any real duration.
    try { maxTime.element = maxOf(maxTime.element, timeMs); minTime.element = minOf(minTime.element, timeMs); sumTime.element += timeMs }
    finally { lock.unlock() }
}
