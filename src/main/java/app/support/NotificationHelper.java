package app.support;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.example.benchmark.service.BenchmarkMainService;
import com.example.commonutil.notification.NotificationUtil;

import club.antutu.benchmark.R;

/**
 * The temperature bar: an ongoing notification with the battery temperature, refreshed on each
 * battery update while the setting (DeviceProfile.isTemperatureBarEnabled) is on and removed when it
 * is off; a tap opens the launcher. setup also starts the background monitor.
 */
public final class NotificationHelper {
    static final int NOTIFICATION_ID = 1001;

    private static boolean listening;
    private static int smallIcon;
    private static String title;
    private static PendingIntent contentIntent;

    private NotificationHelper() {
    }

    public static synchronized void setup(Activity activity, Class<? extends Activity> launcher, int smallIconRes, int titleRes) {
        final Context context = activity.getApplicationContext();
        BenchmarkMainService.start(context, BenchmarkMainService.buildIntent(context));
        smallIcon = smallIconRes;
        title = context.getString(titleRes);
        contentIntent = PendingIntent.getActivity(context, 0, new Intent(context, launcher),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        if (!listening) {
            listening = true;
            BatteryInfo.getInstance(context).addListener(new BatteryInfo.BatteryListener() {
                @Override
                public void onBatteryUpdated(Intent intent) {
                    update(context);
                }
            });
        }
        update(context);
    }

    private static synchronized void update(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        if (!DeviceProfile.isTemperatureBarEnabled(context)) {
            manager.cancel(NOTIFICATION_ID);
            return;
        }
        String text = context.getString(R.string.unit_celsius_with_string,
                String.valueOf(BatteryInfo.getInstance(context).temperatureValue));
        Notification notification = NotificationUtil.createNotification(context,
                NotificationUtil.ChannelInfo.ANTUTU_MONITOR, smallIcon, smallIcon, title, text, contentIntent, false);
        if (notification != null) {
            notification.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
            manager.notify(NOTIFICATION_ID, notification);
        }
    }

    /** Shows or removes the bar at once after its setting changed; nothing before setup. */
    public static synchronized void refresh(Context context) {
        if (title != null) {
            update(context.getApplicationContext());
        }
    }
}
