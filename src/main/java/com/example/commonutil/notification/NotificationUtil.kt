/*
 * Builds notifications from a ChannelInfo entry and registers, groups or deletes one Android O+
 * channel per enum value. It also works out whether the system notification bar is dark by
 * building a throwaway notification, rendering its content view and sampling the title text
 * colour. The result is cached in PreferenceStore under one key: checkColorOfNotificationBar
 * re-measures it on a background thread, and isDarkNotificationBar(context, false) reads the
 * cache, measuring only when nothing is stored. Call createNotificationChannels before initGroups,
 * because grouping only touches channels that already exist. The titleColor field is shared
 * scratch state between DummyTitleColorReader and getNotificationColorInternal.
 */
package com.example.commonutil.notification

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationChannelGroup
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RemoteViews
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.support.Logger
import androidx.core.app.NotificationCompat
import app.support.PreferenceStore
import androidx.annotation.RequiresApi
import java.util.ArrayList

object NotificationUtil {

    private val tag = NotificationUtil::class.java.simpleName
    private const val keyNotificationBarColor = "keyNotificationBarColor"
    /**
     * Title text given to the probe notification; DummyTitleColorReader finds the title view by
     * matching this exact string.
     */
    private const val dummyTitle = "dummy title"
    /**
     * Limit of 180 on the RGB Euclidean distance; the largest possible distance, black against
     * white, is about 441.7.
     */
    private const val colorThreshold = 100.0 * 1.8
    /**
     * Written by DummyTitleColorReader and read back by getNotificationColorInternal; it keeps its
     * last value between calls, including calls made on the checkColorOfNotificationBar thread.
     */
    private var titleColor = 0

    @JvmStatic
    fun createNotification(
        pContext: Context, pChannelInfo: ChannelInfo, pSmallIconResId: Int,
        pLargeIconResId: Int, pContentViews: RemoteViews?, pContentIntent: PendingIntent?,
        pShouldAutoCancel: Boolean
    ): Notification? {
        // Priority and visibility come from the channel entry so the notification matches its
        // channel; on O and above the channel's own importance governs.
        val builder = NotificationCompat.Builder(pContext, pChannelInfo.channelId)
            .setSmallIcon(pSmallIconResId)
            .setLargeIcon(BitmapFactory.decodeResource(pContext.resources, pLargeIconResId))
            .setContent(pContentViews)
            .setContentIntent(pContentIntent)
            .setAutoCancel(pShouldAutoCancel)
            .setPriority(pChannelInfo.priority).setVisibility(pChannelInfo.lockScreenVisibility)
        // Example: Antutu_PP has PRIORITY_HIGH (1, at least PRIORITY_DEFAULT 0) and vibration and
        // lights on, so the mask is SOUND|VIBRATE|LIGHTS; the PRIORITY_LOW (-1) entries end with
        // 0.
        var defaultMaskNotify = 0
        if (pChannelInfo.priority >= Notification.PRIORITY_DEFAULT) {
            defaultMaskNotify = defaultMaskNotify or Notification.DEFAULT_SOUND
        }
        if (pChannelInfo.shouldVibrate()) {
            defaultMaskNotify = defaultMaskNotify or Notification.DEFAULT_VIBRATE
        }
        if (pChannelInfo.shouldShowLights()) {
            defaultMaskNotify = defaultMaskNotify or Notification.DEFAULT_LIGHTS
        }
        // A zero mask skips setDefaults, so the low-priority channels keep the builder's own
        // defaults.
        if (defaultMaskNotify != 0) {
            builder.setDefaults(defaultMaskNotify)
        }
        return builder.build()
    }

