/*
 * Enumerates four loading states as plain constants without fields or behavior.
 */
package com.obvizo.shopcompanionapp.orders.models.enumerations

enum class LoadingStatus {
    FRAGMENT_CHANGE, LOADING_MORE, REFRESHING, DONE
}
