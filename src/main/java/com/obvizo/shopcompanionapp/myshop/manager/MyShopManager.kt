/*
 * Reads and switches whether today's delivery slot is enabled for the current shop, and publishes
 * the result in mShopStatus. Both request methods build the same URL from the shop's webzineId and
 * send the access token as a header. On success they read the single-line JSON body, take the
 * value at slots, then today's weekday, then enabled, and post that boolean. On an error body they
 * call LoginManager.refreshToken when error_code equals EXPIRED_TOKEN_CODE and then run again; any
 * other error code posts LoginStatus.ERROR. ShopInfoManager.mShopInfo and an access token must be
 * present beforehand, or the !! operators throw.
 */
package com.obvizo.shopcompanionapp.myshop.manager

import androidx.lifecycle.MutableLiveData
import com.obvizo.shopcompanionapp.login.manager.LoginManager
import com.obvizo.shopcompanionapp.login.models.LoginStatus
import com.obvizo.shopcompanionapp.network.GBNetworkManager
import com.obvizo.shopcompanionapp.shopinfo.managers.ShopInfoManager
import com.obvizo.shopcompanionapp.utils.DateUtils
import java.io.BufferedReader
import java.io.InputStreamReader
import org.json.JSONObject

object MyShopManager {

    /**
     * Read through a getter, so a change to the "companion.server" system property applies to the
     * next request.
     */
    private val BASE_API_URL get() = System.getProperty("companion.server", "https://commerce.shop-api.example")

    private val TOKEN = "token"
    private val SLOTS = "slots"
    private val ENABLED = "enabled"
    private val ERROR_CODE = "error_code"
    private val EXPIRED_TOKEN_CODE = "3104"

    private val  SHOP_SLOTS_URL get() = "$BASE_API_URL/commerceapi/v1/companion/shipping/"

    /**
     * postValue lets the blocking requests publish from a background thread.
     */
    var mShopStatus: MutableLiveData<Boolean> = MutableLiveData()

    private fun setHeaders(): HashMap<String, String> {
        val headers = HashMap<String, String>()
        // Throws NullPointerException when there are no authentication tokens or no access token.
        headers[TOKEN]= LoginManager.authenticationTokens?.accessToken!!

        return headers
    }

    fun getShopStatusInfo() {
        // For example, webzineId 42 gives
        // <base>/commerceapi/v1/companion/shipping/42/delivery_slots/.
        val URL = SHOP_SLOTS_URL + ShopInfoManager.mShopInfo.value!!.webzineId +"/delivery_slots/"
        val headers = setHeaders()
        val response = GBNetworkManager.doGETRequest(URL, headers, 20 * 1000)
        if (!response.isBadRequest) {
            val res = response.responseContent
            val reader = BufferedReader(InputStreamReader(res!!))
            // Only the first line of the body is parsed, so the JSON must arrive on one line.
            val jsonString = reader.use { it.readLine() }
            val json = JSONObject(jsonString)
            // If slots or today's entry is missing, the chained call throws NullPointerException;
            // an entry without enabled yields false.
            val status = json.optJSONObject(SLOTS)
                .optJSONObject(DateUtils.todayWeekDay())
                .optBoolean(ENABLED)
            mShopStatus.postValue(status)
        } else {
            // An error response with no body posts nothing.
            if (response.responseContent != null) {
                val reader = BufferedReader(InputStreamReader(response.responseContent))
                val jsonString = reader.use { it.readLine() }
                val json = JSONObject(jsonString)
                val code = json.optString(ERROR_CODE)

                if (code == EXPIRED_TOKEN_CODE) {
                    val isTokenRefreshed = LoginManager.refreshToken()

                    if (isTokenRefreshed) {
                        // Calling again builds fresh headers, which picks up the refreshed token.
                        getShopStatusInfo()
                    } else {
                        LoginManager.loggedIn.postValue(LoginStatus.ERROR)
                    }
                } else {
                    LoginManager.loggedIn.postValue(LoginStatus.ERROR)
                }

            }
        }
    }

    fun changeShopStatus(status: Boolean) {
        val URL = SHOP_SLOTS_URL + ShopInfoManager.mShopInfo.value!!.webzineId +"/delivery_slots/"

        val headers = setHeaders()

        val jsonToSend = JSONObject()

        // Builds {"slots":{"<today>":{"enabled":status}}}, so only today's entry is sent.
        val statusObject = JSONObject().put(ENABLED, status)

        val slotsObject = JSONObject().put(DateUtils.todayWeekDay(), statusObject)

        jsonToSend.put(SLOTS, slotsObject)

        val response = GBNetworkManager.doPATCHRequestJSON(URL, jsonToSend, headers)
        if (!response.isBadRequest) {
            val res = response.responseContent
            val reader = BufferedReader(InputStreamReader(res!!))
            val jsonString = reader.use { it.readLine() }
            val json = JSONObject(jsonString)
            val returnedStatus = json.optJSONObject(SLOTS)
                .optJSONObject(DateUtils.todayWeekDay())
                .optBoolean(ENABLED)
            // Posts the value the server returned, not the requested one.
            mShopStatus.postValue(returnedStatus)
        } else {
            if (response.responseContent != null) {
                val reader = BufferedReader(InputStreamReader(response.responseContent))
                val jsonString = reader.use { it.readLine() }
                val json = JSONObject(jsonString)
                val code = json.optString(ERROR_CODE)

                if (code == EXPIRED_TOKEN_CODE) {
                    val isTokenRefreshed = LoginManager.refreshToken()

                    if (isTokenRefreshed) {
                        // Retries with the same requested status.
                        changeShopStatus(status)
                    } else {
                        LoginManager.loggedIn.postValue(LoginStatus.ERROR)
                    }
                } else {
                    LoginManager.loggedIn.postValue(LoginStatus.ERROR)
                }

            }
        }
    }
}
