/*
 * Keeps the shop identity and login tokens in memory and in the cache, and fills them by calling
 * the authentication server. On a first run, findWebzineID turns a shop domain into
 * shopInfoBaseData, and then validateLogin uses it to get tokens, saves both objects and loads
 * shop info. On later starts, checkCurrentLoginStatus restores both from the cache and reports
 * which step is still missing. refreshToken and deleteLoginInfo need authenticationTokens to be
 * set, while sendPushToken skips the request when it is null. Failed server calls show a toast on
 * the main thread instead of throwing.
 */
package com.obvizo.shopcompanionapp.login.manager

import android.content.Context
import android.util.Log
import android.widget.Toast
import androidx.lifecycle.MutableLiveData
import com.obvizo.shopcompanionapp.R
import com.obvizo.shopcompanionapp.application.GBApplication
import com.obvizo.shopcompanionapp.cache.GBCacheManager
import com.obvizo.shopcompanionapp.login.models.AuthenticationTokens
import com.obvizo.shopcompanionapp.login.models.LoginStatus
import com.obvizo.shopcompanionapp.network.GBNetworkManager
import com.obvizo.shopcompanionapp.shopinfo.managers.ShopInfoManager
import com.obvizo.shopcompanionapp.shopinfo.models.classes.BaseShopInfoData
import com.obvizo.shopcompanionapp.shopinfo.models.enumerations.AuthStatus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.io.BufferedReader
import java.io.InputStreamReader
import java.util.HashMap

object LoginManager {
    /**
     * Shared in-memory state. It is replaced from the cache by checkCurrentLoginStatus, set or
     * cleared by findWebzineID, and required non-null by validateLogin.
     */
    var shopInfoBaseData : BaseShopInfoData? = null
    var authenticationTokens : AuthenticationTokens? = null
    const val BASIC_SHOP_INFO_TXT = "BaseShopInfoData.txt"
    private const val TOKENS_TXT = "TokensFile.txt"
    /**
     * Number of POST attempts refreshToken makes before it reports failure.
     */
    private const val MAX_TRIES = 3

    private const val DOMAIN = "domain"
    private const val LOGIN_LOWER_CASE = "login"
    private const val PASSWORD_LOWER_CASE = "password"
    /**
     * A getter, so the system property is read on every access. When "companion.server" is unset
     * the default host is used, and every endpoint below is built from it through
     * AUTHENTICATION_URL.
     */
    private val BASE_AUTH_URL get() = System.getProperty("companion.server", "https://login.backend.example")
    private const val PUSH_TOKEN = "push_token"
    private const val ANDROID = "android"
    private const val PLATFORM = "platform"
    private val AUTHENTICATION_URL get() =  "${BASE_AUTH_URL}/v1/bridged_auth"
    private const val TOKEN = "token"
    private const val ID_WEBZINE = "id_webzine"
    private const val JWT_TOKEN = "jwt-token"
    val loggedIn = MutableLiveData<LoginStatus>()


    /**
     * Overwrites the in-memory fields with whatever the cache holds. Shop data is checked before
     * tokens, so a missing shop returns NO_SHOP even when tokens are cached. Shop info is loaded
     * only when both objects exist.
     */
    suspend fun checkCurrentLoginStatus(): AuthStatus {
        // Loads BaseShopInfoData to get its value and then sets it
        shopInfoBaseData = GBCacheManager.getObject(BASIC_SHOP_INFO_TXT) as BaseShopInfoData?
        if (shopInfoBaseData == null) {
            return AuthStatus.NO_SHOP
        }
        authenticationTokens = GBCacheManager.getObject(TOKENS_TXT) as AuthenticationTokens?
        if (authenticationTokens == null) {
            return AuthStatus.NO_LOGIN
        }
        ShopInfoManager.loadShopInfo(shopInfoBaseData!!.webzineId)
        return AuthStatus.OK
    }

