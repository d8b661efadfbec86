/*
 * Two tax modes; ShopInfo picks one by exact name through valueOf.
 */
package com.obvizo.shopcompanionapp.shopinfo.models.classes

enum class TaxMode {
    INCL_TAXES, EXCL_TAXES
}
