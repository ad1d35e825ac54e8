package dralalio.launcher.purchase

/** The purchase manager under the name the verification code gives it. */
typealias LicenseKeyVerifier = PurchaseManager
