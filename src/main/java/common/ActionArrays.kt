/*
 * Copies a list of shortcut actions into a typed array, keeping order.
 */
package common

import ninja.sesame.lib.bridge.v1.ShortcutAction

fun List<ShortcutAction>.toActionArray(): Array<ShortcutAction> = toTypedArray()