    /**
     * Same priority, visibility and defaults logic as the RemoteViews overload, but uses the
     * standard layout with a title and text.
     */
    @JvmStatic
    fun createNotification(
        pContext: Context, pChannelInfo: ChannelInfo, pSmallIconResId: Int,
        pLargeIconResId: Int, pContentTitle: CharSequence?, pContentText: CharSequence?,
        pContentIntent: PendingIntent?, pShouldAutoCancel: Boolean
    ): Notification? {

        val builder = NotificationCompat.Builder(pContext, pChannelInfo.channelId)
            .setSmallIcon(pSmallIconResId)
            .setLargeIcon(BitmapFactory.decodeResource(pContext.resources, pLargeIconResId))
            .setContentTitle(pContentTitle)
            .setContentText(pContentText)
            .setContentIntent(pContentIntent)
            .setAutoCancel(pShouldAutoCancel)
            .setPriority(pChannelInfo.priority).setVisibility(pChannelInfo.lockScreenVisibility)
        var defaultMaskNotify = 0
        if (pChannelInfo.priority >= Notification.PRIORITY_DEFAULT) {
            defaultMaskNotify = defaultMaskNotify or Notification.DEFAULT_SOUND
        }
        if (pChannelInfo.shouldVibrate()) {
            defaultMaskNotify = defaultMaskNotify or Notification.DEFAULT_VIBRATE
        }
        if (pChannelInfo.shouldShowLights()) {
            defaultMaskNotify = defaultMaskNotify or Notification.DEFAULT_LIGHTS
        }
        if (defaultMaskNotify != 0) {
            builder.setDefaults(defaultMaskNotify)
        }
        return builder.build()
    }

