package common

/**
 * A drawable that already has the icon shape: the loader draws it as it is, with the icon shadow.
 */
interface MaskedDrawable
