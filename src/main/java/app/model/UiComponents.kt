package app.model

/**
 * Texts and colour of the required-information and no-offers screens.
 */
class UiComponents(
    val title: String,
    val message: String,
    val buttonText: String,
    val backgroundColor: String
)

/**
 * One field of the required-information form. type is "text", "number" or "date"; maxValue
 * limits a number field and maxLength a text field.
 */
class RequiredInformationType(
    val name: String,
    val title: String,
    val type: String,
    val maxValue: Int?,
    val maxLength: Int?
)
