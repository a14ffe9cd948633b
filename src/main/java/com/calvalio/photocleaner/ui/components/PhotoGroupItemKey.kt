/*
 * Turns a per-item key lambda into a lambda that takes an index into items.
 */
package com.calvalio.photocleaner.ui.components

/**
 * 키로 아이템을 식별하는 람다 클래스
 */
private class PhotoGroupItemKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
