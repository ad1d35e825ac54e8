/*
 * Serializable record linking an app's package and class names to a custom icon's resource.
 */
package dralalio.launcher.backend.model.common

import kotlinx.serialization.Serializable

/**
 * With no defaults, decoding needs all five string fields.
 */
@Serializable
data class CustomIconInfo(
    val appPackageName: String,
    val appClassName: String,
    val iconIPPN: String,
    val iconResourceName: String,
    val launcherIPPN: String,
)
