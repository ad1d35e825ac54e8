package dralalio.launcher.util

/** A stored entity could not be created or read. */
class EntityException(message: String) : Exception(message)
