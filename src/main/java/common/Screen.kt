package common

import app.widget.ScreenType

/** One screen of the home activity. */
interface Screen {
    fun type(): ScreenType
}
