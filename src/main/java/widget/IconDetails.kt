package widget

/** The loader's per-item details under the name the icon packs take them. */
typealias IconDetails = common.IconCache
