package common

/** The stored activity when it can be shown: null when there is none or it has no label. */
fun resolveActivity(item: Item?): Item? = item?.takeIf { it.label.isNotBlank() }
