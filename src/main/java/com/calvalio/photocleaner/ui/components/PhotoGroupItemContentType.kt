/*
 * Turns a per-item content type lambda into a lambda that takes an index into items.
 */
package com.calvalio.photocleaner.ui.components

/**
 * 콘텐츠 타입별 람다 클래스
 */
private class PhotoGroupItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
