/*
 * Keeps the shop's settings in one shared LiveData and refreshes them in two steps: loadShopInfo
 * first posts any ShopInfo found in the file cache, then requests the shop from the server by
 * webzine id. A good reply is parsed into ShopInfo, set on the main thread, written back to the
 * cache file, and its webzine id is saved to shared preferences. A bad reply carrying error code
 * 1997 shows a toast instead. deleteShopInformation removes the saved id and both cache files.
 */
package com.obvizo.shopcompanionapp.shopinfo.managers

import android.content.Context.MODE_PRIVATE
import android.widget.Toast

import androidx.lifecycle.MutableLiveData

import com.obvizo.shopcompanionapp.R
import com.obvizo.shopcompanionapp.application.GBApplication
import com.obvizo.shopcompanionapp.cache.GBCacheManager
import com.obvizo.shopcompanionapp.login.manager.LoginManager
import com.obvizo.shopcompanionapp.network.GBHttpResponse
import com.obvizo.shopcompanionapp.network.GBNetworkManager
import com.obvizo.shopcompanionapp.shopinfo.models.classes.ShopInfo

import java.io.BufferedReader
import java.io.InputStreamReader

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.json.JSONObject

object ShopInfoManager {

    /**
     * Observers read shop settings here; the cache step posts into it from any thread, while the
     * server result is assigned on the main thread.
     */
    var mShopInfo: MutableLiveData<ShopInfo> = MutableLiveData()

    private const val SHOP_INFO_TXT_NAME = "ShopInfo.txt"

    /**
     * A getter, so the system property is read again on each request; when companion.server is
     * unset the default host is used.
     */
    private val SHOP_INFO_URL get() = System.getProperty("companion.server", "https://shop-api.example") + "/commerceapi/v1/catalog/commerce/app/"
    private const val SHOP_INFO_ERROR_CODE = "error_code"
    /**
     * Compared through optString, so an error_code sent as the number 1997 matches as well as the
     * string "1997".
     */
    private const val SHOP_INFO_ERROR_CODE_NOT_FOUND = "1997"

    /***************************************************************************
     *--------------------------------- API --------------------------------*
     ***************************************************************************/
    // Get Shop information
    suspend fun loadShopInfo(webzineId: Int) {
        // Cache first so observers get a value before the request returns; the API's value,
        // set on the main thread, then replaces it.
        getShopInfoCache()
        getShopInfoAPI(webzineId)
    }

    // Call the API for shop information
    private suspend fun getShopInfoAPI(webzineId: Int) {
        // For webzineId 42 the request goes to the base path followed by "42/".
        val url = SHOP_INFO_URL + webzineId + "/"

        val reply: GBHttpResponse = GBNetworkManager.doGETRequest(url)
        if (!reply.isBadRequest) {
            // Only the first line of the body is parsed, so the JSON must arrive on one line; a
            // parse failure throws out of this suspend call.
            val shopInfoJson = JSONObject(BufferedReader(InputStreamReader(reply.responseContent)).readLine())
            val shopInfo = ShopInfo(shopInfoJson)
            // Set on the main thread before returning, so callers can read mShopInfo.value next.
            withContext(Dispatchers.Main) { mShopInfo.value = shopInfo }
            GBCacheManager.saveObject(SHOP_INFO_TXT_NAME, shopInfo)
            // Saves the id the server returned, not the webzineId argument.
            saveLoginSharedPreferences(shopInfo.webzineId)
        } else {
            // A reply without a body, or with a body that is not JSON, reads as one without a code.
            val errorInfoJson = runCatching { JSONObject(BufferedReader(InputStreamReader(reply.responseContent)).readLine()) }
                .getOrDefault(JSONObject())
            // Any other error code, or a bad reply without one, ends here with nothing shown.
            if (errorInfoJson.optString(SHOP_INFO_ERROR_CODE).equals(SHOP_INFO_ERROR_CODE_NOT_FOUND)) {
                withContext(Dispatchers.Main) {
                    Toast.makeText(GBApplication.applicationObj.applicationContext, GBApplication.applicationObj.resources.getString(R.string.COMPANION_LOGIN_WRONG_ACCOUNT_TYPE), Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    // Get the information from cache
    private fun getShopInfoCache() {
        // A non-null cached object of another type makes this cast throw.
        val shopInfo: ShopInfo? = GBCacheManager.getObject(SHOP_INFO_TXT_NAME) as ShopInfo?
        if (shopInfo != null) {
            // postValue can be called from any thread and delivers the value later on the main
            // thread.
            mShopInfo.postValue(shopInfo)
        }
    }

    private fun saveLoginSharedPreferences(webzineId: Int) {
        val editorSharedPreferences = GBApplication.applicationObj.getSharedPreferences(GBApplication.SHARED_PREFERENCES, MODE_PRIVATE).edit()
        editorSharedPreferences.putInt(GBApplication.WEBZINE_ID, webzineId)
        editorSharedPreferences.apply()
    }

    /***************************************************************************
     *-------------------------------- LOGOUT -------------------------------*
     ***************************************************************************/
    fun deleteShopInformation() {
        val editorSharedPreferences = GBApplication.applicationObj.getSharedPreferences(GBApplication.SHARED_PREFERENCES, MODE_PRIVATE).edit()
        editorSharedPreferences.remove(GBApplication.WEBZINE_ID)
        editorSharedPreferences.apply()

        // Also removes the file named by LoginManager, so logout clears that basic shop record as
        // well as this one.
        GBCacheManager.deleteFileFromCache(LoginManager.BASIC_SHOP_INFO_TXT)
        GBCacheManager.deleteFileFromCache(SHOP_INFO_TXT_NAME)
    }

}
