package com.pritatra.baotang.eventbus

/**
 * Posted sticky when a language is chosen; id is that Language's id.
 */
class LanguageEvent(val id: String?)
