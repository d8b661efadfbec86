package com.obvizo.gbuikit.styles

/**
 * Interface for generating a GBUIFont on the logic side
 */
interface GBUIAdaptableFont {

    /**
     * A getter in implementers can return a different font on each read.
     */
    val font: GBUIFont

}
