/*
 * Fills one order-details list cell with a single Order. The cell shows the header, origin,
 * customer, address, payment, shipping, phone, note, company/VAT and a receipt button. The wrapped
 * order is read as objectData. The framework creates the cell with getViewCell, prepares it once
 * with initCell and fills it in refreshCell. Each optional section gets its visibility set in both
 * branches on every refresh. The refresh also reads shared state from ShopInfoManager and
 * LoginManager. Taps hand off to a map app, the dialer or the system DownloadManager.
 */
package com.obvizo.shopcompanionapp.orders.details.indicators

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.text.SpannableString
import android.text.style.ImageSpan
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentActivity
import com.obvizo.gbuikit.components.button.GBUIButton
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.shopcompanionapp.R
import com.obvizo.shopcompanionapp.login.manager.LoginManager
import com.obvizo.shopcompanionapp.orders.details.views.DetailsItemView
import com.obvizo.shopcompanionapp.orders.list.indicators.OrderIndicator
import com.obvizo.shopcompanionapp.orders.models.classes.Order
import com.obvizo.shopcompanionapp.orders.models.enumerations.OrderStatus
import com.obvizo.shopcompanionapp.orders.models.enumerations.ShippingType
import com.obvizo.shopcompanionapp.shopinfo.managers.ShopInfoManager
import com.obvizo.shopcompanionapp.utils.DateUtils

/**
 * Indicator that ties an Order to a DetailsItemView cell and its
 * DetailsItemView.DetailsUIParameters.
 */
