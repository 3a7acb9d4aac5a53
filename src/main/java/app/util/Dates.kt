package app.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

fun Date.toFormatString(pattern: String): String = SimpleDateFormat(pattern, Locale.getDefault()).format(this)
