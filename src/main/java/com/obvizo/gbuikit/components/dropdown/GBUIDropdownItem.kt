package com.obvizo.gbuikit.components.dropdown

/**
 * One row of a dropdown: the text shown for the item and for the selection.
 */
open class GBUIDropdownItem(val value: String)
