/*
 * Enumerates two project kinds, CLASSIC and COMMERCE, as plain constants.
 */
package com.obvizo.shopcompanionapp.shopinfo.models.enumerations

enum class ProjectType {
    CLASSIC,
    COMMERCE
}
