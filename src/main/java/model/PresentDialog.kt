package model

/**
 * A dialog the JS core asks for: {title, message, buttons:[{name, script}]}.
 */
class PresentDialog(val title: String?, val message: String?, val buttons: List<DialogButton>?)

class DialogButton(val name: String?, val script: String?)
