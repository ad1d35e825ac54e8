package dralalio.launcher.notification

import androidx.core.app.Person

// Name reads on a message sender, under the names MessagingStyleMessage calls them by.

/** The sender's display name. */
fun Person.kRGVZU50Mu6kifjOX(): CharSequence? = name

/** The sender's key, used when it has no name. */
fun Person.He6wJEaQJRsdefbDy40(): CharSequence? = key
