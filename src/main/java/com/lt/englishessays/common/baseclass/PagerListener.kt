package com.lt.englishessays.common.baseclass

/**
 * Every callback defaults to a no-op, so implementers override only what they need.
 */
interface PagerListener<T> {

    fun onPageSelected(position: Int) {}

    fun onItemChanged(item: T) {}

    fun onPageRemoved(position: Int) {}

    // A tap on an item; screens override either name.
    fun onEssayClick(item: T) = openEssayDetail(item)

    fun openEssayDetail(item: T) {}

    fun onItemDismissed(position: Int) {}

    fun onItemLongClick(position: Int) {}
}
