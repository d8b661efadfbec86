/*
 * Defines the three outcomes the splash screen routes on after a login check.
 */
package com.obvizo.shopcompanionapp.shopinfo.models.enumerations

enum class AuthStatus {
    NO_SHOP,
    NO_LOGIN,
    OK
}
