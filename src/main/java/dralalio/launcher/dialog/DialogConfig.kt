package dralalio.launcher.dialog

/** The confirm dialog model under the name DialogManager.showDialog uses. */
typealias DialogConfig = ConfirmDialogModel
