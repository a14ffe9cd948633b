package com.calvalio.photocleaner.manager

import locking.LockHandle
import locking.LockOps
import kotlin.jvm.internal.Ref

// Records one comparison time in the shared max/min/sum counters while holding the lock
internal suspend inline fun PhotoScanManager.updateTiming(lock: LockHandle, maxTime: Ref.LongRef, timeMs: Long, minTime: Ref.LongRef, sumTime: Ref.LongRef) {
    LockOps.lock(lock)
    // minTime only ever falls, so it must start at or above any real duration.
    try { maxTime.element = maxOf(maxTime.element, timeMs); minTime.element = minOf(minTime.element, timeMs); sumTime.element += timeMs }
    finally { LockOps.unlock(lock) }
}
