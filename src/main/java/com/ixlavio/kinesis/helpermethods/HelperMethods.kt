package com.ixlavio.kinesis.helpermethods

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.inputmethod.InputMethodManager

import androidx.core.content.ContextCompat

import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.helperclasses.DisplayHelper

import java.util.regex.Pattern

import okhttp3.MediaType

//---------------------------------------------------Network---------------------------------------------------//
val MEDIA_TYPE_FORM: MediaType = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8")!!
/**
 * The !! makes a malformed type string fail when this file's class loads, rather than at each
 * request.
 */
val MEDIA_TYPE_JSON: MediaType = MediaType.parse("application/json; charset=utf-8")!!

//---------------------------------------------------Alerts---------------------------------------------------//
fun showAlert(context: Context, title: Int, message: Int) {
    showAlert(context, context.getString(title), context.getString(message))
}

fun showAlert(context: Context, title: String, message: String) {
    AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(R.string.ok) { dialog, _ -> dialog.dismiss() }
            .show()
}

/**
 * Without the JvmName, this extension would compile to the same JVM signature as
 * showAlert(Context, Int, Int) above.
 */
@JvmName("showAlertOn")
fun Context.showAlert(title: Int, message: Int) {
    showAlert(this, title, message)
}

//---------------------------------------------------Strings---------------------------------------------------//
fun UnNullString(value: String?): String {
    return value ?: ""
}

/** The non-blank parts, trimmed and joined with a space ("John", "Smith" -> "John Smith"). */
fun concatStrings(vararg parts: String?): String {
    // Nulls and blank parts are dropped, so there are no double spaces. All-empty input gives "".
    return parts.filterNotNull().map { it.trim() }.filter { it.isNotEmpty() }.joinToString(" ")
}

/** A stored ", "-joined list back as a list; an empty string gives an empty list. */
fun String.createListFromString(): List<String> {
    // Splits on the comma alone; the trim removes the space that follows it.
    return split(",").map { it.trim() }.filter { it.isNotEmpty() }
}

/** The text after the first [occurrence] ("25 min" -> "min"); the whole text if it is absent. */
fun String.getTextFromEndToFirstOccurrence(occurrence: String): String {
    val index = indexOf(occurrence)
    // An empty occurrence is found at index 0, so the whole text comes back.
    return if (index < 0) this else substring(index + occurrence.length)
}

/** The text before the last [occurrence] ("25 min" -> "25"); the whole text if it is absent. */
fun String.getTextFromStartToLastOccurrence(occurrence: String): String {
    val index = lastIndexOf(occurrence)
    return if (index < 0) this else substring(0, index)
}

/**
 * The domain is either a bracketed dotted IP or labels ending in a name of two or more letters.
 */
private val PATTERN_VALID_EMAIL_ADDRESS = Pattern.compile("^[a-zA-Z0-9.!#\$%&'*+/=?^_`{|}~-]+@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\])|(([a-zA-Z\\-0-9]+\\.)+[a-zA-Z]{2,}))\$")
/**
 * This pattern alone accepts "" and "+", which is why isValidPhoneNumber also requires a digit.
 */
private val PATTERN_VALID_PHONE_NUMBER = Pattern.compile("^[+]*[\\s\\./0-9]*\$")

fun isValidEmailAddress(email: CharSequence?): Boolean {
    return email != null && PATTERN_VALID_EMAIL_ADDRESS.matcher(email).matches()
}

/** Digits with optional leading "+", spaces, dots and slashes, and at least one digit. */
fun isValidPhoneNumber(phone: CharSequence?): Boolean {
    // A "+" is accepted only at the start, never between digits.
    return phone != null && phone.any { it.isDigit() } && PATTERN_VALID_PHONE_NUMBER.matcher(phone).matches()
}

//---------------------------------------------------Views---------------------------------------------------//
fun View.hideSoftInput(context: Context?) {
    // With a null context or no input service, nothing is hidden but focus is still cleared.
    val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
    imm?.hideSoftInputFromWindow(windowToken, 0)
    clearFocus()
}

/** A drawable (bitmap or vector) drawn into a bitmap of [size] dp square, for map markers. */
fun Context.iconAtSize(drawableRes: Int, size: Int = 40): Bitmap {
    // coerceAtLeast(1) is there because createBitmap throws on zero width or height.
    val pixels = DisplayHelper.getInstance().scaleIt(size).coerceAtLeast(1)
    val bitmap = Bitmap.createBitmap(pixels, pixels, Bitmap.Config.ARGB_8888)
    // If the drawable is not found, the bitmap is returned blank.
    ContextCompat.getDrawable(this, drawableRes)?.let { drawable ->
        drawable.setBounds(0, 0, pixels, pixels)
        drawable.draw(Canvas(bitmap))
    }
    return bitmap
}

//---------------------------------------------------Permissions---------------------------------------------------//
fun checkCamera(context: Context): Boolean {
    return ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
}
