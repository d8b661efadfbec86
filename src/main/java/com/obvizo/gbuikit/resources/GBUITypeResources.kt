/*
 * Base for resource groups. init stores a weak context and the context's Resources. Before init,
 * resources is null, so subclass lookups through it yield null.
 */
package com.obvizo.gbuikit.resources

import android.content.Context
import android.content.res.Resources
import java.lang.ref.WeakReference

abstract class GBUITypeResources {

    //region PROPERTIES

    protected var context: WeakReference<Context>? = null
    protected var resources: Resources? = null

    //endregion


    //region INIT

    fun init(context: Context) {
        this.context = WeakReference(context)
        // Resources is held directly, so lookups do not depend on the weak context.
        this.resources = context.resources
    }

    //endregion
}
