package dralalio.launcher.icon

/**
 * A host that skips the icon pack and always gets the shadowed system icon.
 */
class FallbackHost : IconHost()