    /**
     * Posts the shop domain to get_id_webzine. validateLogin must only follow a call that left
     * shopInfoBaseData non-null.
     */
    suspend fun findWebzineID(shopName : String) {
        val sUrl = "${AUTHENTICATION_URL}/get_id_webzine/"
        val sParamsRequest = HashMap<String, String>()
        sParamsRequest[DOMAIN] = shopName
        val response = GBNetworkManager.doPOSTRequestParams(sUrl, sParamsRequest)
        if (!response.isBadRequest) {
            // check whether the response is good or not
            val values =
                JSONObject(BufferedReader(InputStreamReader(response.responseContent)).readLine())
            shopInfoBaseData = BaseShopInfoData(values)
        }
        else {
            shopInfoBaseData = null
            // A responseCode of -1 is treated as no connection, and any other failure as an
            // unknown shop.
            if (response.responseCode == -1) {
                // Toasts must be shown on the main thread, so the coroutine switches there just
                // for the toast.
                withContext(Dispatchers.Main) {
                    Toast.makeText(
                        GBApplication.applicationObj.applicationContext,
                        GBApplication.applicationObj.resources.getString(R.string.COMPANION_ERROR_CONNECTION),
                        Toast.LENGTH_LONG
                    ).show()
                }
            } else {
                withContext(Dispatchers.Main) {
                    Toast.makeText(
                        GBApplication.applicationObj.applicationContext,
                        GBApplication.applicationObj.resources.getString(R.string.COMPANION_ERROR_SHOP_NOT_FOUND),
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
        }
    }

    /**
     * Posts id_webzine, login and password. It needs shopInfoBaseData to be set, or the !! below
     * throws.
     */
    suspend fun validateLogin(email : String, password : String) {
        val sUrl = "${AUTHENTICATION_URL}/login/"
        val sParamsRequest = HashMap<String, String>()
        sParamsRequest[ID_WEBZINE] = shopInfoBaseData!!.webzineId.toString()
        sParamsRequest[LOGIN_LOWER_CASE] = email
        sParamsRequest[PASSWORD_LOWER_CASE] = password

        val response = GBNetworkManager.doPOSTRequestParams(sUrl, sParamsRequest)

        if (!response.isBadRequest) {
            // check whether the response is good or not
            val values =
                JSONObject(BufferedReader(InputStreamReader(response.responseContent)).readLine())
            authenticationTokens  = AuthenticationTokens(values)
            // Save objects
            GBCacheManager.saveObject(BASIC_SHOP_INFO_TXT, shopInfoBaseData!!)
            GBCacheManager.saveObject(TOKENS_TXT, authenticationTokens!!)
            // Load shopinfomanager
            ShopInfoManager.loadShopInfo(shopInfoBaseData!!.webzineId)
        }
        else {
            // Same split as findWebzineID, except that other failures are reported as a login
            // error.
            if (response.responseCode == -1) {
                withContext(Dispatchers.Main) {
                    Toast.makeText(
                        GBApplication.applicationObj.applicationContext,
                        GBApplication.applicationObj.resources.getString(R.string.COMPANION_ERROR_CONNECTION),
                        Toast.LENGTH_LONG
                    ).show()
                }
            } else {
                withContext(Dispatchers.Main) {
                    Toast.makeText(
                        GBApplication.applicationObj.applicationContext,
                        GBApplication.applicationObj.resources.getString(R.string.COMPANION_ERROR_LOGIN),
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
        }
    }

    /**
     * Registers the saved push token with the server, authenticated by the access token in the
     * jwt-token header. It does nothing when no push token is stored (the default is "") or when
     * no tokens are loaded.
     */
    fun sendPushToken() {
        val sharedPref =
            GBApplication.applicationObj.getSharedPreferences(GBApplication.SHARED_PREFERENCES, Context.MODE_PRIVATE)
        val pushTokenString = sharedPref.getString(PUSH_TOKEN,"").toString()
        if (pushTokenString != "" && authenticationTokens != null) {
            val headers = HashMap<String, String>()
            headers[JWT_TOKEN] = authenticationTokens!!.accessToken
            val sParamsRequest = HashMap<String, String>()
            sParamsRequest[PLATFORM] = ANDROID
            sParamsRequest[TOKEN] = pushTokenString

            val response = GBNetworkManager.doPOSTRequestParams(
                "${AUTHENTICATION_URL}/store_push_token/",
                sParamsRequest,
                null,
                headers
            )
            // Without a connection there is no reply to log.
            Log.i("TAG", BufferedReader(InputStreamReader(response.responseContent ?: return)).readLine())
        }
    }

    /**
     * Sends the access token and the push token (or "" when none is saved) to the logout endpoint,
     * and ignores the reply. It needs authenticationTokens to be set.
     */
    private fun invalidateToken() {
        val sParamsRequest = HashMap<String, String>()
        sParamsRequest[TOKEN] = authenticationTokens?.accessToken!!
        sParamsRequest[PUSH_TOKEN] = GBApplication.applicationObj.getSharedPreferences(GBApplication.SHARED_PREFERENCES, Context.MODE_PRIVATE).getString(PUSH_TOKEN,"").toString()
        GBNetworkManager.doPOSTRequestParams("${AUTHENTICATION_URL}/logout/", sParamsRequest)
    }

    /**
     * Trades the refresh token for a new token pair and stops at the first good reply. For
     * example, fail, fail, success sends three requests and returns true, while three failures
     * return false and leave the tokens unchanged.
     */
    fun refreshToken() : Boolean {
        val sUrl = "${AUTHENTICATION_URL}/refresh_login/"
        val sParamsRequest = HashMap<String, String>()
        // The parameters are built once, so every retry sends the same refresh token.
        sParamsRequest[TOKEN] = authenticationTokens!!.refreshToken
        for (i in 0 until MAX_TRIES) {
            val response = GBNetworkManager.doPOSTRequestParams(sUrl, sParamsRequest)
            if (!response.isBadRequest) {
                // check whether the response is good or not
                val values =
                    JSONObject(BufferedReader(InputStreamReader(response.responseContent)).readLine())
                authenticationTokens  = AuthenticationTokens(values)
                // Persisted so that the next start restores the refreshed tokens.
                GBCacheManager.saveObject(TOKENS_TXT, authenticationTokens!!)
                return true
            }
        }
        return false
    }

    /**
     * The cached token file is removed first, then the server is told to log out using the
     * in-memory token, and only then is that token cleared, because invalidateToken still reads
     * it. Shop data stays cached, so the next start reports NO_LOGIN.
     */
    fun deleteLoginInfo() {
        GBCacheManager.deleteFileFromCache(TOKENS_TXT)
        invalidateToken()
        authenticationTokens = null
    }
}
