package com.obvizo.shopcompanionapp.orders.details.indicators

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions.bitmapTransform
import com.obvizo.gbuikit.components.imageview.GBUIImageView
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.shopcompanionapp.R
import com.obvizo.shopcompanionapp.orders.details.views.DetailsProductCell
import com.obvizo.shopcompanionapp.orders.details.views.DetailsProductCell.ProductUIParameters
import com.obvizo.shopcompanionapp.orders.list.indicators.OrderIndicator
import com.obvizo.shopcompanionapp.orders.models.classes.Product
import com.obvizo.shopcompanionapp.shopinfo.managers.ShopInfoManager
import java.math.BigDecimal

/**
 * Indicator to show a product of an order in the order details.
 */
class ProductIndicator(product: Product) : GBRecyclerViewIndicator<DetailsProductCell, Product, ProductUIParameters>(product) {

    override fun getViewCell(context: Context?, parent: ViewGroup?): DetailsProductCell {
        return DetailsProductCell(context)
    }

    override fun initCell(viewHolder: GBRecyclerViewHolder<DetailsProductCell>?, uiParameters: ProductUIParameters?) {
        // initCell needs non-null parameters; getUIParameters below always returns a
        // ProductUIParameters, so this assertion holds for parameters taken from there.
        viewHolder?.view?.initUI(uiParameters!!)
    }

    override fun refreshCell(
        viewHolder: GBRecyclerViewHolder<DetailsProductCell>?,
        adapter: GBBaseRecyclerAdapter<*>?,
        uiParameters: ProductUIParameters?,
        position: Int,
        columnPosition: Int
    ) {
        // When shop info is not loaded yet, the price text below becomes null instead of a
        // formatted value.
        var shopInfo  = ShopInfoManager.mShopInfo.value
        // Get ImageView
        if (objectData.productPhoto.isNotEmpty()) {
            // Both branches go through Glide, so the placeholder gets the same rounded corners and
            // replaces any image still loading into this view.
            Glide.with(viewHolder!!.view.context)
                .load(objectData.productPhoto)
                .apply(bitmapTransform(RoundedCorners(10)))
                .into(viewHolder.view.findViewById<GBUIImageView>(R.id.detailsImgViewThumbnail))
        } else {
            Glide.with(viewHolder!!.view.context)
                .load(ContextCompat.getDrawable(viewHolder.view.context, R.drawable.ic_noimage_icon))
                .apply(bitmapTransform(RoundedCorners(10)))
                .into(viewHolder.view.findViewById<GBUIImageView>(R.id.detailsImgViewThumbnail))
        }
        // Get product name
        viewHolder.view.findViewById<TextView>(R.id.textViewProductName).text = objectData.productName

        // Get options
        objectData.optionValues?.keys?.let {
            // Builds one "Key: value" line per option. For example, {size=M, color=red} becomes
            // "Size: M\nColor: red".
            var optionsText = ""
            for (key in it) {
                optionsText += key.capitalize() + ": " + objectData.optionValues!![key] + "\n"
            }
            // Removes the trailing newline. An empty map yields an empty string and shows the
            // view; only a null map hides it. A recycled cell may come hidden, so it is shown here.
            optionsText = optionsText.dropLast(1)
            viewHolder.view.findViewById<TextView>(R.id.textViewProductOptional).text = optionsText
            viewHolder.view.findViewById<TextView>(R.id.textViewProductOptional).visibility = View.VISIBLE
        } ?: run {
            viewHolder.view.findViewById<TextView>(R.id.textViewProductOptional).visibility = View.GONE
        }

        // Get quantity
        viewHolder.view.findViewById<TextView>(R.id.textViewProductQuantity).text =
            viewHolder.view.resources.getString(R.string.COMPANION_DETAILS_PRODUCT_QUANTITY).replace(OrderIndicator.ITEMS_NUMBER, objectData.productQuantity.toString())

        // Shows the line total, not the unit price, multiplied exactly: 3.2 × 3 formats 9.6.
        viewHolder.view.findViewById<TextView>(R.id.textViewProductPrice).text = shopInfo?.treatPrice(
            BigDecimal(objectData.productPrice.toString()).multiply(BigDecimal(objectData.productQuantity)).toDouble())
    }

    override fun getUIParameters(sectionId: String?): ProductUIParameters {
        return ProductUIParameters()
    }
}
