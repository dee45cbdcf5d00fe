package com.hyprmx.android.sdk.activity

import android.app.DatePickerDialog
import android.os.Bundle
import android.text.InputFilter
import android.text.InputType
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import app.media.parseColor
import app.model.RequiredInformationType
import app.viewcontroller.DatePickerListenerWrapper
import app.viewcontroller.MaxValueInputFilter
import app.viewcontroller.RequiredInfoBackCallback
import app.viewcontroller.RequiredInfoCompletedCoroutine
import app.viewcontroller.RequiredInfoController
import app.viewcontroller.ViewControllerState
import kotlinx.coroutines.launch
import java.util.Calendar
import java.util.Locale

/**
 * The form the JS core asks for before an ad (showRequiredInfo): one input per field, with number
 * limits, text lengths and a date picker. Submit sends the values to the JS core; back cancels.
 */
class HyprMXRequiredInformationActivity : AppCompatActivity() {

    internal lateinit var requiredInfoController: RequiredInfoController
    var isBackPressed = false
    val inputs = linkedMapOf<String, EditText>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val params = ViewControllerState.requiredInfoViewController
        if (params == null) {
            finish()
            return
        }
        requiredInfoController = RequiredInfoController(
            params.activityResultListener,
            params.imageCacheManager,
            params.uiComponents,
            params.requiredInformation.filterIsInstance<RequiredInformationType>(),
            params.scope
        )
        val ui = requiredInfoController.uiComponents
        val form = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(48, 48, 48, 48)
            setBackgroundColor(parseColor(ui.backgroundColor))
        }
        form.addView(TextView(this).apply { text = ui.title; textSize = 22f })
        form.addView(TextView(this).apply { text = ui.message; textSize = 16f })
        for (field in requiredInfoController.requiredInformation) {
            form.addView(TextView(this).apply { text = field.title })
            val input = EditText(this).apply { tag = field.name; hint = field.title }
            when (field.type) {
                "number" -> {
                    input.inputType = InputType.TYPE_CLASS_NUMBER
                    field.maxValue?.let { input.filters = arrayOf<InputFilter>(MaxValueInputFilter(it)) }
                }
                "date" -> {
                    input.isFocusable = false
                    input.setOnClickListener { showDatePicker(input) }
                }
                else -> field.maxLength?.let { input.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(it)) }
            }
            inputs[field.name] = input
            form.addView(input)
        }
        form.addView(Button(this).apply {
            id = View.generateViewId()
            text = ui.buttonText
            setOnClickListener { submit() }
        })
        setContentView(ScrollView(this).apply {
            isFillViewport = true
            setBackgroundColor(parseColor(ui.backgroundColor))
            addView(form)
        })

        val onBack = RequiredInfoBackCallback(this)
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() = onBack(this)
        })
    }

    private fun showDatePicker(input: EditText) {
        val now = Calendar.getInstance()
        val listener = DatePickerListenerWrapper { _, year, month, day ->
            input.setText(String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day))
        }
        DatePickerDialog(this, listener, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH)).apply {
            show()
            listener.attachToDialog(this)
        }
    }

    /**
     * Every field must be filled; an empty one is marked and nothing is sent.
     */
    fun submit() {
        val empty = inputs.values.filter { it.text.isEmpty() }
        empty.forEach { it.error = "Required" }
        if (empty.isNotEmpty()) return
        val values = inputs.mapValues { it.value.text.toString() }
        requiredInfoController.launch { RequiredInfoCompletedCoroutine(requiredInfoController, values)() }
        finish()
    }
}