    @JvmStatic
    fun createNotificationChannels(pContext: Context) {
        // Below O nothing is created, because channels do not exist there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Returns silently when the service is unavailable.
            val notificationManager = pContext.getSystemService(NotificationManager::class.java) ?: return
            ChannelInfo.values().forEach { channelInfo ->
                val channel = NotificationChannel(
                        channelInfo.channelId,
                        channelInfo.channelName,
                        channelInfo.importanceMapToPriority).apply {
                    description = channelInfo.channelDescription
                    enableVibration(channelInfo.shouldVibrate())
                    enableLights(channelInfo.shouldShowLights())
                    setShowBadge(channelInfo.canShowBadge())
                    lockscreenVisibility = channelInfo.lockScreenVisibility
                }

                notificationManager.createNotificationChannel(channel)
            }
        }
    }

    /**
     * Puts the channels of ChannelInfo into one group named after the app (O and above); a channel
     * that already has a group keeps it.
     */
    @JvmStatic
    fun initGroups(pContext: Context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager = pContext.getSystemService(NotificationManager::class.java) ?: return
            // The package name is the group id and the app label is the group name, so repeated
            // calls reuse the same group.
            val groupId = pContext.packageName
            notificationManager.createNotificationChannelGroup(
                NotificationChannelGroup(groupId, pContext.applicationInfo.loadLabel(pContext.packageManager)))
            ChannelInfo.values().forEach { channelInfo ->
                val channel = notificationManager.getNotificationChannel(channelInfo.channelId)
                // Channels not yet created come back null and are skipped; channels already in
                // some group keep it.
                if (channel != null && channel.group == null) {
                    channel.group = groupId
                    notificationManager.createNotificationChannel(channel)
                }
            }
        }
    }

    @JvmStatic
    fun deleteNotificationChannels(pContext: Context) {
        // Only ids listed in ChannelInfo are deleted; other channels of the app stay.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            (pContext.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager)?.apply {
                ChannelInfo.values().forEach { channelInfo ->
                    deleteNotificationChannel(channelInfo.channelId)
                }
            }
        }
    }

    /**
     * Callback that iteratorView applies to every view in a tree.
     */
    private interface ViewVisitor {

        fun visit(view: View?)

    }

    @JvmStatic
    fun checkColorOfNotificationBar(pContext: Context) {
        // Forces a fresh measurement (init = true) off the calling thread; the caller gets no
        // result, only the updated cache.
        Thread {
            isDarkNotificationBar(pContext, true)
        }.start()
    }

    /**
     * Collects every TextView it is shown into the caller's list.
     */
    private class TextViewHolder(val list: ArrayList<View>) : ViewVisitor {

        override fun visit(view: View?) {
            if (view is TextView) list.add(view)
        }

    }

    /**
     * If several TextViews match dummyTitle, the last one visited wins; if none match, titleColor
     * keeps its previous value.
     */
    private class DummyTitleColorReader : ViewVisitor {

        override fun visit(view: View?) {
            if (view is TextView && dummyTitle == view.text.toString()) titleColor = view.currentTextColor
        }

    }

    // Stored state: 0 = not yet measured, 1 = dark bar, 2 = light bar
    @JvmStatic
    fun isDarkNotificationBar(pContext: Context, init: Boolean): Boolean {
        // With init set, the stored value is ignored and the bar is always re-measured and
        // re-stored.
        var status: Int
        if (init) {
            status = 0
        } else {
            status = PreferenceStore.getInstance(pContext)
                .getInt(keyNotificationBarColor, 0)
        }
        // Example: a title colour of 0xFF212121 differs from black by 33 per channel, a distance
        // of about 57.2 (under 180), so the text is dark, the bar is light, and 2 is stored. A
        // white title gives about 441.7, so 1 is stored. A failed read returns 0, which counts as
        // black, so the bar is treated as light.
        if (status <= 0) {
            if (isColorsSimilar(getNotificationColor(pContext))) {
                PreferenceStore.getInstance(pContext).putInt(keyNotificationBarColor, 2)
                return false
            }
            PreferenceStore.getInstance(pContext).putInt(keyNotificationBarColor, 1)
            return true
        }
        // Stored 1 means dark; 2, or any other positive value, means not dark.
        return status == 1
    }

    private fun getNotificationColor(context: Context): Int {
        try {
            // Activities use the inflate-the-layout path; every other context applies the
            // RemoteViews.
            if (context is AppCompatActivity) {
                return getNotificationColorCompat(context)
            }
            return getNotificationColorInternal(context)
        } catch (exception: Exception) {
            Logger.error(tag, "NotificationColor ", exception)
        }
        return 0
    }

    private fun getNotificationColorCompat(context: Context): Int {
        Logger.debug(tag, "getNotificationColorCompat ")
        var titleColor = 0
        // No title is set here, so the title is found by position or text size, not by text.
        val notification = NotificationCompat.Builder(context).build()
        var apply = notification.contentView
        if (apply == null) {
            // From N the built notification usually has no contentView, so recoverBuilder
            // re-creates the default one; below N the method returns 0.
            apply = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Notification.Builder.recoverBuilder(context, notification).createContentView()
            } else {
                null
            }
        }
        if (apply != null) {
            val layoutId = apply.layoutId
            // Inflating only the layout id gives the bare template without the notification's
            // data, so the title cannot be matched by its text.
            val expandLayout = LayoutInflater.from(context).inflate(layoutId, null)
            val rootView = expandLayout as? ViewGroup
            val titleTextView = rootView?.findViewById<View>(android.R.id.title) as? TextView
            titleTextView?.apply {
                titleColor = currentTextColor
            } ?: run {
                val list = ArrayList<View>()
                iteratorView(rootView, TextViewHolder(list))
                // Picks the largest TextView by text size, keeping the first on ties; with no
                // TextViews, list[0] throws, and getNotificationColor catches it and returns 0.
                var maxTextSize = Int.MIN_VALUE.toFloat()
                var maxIndex = 0
                for (index in list.indices) {
                    val view = list[index] as TextView
                    val textSize = view.textSize
                    if (textSize > maxTextSize) {
                        maxTextSize = textSize
                        maxIndex = index
                    }
                }
                titleColor = (list[maxIndex] as TextView).currentTextColor
            }
        }
        return titleColor
    }

    private fun getNotificationColorInternal(context: Context): Int {
        Logger.debug(tag, "getNotificationColorInternal ")
        var titleColor = 0
        // The dummy title gives DummyTitleColorReader a text to match.
        val notification = NotificationCompat.Builder(context).setContentTitle(dummyTitle).build()
        var apply = notification.contentView
        if (apply == null) {
            apply = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Notification.Builder.recoverBuilder(context, notification).createContentView()
            } else {
                null
            }
        }
        if (apply != null) {
            // apply inflates the RemoteViews into a FrameLayout parent and binds its values, so
            // the dummy title text is really in the view.
            val expandLayout = apply.apply(context, FrameLayout(context))
            val rootView = expandLayout as? ViewGroup
            val titleTextView = rootView?.findViewById<View>(android.R.id.title) as? TextView
            titleTextView?.apply {
                titleColor = currentTextColor
            } ?: run {
                // The local titleColor shadows the field, hence this.titleColor to read what the
                // visitor stored.
                iteratorView(rootView, DummyTitleColorReader())
                titleColor = this.titleColor
            }
        }
        return titleColor
    }

    private fun isColorsSimilar(pColor: Int, pBaseColor: Int = Color.BLACK): Boolean {
        // Alpha is forced to opaque so only the RGB channels take part in the comparison.
        val baseColor = pBaseColor or -0x1000000
        val color = pColor or -0x1000000
        val r: Int = Color.red(baseColor) - Color.red(color)
        val g: Int = Color.green(baseColor) - Color.green(color)
        val b: Int = Color.blue(baseColor) - Color.blue(color)
        val distance: Double = Math.sqrt((r * r + g * g + b * b).toDouble())
        return (distance < colorThreshold)
    }

    /**
     * Depth-first, parent before children; null views or visitors end that branch.
     */
    private fun iteratorView(view: View?, visitor: ViewVisitor?) {
        if (view != null && visitor != null) {
            visitor.visit(view)
            if (view is ViewGroup) {
                for (index in 0 until view.childCount) iteratorView(view.getChildAt(index), visitor)
            }
        }
    }

    /**
     * Each entry drives both the channel settings and the builder fields; channelId is the key
     * shared by createNotification and the channel methods.
     */
    enum class ChannelInfo(
        var channelId: String,
        var channelName: String,
        var channelDescription: String,
        var priority: Int,
        var mVibrationEnabled: Boolean,
        var mLights: Boolean,
        var mShowBadge: Boolean,
        var lockScreenVisibility: Int
    ) {

        /**
         * The four PRIORITY_LOW entries have no vibration, lights or badge, and get no default
         * sound.
         */
        ANTUTU_MONITOR("Antutu Monitor", "Monitor Notification", "Monitor Battery and CPU", Notification.PRIORITY_LOW, false, false, false, Notification.VISIBILITY_PUBLIC),

        ANTUTU_TEST("Antutu Test", "Test Notification", "Test Running", Notification.PRIORITY_LOW, false, false, false, Notification.VISIBILITY_PUBLIC),

        ANTUTU_STRESS_TEST("Antutu Stress Test", "Stress Test Notification", "Stress Test Running", Notification.PRIORITY_LOW, false, false, false, Notification.VISIBILITY_PUBLIC),

        ANTUTU_DOWNLOAD("Antutu Download", "Download Notification", "Download Some Things", Notification.PRIORITY_LOW, false, false, false, Notification.VISIBILITY_PUBLIC),

        /**
         * The only high-priority entry, so its notifications get sound, vibration and lights
         * defaults.
         */
        Antutu_PP("Antutu PP", "PP Notification", "PP", Notification.PRIORITY_HIGH, true, true, true, Notification.VISIBILITY_PUBLIC);

        fun shouldVibrate(): Boolean {
            return mVibrationEnabled
        }

        fun shouldShowLights(): Boolean {
            return mLights
        }

        fun canShowBadge(): Boolean {
            return mShowBadge
        }

        @get:RequiresApi(api = Build.VERSION_CODES.N)
        val importanceMapToPriority: Int
            get() {
                // Maps priority to importance: HIGH or above gives IMPORTANCE_HIGH, DEFAULT gives
                // DEFAULT, LOW gives LOW, and anything lower stays MIN. For example, PRIORITY_LOW
                // (-1) gives IMPORTANCE_LOW.
                var importance = NotificationManager.IMPORTANCE_MIN
                if (priority >= Notification.PRIORITY_HIGH) {
                    importance = NotificationManager.IMPORTANCE_HIGH
                } else if (priority >= Notification.PRIORITY_DEFAULT) {
                    importance = NotificationManager.IMPORTANCE_DEFAULT
                } else if (priority >= Notification.PRIORITY_LOW) {
                    importance = NotificationManager.IMPORTANCE_LOW
                }
                return importance
            }

    }

}
