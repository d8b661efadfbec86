package com.obvizo.shopcompanionapp.orders.list.adapters

import androidx.fragment.app.Fragment
import com.obvizo.recyclerindicator.GBBaseAdapterConfigs
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.shopcompanionapp.R
import com.obvizo.shopcompanionapp.application.GBApplication
import com.obvizo.shopcompanionapp.orders.list.indicators.DaysIndicator
import com.obvizo.shopcompanionapp.orders.list.indicators.OrderIndicator
import com.obvizo.shopcompanionapp.orders.list.indicators.TitleIndicator
import com.obvizo.shopcompanionapp.orders.models.classes.Order
import com.obvizo.shopcompanionapp.shopinfo.managers.ShopInfoManager

class OrdersAdapter(fragment: Fragment, adapterConfigs: GBBaseAdapterConfigs) : 
    GBBaseRecyclerAdapter<Order>(fragment.activity, adapterConfigs) {
    
    /**
     * Splits the orders into those with and without a delivery slot, then builds the final list
     * with one group placed first according to the shop setting. For example, if A has no slot, B
     * and C fall on one day and D on another, and deliverySlots is true, the result is: slot
     * title, day title, B, C, day title, D, no-slot title, A.
     */
    override fun addListData(listData: MutableList<Order>, cleanListBefore: Boolean) {
        
        /**
         * Cette liste contiendra la liste finale des indicateurs à mettre
         * à jour une fois que l'on a trié les commandes avec créneau de livraison et
         * celles sans créneau.
         */
        val indicators = ArrayList<GBRecyclerViewIndicator<*, *, *>>()
        
        /**
         * Trier la liste pour regrouper les commandes ayant un créneaux de livraison et
         * celles n'en ayant pas et créer des indicateurs pour chaque catégorie
         */
        val ordersSlots = ArrayList<Order>()
        val ordersNoSlots = ArrayList<Order>()
        
        // The split keeps the incoming order inside each group, so the day grouping below relies
        // on the caller's sorting.
        listData.forEach { order ->
            if (order.shippingMethod?.deliverySlot == null)
                ordersNoSlots.add(order)
            else ordersSlots.add(order)
        }
        
        // Each group is given the other one so it can tell whether a section title is needed.
        val orderSlotsIndicator = addSlotsIndicators(ordersSlots, ordersNoSlots)
        val orderNoSlotsIndicator = addNoSlotsIndicators(ordersNoSlots, ordersSlots)
        
        /**
         * Ajouter les listes des commandes dans l'ordre approprié selon le réglage de la boutique.
         */
        val shopInfo = ShopInfoManager.mShopInfo.value!!
        // Slotted orders come first only when the shop uses delivery slots.
        if (shopInfo.deliverySlots) {
            indicators.addAll(orderSlotsIndicator)
            indicators.addAll(orderNoSlotsIndicator)
        } else {
            indicators.addAll(orderNoSlotsIndicator)
            indicators.addAll(orderSlotsIndicator)
        }
        
        /**
         * Ajouter les indicateurs
         */
        addGBListIndicators(indicators, cleanListBefore)
    }
    
    /**
     * Cette méthode génère la liste des indicateurs de la partie de la liste
     * qui contient les commandes sans créneaux de livraison.
     * @return ArrayList<GBRecyclerViewIndicator<*, *, *>>
     */
    private fun addNoSlotsIndicators(ordersNoSlots: ArrayList<Order>, ordersSlots: ArrayList<Order>): ArrayList<GBRecyclerViewIndicator<*, *, *>> {
        val indicators = ArrayList<GBRecyclerViewIndicator<*, *, *>>()
    
        /**
         * Ne rien ajouter s'il n'y a aucune commande à afficher
         */
        if (ordersNoSlots.size == 0)
            return indicators
    
        /**
         * Ajouter un titre s'il y a des commandes dans les deux types dans la liste
         */
        if (ordersSlots.isNotEmpty()) {
            val title = GBApplication.applicationObj.resources.getString(R.string.COMPANION_ORDER_NO_SLOT)
            indicators.add(TitleIndicator(title))
        }
    
        /**
         * Ajouter les indicateurs des commandes
         */
        ordersNoSlots.forEach { order ->
            indicators.add(OrderIndicator(order))
        }
    
        return indicators
    }
    
    /**
     * Cette méthode parcoure la liste des commandes, itèrent de commande en
     * commande pour créer des listes pour chaque journée, créer éventuellement
     * des titres pour chaque journée et ajouter les commandes en utilisant OrderIndicator
     * pour créer sous-listes au niveau de la liste globale des commandes.
     * @return ArrayList<GBRecyclerViewIndicator<*, *, *>>
     */
    private fun addSlotsIndicators(ordersSlots: ArrayList<Order>, ordersNoSlots: ArrayList<Order>): ArrayList<GBRecyclerViewIndicator<*, *, *>> {
        val indicators = ArrayList<GBRecyclerViewIndicator<*, *, *>>()
    
        /**
         * Ne rien ajouter s'il n'y a aucune commande à afficher
         */
        if (ordersSlots.size == 0)
            return indicators
    
        /**
         * Ajouter un titre s'il y a des commandes dans les deux types dans la liste
         */
        if (ordersNoSlots.isNotEmpty()) {
            val title = GBApplication.applicationObj.resources.getString(R.string.COMPANION_ORDER_DELIVERY_SLOTS)
            indicators.add(TitleIndicator(title))
        }
    
        /**
         * Grouper les commandes par journée
         */
        var currentDate = ""
        ordersSlots.forEach { order ->
            val date = order.shippingMethod?.deliverySlot?.date
            
            if (date == currentDate)
                indicators.add(OrderIndicator(order)) // ajouter la commande à la liste de la journée courante
            else {
                currentDate = order.shippingMethod?.deliverySlot?.date!! // passer à la nouvelle journée courante
                
                /**
                 * Ajouter un titre pour la journée courante
                 */
                indicators.add(DaysIndicator(currentDate))
                
                /**
                 * Ajouter la commande à la liste de la journée courante après les indicateurs
                 */
                indicators.add(OrderIndicator(order))
            }
        }
    
        return indicators
    }
    
    override fun getGBColumnsCount(): Int = 1
    override fun getLayoutManagerType(): GBRecyclerLayoutManagerType = GBRecyclerLayoutManagerType.LINEAR_LAYOUT
}