class InformationIndicator(order: Order) :
    GBRecyclerViewIndicator<DetailsItemView, Order, DetailsItemView.DetailsUIParameters>(order) {

    companion object {
        /**
         * File name prefix for downloaded invoices, so orderNum 1042 is saved as orderN1042.pdf in
         * Downloads.
         */
        const val PREFIX_ORDER_INVOICE = "orderN"
    }

    override fun getViewCell(context: Context?, parent: ViewGroup?): DetailsItemView {

        return DetailsItemView(context)
    }

    override fun initCell(
        viewHolder: GBRecyclerViewHolder<DetailsItemView>?,
        uiParameters: DetailsItemView.DetailsUIParameters?
    ) {
        // uiParameters is asserted non-null, so a null value throws NullPointerException here.
        viewHolder?.view?.initUI(uiParameters!!)
    }

    override fun refreshCell(
        viewHolder: GBRecyclerViewHolder<DetailsItemView>?,
        adapter: GBBaseRecyclerAdapter<*>?,
        uiParameters: DetailsItemView.DetailsUIParameters?,
        position: Int,
        columnPosition: Int
    ) {
        // Converts the purchase timestamp from OrderIndicator.ORDER_CREATION_FORMAT into the
        // COMPANION_DATE_FORMAT string. The viewHolder!! here makes every later viewHolder use
        // smart-cast to non-null.
        val purchaseDate = DateUtils.parseDateTime(
            this.objectData.purchaseDate,
            OrderIndicator.ORDER_CREATION_FORMAT,
            viewHolder!!.view.resources.getString(R.string.COMPANION_DATE_FORMAT),
            true
        )

        viewHolder.view.findViewById<TextView>(R.id.orderNumberTxt).text = "#${this.objectData.orderNum}"
        viewHolder.view.findViewById<TextView>(R.id.orderDateTxt).text = purchaseDate

        // getOrigin's result is indexed directly, so it needs at least two entries: entry 0 is the
        // channel, upper-cased with the default locale, and entry 1 is the device.
        val orderPlatform = this.objectData.getOrigin(viewHolder.view)
        viewHolder.view.findViewById<TextView>(R.id.orderChannelTxt).text = orderPlatform[0].toUpperCase()
        viewHolder.view.findViewById<TextView>(R.id.orderDeviceTxt).text = orderPlatform[1]

        viewHolder.view.findViewById<TextView>(R.id.orderCustomerName).text =
            "${this.objectData.firstName} ${this.objectData.lastName}"

        // The address row appears only for a non-empty address on a non-pickup order; the else
        // branch hides it so a previous binding cannot stay visible.
        if (this.objectData.shippingInformation?.address.isNullOrEmpty().not()
            && this.objectData.shippingMethod?.shippingType != ShippingType.pickup
        ) {
            // Two trailing spaces are appended and the ImageSpan covers only the last one, so the
            // map icon replaces it while the other leaves a gap. A 10-character address becomes 12
            // characters, with the icon spanning 11 to 12.
            val addressText =
                SpannableString("${this.objectData.shippingInformation?.address}  ")
            addressText.run {
                setSpan(
                    ImageSpan(viewHolder.view.context, R.drawable.ic_map_drawable, ImageSpan.ALIGN_BASELINE),
                    this.length - 1,
                    this.length,
                    0
                )
            }

            viewHolder.view.findViewById<TextView>(R.id.orderCustomerAddress).isVisible = true
            viewHolder.view.findViewById<TextView>(R.id.orderCustomerAddress).text = addressText
            viewHolder.view.findViewById<TextView>(R.id.orderCustomerAddress).setOnClickListener {
                // The geo:0,0?q= URI asks a map app to search for the query text; Uri.encode
                // escapes spaces and punctuation in the address.
                if (viewHolder.view.context is FragmentActivity) {
                    val navigationIntent = Uri.parse(
                        "geo:0,0?q=${Uri.encode(this.objectData.shippingInformation?.address)}"
                    )
                    val intent = Intent(Intent.ACTION_VIEW, navigationIntent)
                    viewHolder.view.context.startActivity(intent)
                }
            }
        } else {
            viewHolder.view.findViewById<TextView>(R.id.orderCustomerAddress).isVisible = false
        }

        // The same payment-type display string is compared again below to decide whether the
        // receipt button appears.
        viewHolder.view.findViewById<TextView>(R.id.orderPayment).text =
            this.objectData.transactions?.getPaymentType(viewHolder.view)
        // With a delivery slot the text has three lines: shipping name, localized slot date, and
        // COMPANION_ORDER_BETWEEN with its HOUR_START and HOUR_END placeholders replaced
        // case-sensitively. The let block ends in an assignment and yields Unit, so the run branch
        // runs only when shippingMethod or deliverySlot is null and shows just the name.
        this.objectData.shippingMethod?.deliverySlot?.let { deliverySlot ->
            val date = DateUtils.parseDateTime(
                deliverySlot.date,
                DateUtils.DEFAULT_SLOT_DATE_FORMAT,
                viewHolder.view.resources.getString(R.string.COMPANION_DATE_FORMAT),
                true
            )

            val hourStart = DateUtils.parseDateTime(
                deliverySlot.slotStart,
                OrderIndicator.DEFAULT_SLOT_HOUR_FORMAT,
                viewHolder.view.resources.getString(R.string.COMPANION_TIME_FORMAT),
                false
            )

            val hourEnd = DateUtils.parseDateTime(
                deliverySlot.slotEnd,
                OrderIndicator.DEFAULT_SLOT_HOUR_FORMAT,
                viewHolder.view.resources.getString(R.string.COMPANION_TIME_FORMAT),
                false
            )

            val orderText = "${this.objectData.shippingMethod?.shippingName}\n" +
                    "$date\n${
                        viewHolder.view.resources.getString(R.string.COMPANION_ORDER_BETWEEN)
                            .replace(OrderIndicator.HOUR_START, hourStart, false)
                            .replace(OrderIndicator.HOUR_END, hourEnd, false)
                    }"

            viewHolder.view.findViewById<TextView>(R.id.orderShippingMethod).text = orderText
        } ?: run {
            viewHolder.view.findViewById<TextView>(R.id.orderShippingMethod).text =
                this.objectData.shippingMethod?.shippingName
        }

        // An empty phone hides the whole phone row. Otherwise a tap opens the dialer with the
        // number prefilled through ACTION_DIAL, which needs no call permission.
        if (this.objectData.phone.isEmpty()) {
            viewHolder.view.findViewById<LinearLayout>(R.id.orderCustomerPhoneLayout).isVisible = false
        } else {
            viewHolder.view.findViewById<LinearLayout>(R.id.orderCustomerPhoneLayout).isVisible = true
            viewHolder.view.findViewById<TextView>(R.id.orderCustomerPhone).text = this.objectData.phone
            viewHolder.view.findViewById<TextView>(R.id.orderCustomerPhone).setOnClickListener {
                if (viewHolder.view.context is FragmentActivity) {
                    val navigationIntent = Uri.parse("tel:${this.objectData.phone}")
                    val intent = Intent(Intent.ACTION_DIAL, navigationIntent)
                    viewHolder.view.context.startActivity(intent)
                }
            }
        }

        if (this.objectData.clientNote.isNotEmpty()) {
            viewHolder.view.findViewById<LinearLayout>(R.id.orderNoteLayout).isVisible = true
            viewHolder.view.findViewById<TextView>(R.id.customerNote).text = this.objectData.clientNote
        } else {
            viewHolder.view.findViewById<LinearLayout>(R.id.orderNoteLayout).isVisible = false
        }

        // Client extra info
        if (this.objectData.clientCompany.isEmpty() && this.objectData.clientVAT.isEmpty()) {
            viewHolder.view.findViewById<LinearLayout>(R.id.orderCustomerVATCompanyLayout).isVisible = false
        } else {
            viewHolder.view.findViewById<LinearLayout>(R.id.orderCustomerVATCompanyLayout).isVisible = true
        }

        if (this.objectData.clientCompany.isEmpty()) {
            viewHolder.view.findViewById<LinearLayout>(R.id.orderCustomerCompanyLayout).isVisible = false
        } else {
            viewHolder.view.findViewById<LinearLayout>(R.id.orderCustomerCompanyLayout).isVisible = true
            viewHolder.view.findViewById<TextView>(R.id.orderCustomerCompany).text = this.objectData.clientCompany
        }

        if (this.objectData.clientVAT.isEmpty()) {
            viewHolder.view.findViewById<LinearLayout>(R.id.orderCustomerVATLayout).isVisible = false
        } else {
            viewHolder.view.findViewById<LinearLayout>(R.id.orderCustomerVATLayout).isVisible = true
            viewHolder.view.findViewById<TextView>(R.id.orderCustomerVAT).text = this.objectData.clientVAT
        }

        // Button Get Receipt
        if (this.objectData.currOrderStatus != OrderStatus.CANCELLED
            && this.objectData.transactions?.getPaymentType(viewHolder.view) != viewHolder.view.resources.getString(
                R.string.COMPANION_ORDERS_PAYMENTTYPE_OFFLINE
            )
            && ShopInfoManager.mShopInfo.value!!.invoicesDisabled.not()
        ) {
            viewHolder.view.findViewById<GBUIButton>(R.id.buttonGetReceipt).isVisible = true
            // Orders without a receipt get the invoice label; orders with hasReceipt get the
            // receipt label.
            if (this.objectData.hasReceipt.not()) {
                viewHolder.view.findViewById<GBUIButton>(R.id.buttonGetReceipt).text =
                    viewHolder.view.resources.getString(
                        R.string.COMPANION_DETAILS_INVOICE_BUTTON
                    )
            } else {
                viewHolder.view.findViewById<GBUIButton>(R.id.buttonGetReceipt).text =
                    viewHolder.view.resources.getString(
                        R.string.COMPANION_DETAILS_RECEIPT_BUTTON
                    )
            }

            viewHolder.view.findViewById<GBUIButton>(R.id.buttonGetReceipt).setOnClickListener {
                if (viewHolder.view.context is FragmentActivity
                    && ShopInfoManager.mShopInfo.value != null
                ) {
                    // The invoice URL starts from the companion.server system property, or a
                    // built-in default, then adds the shop's webzineId and the order's internalId.
                    val url =
                        System.getProperty("companion.server", "https://api.shopbackend.example") + "/commerceapi/v1/companion/order/${
                            ShopInfoManager.mShopInfo.value!!.webzineId
                        }" + "/order/" +
                                "${this.objectData.internalId}" + "/invoice/"

                    // The access token goes in a "token" header, and the PDF is saved to the
                    // public Downloads folder. A notification is shown while the download runs and
                    // after it completes.
                    val request = DownloadManager.Request(Uri.parse(url))
                        .addRequestHeader("token", LoginManager.authenticationTokens?.accessToken)
                        .setDestinationInExternalPublicDir(
                            Environment.DIRECTORY_DOWNLOADS,
                            "${PREFIX_ORDER_INVOICE}${this.objectData.orderNum}.pdf"
                        )
                        .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)

                    val manager =
                        viewHolder.view.context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager

                    // The download id returned by enqueue is not kept, so nothing here follows
                    // progress or failures; the system service handles the transfer.
                    manager.enqueue(request)
                }
            }
        } else {
            viewHolder.view.findViewById<GBUIButton>(R.id.buttonGetReceipt).isVisible = false
        }
    }

    /**
     * Returning false reports to the framework that this indicator's view is not reused.
     */
    override fun isViewAllowedReuse(): Boolean {
        return false
    }

    /**
     * Returns a new default DetailsUIParameters on each call, whatever the sectionId.
     */
    override fun getUIParameters(sectionId: String?): DetailsItemView.DetailsUIParameters {
        return DetailsItemView.DetailsUIParameters()
    }
}
