package dralalio.launcher.ui

/** Holder of the home activity's screen state; the activity creates one, nothing reads it yet. */
class StateHolder
