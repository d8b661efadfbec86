/*
 * Process-wide holder for the library's resource groups. init must receive a context before the
 * string lookups can read Android resources. Until then they return built-in fallback text.
 */
package com.obvizo.gbuikit.resources

import android.content.Context
import com.obvizo.gbuikit.resources.string.GBUIStringResources
import java.lang.ref.WeakReference

class GBUIResources private constructor() {

    //region NESTED CLASS

    companion object {

        /**
         * Created eagerly, so getInstance always returns this same object.
         */
        private val instance = GBUIResources()

        @JvmStatic fun getInstance() = instance
    }

    //endregion


    //region PROPERTIES

    private var context: WeakReference<Context>? = null

    val string = GBUIStringResources()

    //endregion


    //region INIT

    fun init(applicationContext: Context) {
        this.context = WeakReference(applicationContext)
        // Forwards the context so the string group caches its Resources.
        this.string.init(applicationContext)
    }

    //endregion
}
