package dralalio.launcher.core

/** The eager database snapshot under the name the verification code gives it. */
typealias PurchaseData = LauncherSnapshot
