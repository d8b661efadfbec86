/*
 * Receives Firebase push messages and turns each data payload into a system notification for one
 * order, and stores and forwards refreshed push tokens. onMessageReceived reads the type, title,
 * body and order id from the message's data map. It makes sure the notification channel exists and
 * picks the screen to open from whether ShopInfoManager already holds shop info. It then wraps
 * that screen's intent in a PendingIntent and posts the notification under the order id.
 * onNewToken writes the token to shared preferences before it calls LoginManager.sendPushToken.
 */
package com.obvizo.shopcompanionapp.notifications

import android.app.NotificationChannel
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.obvizo.shopcompanionapp.R
import com.obvizo.shopcompanionapp.application.GBApplication
import com.obvizo.shopcompanionapp.login.manager.LoginManager
import com.obvizo.shopcompanionapp.orders.list.activities.OrderListNoSlotsActivity
import com.obvizo.shopcompanionapp.shopinfo.managers.ShopInfoManager
import com.obvizo.shopcompanionapp.splashscreen.activities.SplashScreenActivity
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class NotificationManager: FirebaseMessagingService() {

    private val TAG = android.app.NotificationManager::class.simpleName

    /**
     * Keys used in the push data map, in intent extras and in shared preferences; CHANNEL_ID is
     * the only one used as a channel id.
     */
    companion object{
        const val CHANNEL_ID = "new_order"
        const val TITLE = "message_title"
        const val BODY = "message_body"
        const val NOTIFICATION_TYPE = "internal_notification_type"
        const val ORDER_ID = "order_id"
        const val BUNDLE = "bundle"
        const val PUSH_TOKEN ="push_token"


    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)

        // The payload's type value becomes the user-visible channel name, while the id passed with
        // it is always CHANNEL_ID, so every message goes to one channel. A payload without this
        // key throws a NullPointerException before anything is shown.
        val channelName = remoteMessage.data[NOTIFICATION_TYPE]!!
        //creating notification channel
        notificationChannel(channelName, CHANNEL_ID)
        val activityIntent : Intent
        val bundle = Bundle()
        // The two screens get the order id in different shapes: the splash screen receives it as a
        // plain ORDER_ID extra, and the order list receives it inside a Bundle stored under
        // BUNDLE.
        if(ShopInfoManager.mShopInfo.value == null){
            //make it load shop info
            activityIntent = Intent(this, SplashScreenActivity::class.java)
            activityIntent.putExtra(ORDER_ID,remoteMessage.data[ORDER_ID])
        } else {
            //shop info already loaded: go directly to the order list
            activityIntent = Intent(this, OrderListNoSlotsActivity::class.java)
            bundle.putString(ORDER_ID, remoteMessage.data[ORDER_ID])
            activityIntent.putExtra(BUNDLE, bundle)
        }
        // If the target activity is already in the task, the activities above it are cleared and
        // the existing instance gets this intent instead of a new one being started.
        activityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        // The order id must be present and parse as an Int, or this throws.
        val notificationId = remoteMessage.data[ORDER_ID]!!.toInt()
        // The order id is the request code, so each order's notification keeps a PendingIntent of
        // its own; with FLAG_UPDATE_CURRENT a new message for the same order replaces its extras.
        val pendingIntent = PendingIntent.getActivity(GBApplication.applicationObj.applicationContext,
            notificationId, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT)

        val builder = NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_companion_logo)
            .setColor(ContextCompat.getColor(applicationContext, R.color.colorGradientEnd))
            .setColorized(true)
            .setContentTitle(remoteMessage.data[TITLE])
            .setContentText(remoteMessage.data[BODY])
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)

        val notificationManager = NotificationManagerCompat.from(GBApplication.applicationObj.applicationContext)
        // The order id doubles as the notification id, so a repeated id replaces the earlier
        // notification.
        notificationManager.notify(notificationId, builder.build())
    }

    /**
     * The token is saved first and then sent, so a copy is kept on the device even if sending does
     * not succeed.
     */
    override fun onNewToken(token: String) {
        super.onNewToken(token)

        //saving token
        val sharedPreferences = GBApplication.applicationObj.getSharedPreferences(GBApplication.SHARED_PREFERENCES, Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        editor.putString(PUSH_TOKEN, token)
        editor.apply()

        //sending push token
        LoginManager.sendPushToken()

    }

    /**
     * Channels exist only from Android O (API 26); on older versions nothing is created and the
     * builder's channel id has no effect.
     */
    private fun notificationChannel(channelName : String, channelId : String){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            val importance = android.app.NotificationManager.IMPORTANCE_DEFAULT
            val channel = NotificationChannel(channelId, channelName, importance)
            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as android.app.NotificationManager
            notificationManager.createNotificationChannel(channel)
        }
    }



}
