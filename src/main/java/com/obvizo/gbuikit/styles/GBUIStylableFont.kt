package com.obvizo.gbuikit.styles

/**
 * Interface for setting a GBUIFont generated in a view
 */
interface GBUIStylableFont {

    /**
     * Called with a GBUIFont to apply to the implementing view.
     */
    fun style(font: GBUIFont)

}
