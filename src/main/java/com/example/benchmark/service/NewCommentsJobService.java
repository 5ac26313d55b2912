package com.example.benchmark.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import club.antutu.benchmark.R;

import com.example.benchmark.ABenchmarkApplication;
import com.example.benchmark.ui.message.activity.ActivityMessage;
import com.example.benchmark.ui.message.model.MessageResponse;
import com.example.commonutil.notification.NotificationUtil;

import app.support.CommentManager;
import app.support.AccountManager;
import io.reactivex.disposables.Disposable;
import androidx.annotation.RequiresApi;
import app.support.CommentsCallback;
import app.support.Logger;

/**
 * Polls message types 1 and 2 and posts a notification when either reports unread items.
 */
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class NewCommentsJobService extends JobService {
    // The anonymous subclass resolves to this class through its enclosing class.
    public static final Class serviceClass = new Object() {
    }.getClass().getEnclosingClass();
    /**
     * Static fields initialise in order, so serviceClass must stay declared above this line or TAG
     * fails with a null.
     */
    public static final String TAG = serviceClass.getSimpleName();

    public static final int JOB_ID = 123564132;
    /**
     * Both types share this id, so a later result replaces the earlier notification instead of
     * adding one.
     */
    public static final int NOTIFICATION_ID = 14846312;

    public Disposable type1Disposable;
    public Disposable type2Disposable;

    public static final int INTERVAL_MILLIS = 10 * 60 * 1000;

    public NewCommentsJobService() {

    }

    // Counts completed requests; the job finishes once both have answered.
    public int finishedRequests = 0;

    public static int getJobId() {
        return JOB_ID;
    }

    public static JobInfo buildJobInfo(Context context) {
        // Runs every ten minutes on any network. It is not persisted, so it is gone after a reboot
        // until scheduled again.
        JobInfo.Builder builder = new JobInfo.Builder(getJobId(), new ComponentName(context, NewCommentsJobService.class));
        builder
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setPeriodic(10 * 60 * 1000)
                .setPersisted(false);
        return builder.build();
    }

    /**
     * Starts both requests. The job finishes when the second answer arrives, whether success or
     * failure.
     */
    void fetchNewComments(final Context context, final JobParameters jobParameters) {
        final AccountManager accountManager = AccountManager.getInstance(this);
        if (!accountManager.isLoggedIn()) {
            return;
        }

        // Drop requests from an earlier run so their callbacks cannot count toward this run.
        if (type1Disposable != null && !type1Disposable.isDisposed()) {
            type1Disposable.dispose();
        }

        if (type2Disposable != null && !type2Disposable.isDisposed()) {
            type2Disposable.dispose();
        }

        // Reset only after disposing, so this run's count starts at zero.
        finishedRequests = 0;

        type1Disposable = CommentManager.checkForNewMessages(context, 1, new CommentsCallback<MessageResponse.DataBean>() {
            @Override
            public void onSuccess(MessageResponse.DataBean data) {
                finishedRequests++;
                String newCommentCount = data.getCount();
                // A null or non-numeric count posts nothing but still counts as an answer.
                if (newCommentCount != null) {
                    try {
                        int commentCount = Integer.parseInt(newCommentCount);
                        // e.g. "3" posts the plural text for 3; "0" posts nothing.
                        if (commentCount > 0) {
                            NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
                            notificationManager.notify(
                                    NOTIFICATION_ID,
                                    NotificationUtil.createNotification(
                                            context,
                                            NotificationUtil.ChannelInfo.Antutu_PP,
                                            R.mipmap.ic_noti_small,
                                            R.mipmap.ic_launcher,
                                            context.getResources().getQuantityString(R.plurals.you_received_replies, commentCount, commentCount),
                                            context.getString(R.string.tap_to_view),
                                            PendingIntent.getBroadcast(context, 0, NewCommentsReceiver.buildType1Intent(context), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE),
                                            true
                                    )
                            );
                        }
                    } catch (NumberFormatException e) {
                    }
                }

                // The second answer ends the job without a retry, and the counter resets for the
                // next run.
                if (finishedRequests >= 2) {
                    jobFinished(jobParameters, false);

                    finishedRequests = 0;
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                // A failure counts as an answer so the job still finishes.
                finishedRequests++;

                if (finishedRequests >= 2) {
                    jobFinished(jobParameters, false);

                    finishedRequests = 0;
                }
            }
        });

        // Same as type 1, but a tap opens type 2 messages.
        type2Disposable = CommentManager.checkForNewMessages(context, 2, new CommentsCallback<MessageResponse.DataBean>() {
            @Override
            public void onSuccess(MessageResponse.DataBean data) {
                finishedRequests++;
                String newCommentCount = data.getCount();
                if (newCommentCount != null) {
                    try {
                        int commentCount = Integer.parseInt(newCommentCount);
                        if (commentCount > 0) {
                            NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
                            notificationManager.notify(
                                    NOTIFICATION_ID,
                                    NotificationUtil.createNotification(
                                            context,
                                            NotificationUtil.ChannelInfo.Antutu_PP,
                                            R.mipmap.ic_noti_small,
                                            R.mipmap.ic_launcher,
                                            context.getResources().getQuantityString(R.plurals.you_received_replies, commentCount, commentCount),
                                            context.getString(R.string.tap_to_view),
                                            PendingIntent.getBroadcast(context, 0, NewCommentsReceiver.buildType2Intent(context), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE),
                                            true
                                    )
                            );
                        }
                    } catch (NumberFormatException e) {
                    }
                }

                if (finishedRequests >= 2) {
                    jobFinished(jobParameters, false);

                    finishedRequests = 0;
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                finishedRequests++;

                if (finishedRequests >= 2) {
                    jobFinished(jobParameters, false);

                    finishedRequests = 0;
                }
            }
        });
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Logger.info(TAG, "onCreate()...");
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        Logger.info(TAG, "onStartJob()...start...");

        fetchNewComments(this, params);

        Logger.info(TAG, "onStartJob()...finish...");
        // True tells the system the work continues asynchronously until jobFinished is called.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Logger.info(TAG, "onStopJob()...start...");

        // Cancel outstanding requests so no callback calls jobFinished after the stop.
        if (type1Disposable != null && !type1Disposable.isDisposed()) {
            type1Disposable.dispose();
        }

        if (type2Disposable != null && !type2Disposable.isDisposed()) {
            type2Disposable.dispose();
        }

        finishedRequests = 0;

        Logger.info(TAG, "onStopJob()...finish...");
        // False requests no retry; the periodic schedule still runs the job next period.
        return false;
    }

    public static class NewCommentsReceiver extends BroadcastReceiver {
        /**
         * Resolves to NewCommentsReceiver, so buildIntent targets this receiver explicitly.
         */
        public static final Class serviceClass = new Object() {
        }.getClass().getEnclosingClass();
        public static final String TAG = serviceClass.getSimpleName();

        public final static String ACTION_GOTO_TYPE1_COMMENTS = "com.antutu.ABenchMark.action." + "goto.type1.comments";
        public final static String ACTION_GOTO_TYPE2_COMMENTS = "com.antutu.ABenchMark.action." + "goto.type2.comments";

        public static Intent buildIntent(Context context, String action) {
            return new Intent(context, serviceClass).setAction(action);
        }

        public static Intent buildType1Intent(Context context) {
            return buildIntent(context, ACTION_GOTO_TYPE1_COMMENTS);
        }

        public static Intent buildType2Intent(Context context) {
            return buildIntent(context, ACTION_GOTO_TYPE2_COMMENTS);
        }

        public NewCommentsReceiver() {

        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.info(TAG, "onReceive()...");

            if (intent == null) {
                return;
            }

            AccountManager accountManager = AccountManager.getInstance(context);
            if (!accountManager.isLoggedIn()) {
                Logger.info(TAG, "User is not login...");

                // When logged out, the app is launched only if no activity is started and at most
                // one has been created.
                if (ABenchmarkApplication.startedActivityCount == 0 && ABenchmarkApplication.createdActivityCount <= 1) {
                    try {
                        // getLaunchIntentForPackage may return null. The resulting exception is
                        // caught and logged.
                        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage("club.antutu.benchmark");
                        context.startActivity(launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        Logger.info(TAG, "try to launch self...");
                    } catch (Exception e) {
                        Logger.error(TAG, "error...", e);
                    }
                }

                return;
            }

            // Clears the matching unread flag before opening messages of that type. Other actions
            // do nothing.
            if (ACTION_GOTO_TYPE1_COMMENTS.equals(intent.getAction())) {
                CommentManager.setUnreadComment(context, false);
                // NEW_TASK is needed because the start comes from a receiver context, not an
                // activity.
                context.startActivity(ActivityMessage.createIntent(context, 1).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                Logger.info(TAG, "ACTION_GOTO_TYPE1_COMMENTS");
            } else if (ACTION_GOTO_TYPE2_COMMENTS.equals(intent.getAction())) {
                CommentManager.setUnreadNews(context, false);
                context.startActivity(ActivityMessage.createIntent(context, 2).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                Logger.info(TAG, "ACTION_GOTO_TYPE2_COMMENTS");
            }
        }
    }
}
