package dralalio.launcher.dialog

import com.google.android.material.bottomsheet.BottomSheetBehavior

/** Moves the sheet to [state]. */
fun BottomSheetBehavior<*>.GAtyJEz5b0QO(state: Int) {
    setState(state)
}

/** Adds [callback] to the sheet's callbacks. */
fun BottomSheetBehavior<*>.L3fCl0a2cL7cT2H614KdH9GccHDrc(callback: BottomSheetBehavior.BottomSheetCallback) {
    addBottomSheetCallback(callback)
}

/** The sheet's current state. */
fun BottomSheetBehavior<*>.TeO97A3rFWRieoDvy9M(): Int = state
