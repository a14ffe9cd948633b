package com.calvalio.photocleaner.ui.components

/**
 * 키가 없는 경우의 람다 클래스
 */
private object PhotoGroupItemNoKey : (Any?) -> Any? {
    /**
     * Returns null for every item, so no item gets a key.
     */
    override fun invoke(value: Any?): Any? = null
}
