package com.obvizo.gbuikit.styles

/**
 * Class used to determine how to draw something
 * @property backgroundType, one of the shapeTypes
 * @property color, color of the background
 * @property backgroundRadius, radius if we want to make a partially rounded background
 *
 */
open class GBUIBackground(val backgroundType: BackgroundType, var color: GBUIColor, radius: Int) {

    enum class BackgroundType {
        SQUARE,
        ROUNDED,
        SQUAREROUNDED,
        CUSTOM,
        NONE
    }

    constructor(backgroundType: BackgroundType, color: GBUIColor) : this(backgroundType, color, 0)
    constructor(backgroundType: BackgroundType) : this(backgroundType, GBUIColor())
    constructor(color: GBUIColor) : this(BackgroundType.SQUARE, color)
    constructor() : this(BackgroundType.SQUARE, GBUIColor())

    /**
     * The initializer stores the constructor radius directly, bypassing the setter, so a negative
     * value passed in stays.
     */
    var backgroundRadius = radius
        set(value) {
            // Later assignments of zero or below are ignored and the previous radius is kept.
            if (value > 0) {
                field = value
            }
        }

}
