package common

/** State of the current launcher session and the settings it runs with. */
class SessionStore(val settings: Settings)
