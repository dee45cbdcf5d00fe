package app.resources

/** Button texts of the web page's alert and confirm dialogs. */
object DialogStrings {
    const val ok = "OK"
    const val cancel = "Cancel"
}
