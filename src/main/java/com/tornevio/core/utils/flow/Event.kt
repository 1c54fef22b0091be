package com.tornevio.core.utils.flow

/** A value handed out once: [getContentIfNotHandled] gives it the first time only; [content] always. */
class Event<out T>(val content: T) {
    private var handled = false

    fun getContentIfNotHandled(): T? = if (handled) null else content.also { handled = true }
}
