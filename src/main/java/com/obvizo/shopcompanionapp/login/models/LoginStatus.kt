package com.obvizo.shopcompanionapp.login.models

/**
 * Enum indicating the current state of the login sequence, be it if the
 * user is logged in, if the user is logged out or if their is an error retrieving their information.
 */
enum class LoginStatus {

    LOGGEDIN,
    /**
     * LogoutFragment posts this before it deletes the stored login information.
     */
    LOGOUT,
    ERROR

}
