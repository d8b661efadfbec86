/*
 * Fills an order's price summary cell with subtotal, tax, shipping and total. Each value is
 * formatted by the ShopInfo currently held in ShopInfoManager. The tax label depends on the
 * order's tax mode, and a zero shipping price is shown as the free label. Shop info must already
 * be loaded, and the pricing details must hold each amount; otherwise the !! operators throw.
 */
package com.obvizo.shopcompanionapp.orders.details.indicators

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.shopcompanionapp.R
import com.obvizo.shopcompanionapp.orders.details.views.DetailsPriceItemView
import com.obvizo.shopcompanionapp.orders.details.views.DetailsPriceItemView.PricesUIParameters
import com.obvizo.shopcompanionapp.orders.models.classes.Order
import com.obvizo.shopcompanionapp.shopinfo.managers.ShopInfoManager
import com.obvizo.shopcompanionapp.shopinfo.models.classes.ShopInfo
import com.obvizo.shopcompanionapp.shopinfo.models.classes.TaxMode
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * The wrapped Order supplies pricingDetails and taxMode, the only order data this cell reads.
 */
class PricesIndicator(order: Order) : GBRecyclerViewIndicator<DetailsPriceItemView, Order, PricesUIParameters>(order)
{
    override fun getUIParameters(sectionId: String?): PricesUIParameters =
        DetailsPriceItemView.PricesUIParameters

    override fun getViewCell(context: Context?, parent: ViewGroup?): DetailsPriceItemView
    {
        return DetailsPriceItemView(context)
    }

    override fun initCell(gbRecyclerViewHolder: GBRecyclerViewHolder<DetailsPriceItemView>?, uiParameters: PricesUIParameters?)
    {
    }

    override
    fun refreshCell(viewHolder: GBRecyclerViewHolder<DetailsPriceItemView>?, adapter: GBBaseRecyclerAdapter<*>?, uiParameters: PricesUIParameters?, position: Int, columnPosition: Int)
    {
        // This needs the shared shop info to be loaded first; reading it while empty throws a
        // NullPointerException.
        val shopInfo: ShopInfo = ShopInfoManager.mShopInfo.value!!

        viewHolder!!.view.findViewById<TextView>(R.id.subtotalValue).text = shopInfo.treatPrice(objectData.pricingDetails?.subTotalPrice!!)

        // INCL_TAXES gets the "tax included" label; every other mode gets the plain tax label.
        if (objectData.taxMode == TaxMode.INCL_TAXES) viewHolder.view.findViewById<TextView>(R.id.taxesTitle).text = viewHolder.view.resources.getString(R.string.COMPANION_DETAILS_PRICING_TAX_INCL)
        else viewHolder.view.findViewById<TextView>(R.id.taxesTitle).text = viewHolder.view.resources.getString(R.string.COMPANION_DETAILS_PRICING_TAX)

        viewHolder.view.findViewById<TextView>(R.id.taxValue).text = shopInfo.treatPrice(objectData.pricingDetails?.taxAmount!!)

        // Shipping that rounds to zero at the shop's precision is shown as free
        if (BigDecimal(objectData.pricingDetails?.shippingPrice!!.toString()).setScale(shopInfo.priceFormat.decimalPrecision!!, RoundingMode.UP).toDouble() == 0.0)
            // The shop's decimalPrecision must be set. With precision 2, a shipping price of 0.004
            // becomes 0.01 under RoundingMode.UP and is shown as a price, so only a price of zero
            // gets the free label.
            viewHolder.view.findViewById<TextView>(R.id.shippingValue).text = viewHolder.view.resources.getString(R.string.COMPANION_DETAILS_PRINCING_FREE)
        else viewHolder.view.findViewById<TextView>(R.id.shippingValue).text = shopInfo.treatPrice(objectData.pricingDetails?.shippingPrice!!)

        // The total is shown exactly as given in pricingDetails and is not recomputed from the
        // other lines.
        viewHolder.view.findViewById<TextView>(R.id.totalValue).text = shopInfo.treatPrice(objectData.pricingDetails?.totalPrice!!)
    }
}
