/*
 * Holds shared date helpers. They reformat a date string from one pattern to another, give today's
 * date or English weekday, choose a display locale from the device language, and pick the English
 * ordinal suffix for a day of the month. getLocale feeds both formatters in parseDateTime.
 */
package com.obvizo.shopcompanionapp.utils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

object DateUtils {

    const val DEFAULT_SLOT_DATE_FORMAT = "yyyy-MM-dd"

    //international codes
    const val FRENCH_LANGUAGE_CODE = "fr"
    const val SPANISH_LANGUAGE_CODE = "es"
    const val ITALIAN_LANGUAGE_CODE = "it"
    const val PORTUGUESE_LANGUAGE_CODE = "pt"

    //date suffixes
    const val DATE_END_ONE_SUFFIX = "st"
    const val DATE_END_TWO_SUFFIX = "nd"
    const val DATE_END_THREE_SUFFIX = "rd"
    const val DATE_END_OTHER_SUFFIX = "th"

    //Parse date time
    fun parseDateTime(date: String, actualFormat: String, newFormat: String, hasDate: Boolean): String {
        val currentFormatDate = SimpleDateFormat(actualFormat, getLocale())
        // When hasDate is set, the input is read as GMT but formatted in the device zone, so 23:00
        // GMT shows as the next day in a zone ahead of GMT.
        if(hasDate) currentFormatDate.timeZone = TimeZone.getTimeZone("GMT")
        // parse throws a ParseException when date does not match actualFormat.
        val currentFormatParsedDate = currentFormatDate.parse(date)
        val requiredFormatParsedTime = SimpleDateFormat(newFormat, getLocale())
        return requiredFormatParsedTime.format(currentFormatParsedDate).toString()

    }

    //return todays date in the given date/time format
    fun todayDate(format: String): String{
        val calendar = Calendar.getInstance()
        val currentDate = calendar.time
        // Uses the device's default locale, unlike parseDateTime, which uses getLocale.
        return SimpleDateFormat(format).format(currentDate)
    }

    //return todays week day
    fun todayWeekDay(): String{
        val calendar = Calendar.getInstance()
        // Always English and lowercase, for example "monday", whatever the device language is.
        return calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.ENGLISH).lowercase()
    }

    /**
     * Only Spanish, Portuguese, French and Italian are kept; every other device language formats
     * in English.
     */
    fun getLocale() = when (Locale.getDefault().language) {
        SPANISH_LANGUAGE_CODE -> Locale.forLanguageTag(SPANISH_LANGUAGE_CODE)
        PORTUGUESE_LANGUAGE_CODE -> Locale.forLanguageTag(PORTUGUESE_LANGUAGE_CODE)
        FRENCH_LANGUAGE_CODE -> Locale.FRENCH
        ITALIAN_LANGUAGE_CODE -> Locale.ITALIAN
        else -> Locale.ENGLISH
    }

    /**
     * Expects a two-character day such as "03" or "22": "03" gives "rd", "22" gives "nd", and a
     * leading '1' gives "th" for every day from 10 to 19.
     */
    fun englishDateSuffix(day: String): String {
        // 11, 12 and 13 always take "th"
        if (day[0] == '1') return DATE_END_OTHER_SUFFIX
        return when (day[1]) {
            '1' -> DATE_END_ONE_SUFFIX
            '2' -> DATE_END_TWO_SUFFIX
            '3' -> DATE_END_THREE_SUFFIX
            else -> DATE_END_OTHER_SUFFIX
        }

    }
}
