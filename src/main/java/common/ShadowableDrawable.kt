package common

/**
 * A drawable that the loader draws with the icon shadow beneath it.
 */
interface ShadowableDrawable
