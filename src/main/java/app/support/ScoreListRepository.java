/*
 * Builds the rows of a benchmark result list and keeps the server data those rows need in a
 * key-value database. buildResultItems joins two parts. The first is category rows made from a
 * shared static score tree, which getScoreCategories refills with native scores and pass states on
 * every call. The second is optional sections chosen by a server dynamic label model and merged by
 * their section order. Both server models are fetched synchronously, stored by the cache methods
 * under a key of prefix, app id and channel id, and read back by getters. getAvgScoreOrDefault and
 * getCachedDynamicLabel fall back to embedded default JSON. buildCategoryItems reads the avg score
 * cache directly, so until cacheAvgScore has stored a copy its exceed values stay -1.
 */
package app.support;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.support.TestResultAdapter.AdGameHeaderItem;
import app.support.TestResultAdapter.AdGameItem;
import app.support.TestResultAdapter.AdServiceHeaderItem;
import app.support.TestResultAdapter.BatteryItem;
import app.support.TestResultAdapter.ScreenColorItem;
import app.support.TestResultAdapter.DepthTestHeaderItem;
import app.support.TestResultAdapter.DeviceCommentHeaderItem;
import app.support.TestResultAdapter.DeviceCommentItem;
import app.support.TestResultAdapter.DeviceDetailsHeaderItem;
import app.support.TestResultAdapter.DeviceDetailsItem;
import app.support.TestResultAdapter.ScreenGrayItem;
import app.support.TestResultAdapter.AdServiceHsbLargeItem;
import app.support.TestResultAdapter.LowStorageWarningItem;
import app.support.TestResultAdapter.ScreenMultiTouchItem;
import app.support.TestResultAdapter.NetworkSpeedItem;
import app.support.TestResultAdapter.NoInternetWarningItem;
import app.support.TestResultAdapter.ScreenPixelItem;
import app.support.TestResultAdapter.RankingListItem;
import app.support.TestResultAdapter.RankingListHeaderItem;
import app.support.TestResultAdapter.ScreenTestHeaderItem;
import app.support.TestResultAdapter.StorageItem;
import app.support.TestResultAdapter.StressItem;
import app.support.TestResultAdapter.SubExtraInfoItem;
import app.support.TestResultAdapter.SubScoreItem;
import app.support.TestResultAdapter.SumScoreItem;
import app.support.TestResultAdapter.TempMonitorHeaderItem;
import app.support.TestResultAdapter.TempMonitorItem;
import app.support.TestResultAdapter.TotalScoreItem;
import app.support.TestResultAdapter.ScreenTouchAreaItem;
import app.support.TestResultAdapter.RootWarningItem;

import club.antutu.benchmark.R;

import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

import com.example.benchmark.api.ApiClientOfAutoVote;
import com.example.benchmark.ui.test.logic.TestFailHelper;
import com.example.benchmark.ui.test.logic.TestResultReportHelper;
import com.example.benchmark.ui.test.model.ModelTestResultListAvgScore;
import com.example.benchmark.ui.test.model.ModelTestResultListDynamicLabel;
import com.example.commonutil.db.DBHelper;
import com.example.commonutil.db.entity.KeyValue;
import com.example.utils.jni;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class ScoreListRepository
{
    /**
     * Resolves through an anonymous subclass of Object whose enclosing class is this one, so the
     * tag holds this class's simple name without spelling it out.
     */
    public static final String LOG_TAG = new Object() {}.getClass().getEnclosingClass().getSimpleName();

    /**
     * Same lookup, yielding the class object itself; getScoreCategories synchronizes on it while
     * building sCategories.
     */
    public static final Class CLAZZ = new Object() {}.getClass().getEnclosingClass();

    /**
     * Prefix of the database key. The full key appends "_", the app id, "_" and the channel id, so
     * each app and channel pair keeps its own cached copy.
     */
    public static final String CACHE_KEY_AVG_SCORE = "cache_avg_score";

    /**
     * Key prefix for the dynamic label model, combined with the app id and channel id the same way
     * as CACHE_KEY_AVG_SCORE.
     */
    public static final String CACHE_KEY_DYNAMIC_LABEL = "cache_dynamic_label";

    /**
     * Category ids sit just above the score ids 100 to 118 that getScoreCategories reads from
     * native code. Because they fall outside that range, a category's score is summed from its
     * children instead of being read directly.
     */
    public static final int CATEGORY_CPU = 119;

    public static final int CATEGORY_UX = 120;

    public static final int CATEGORY_3D = 121;

    public static final int CATEGORY_MEM = 122;

    /**
     * Built lazily once and then shared by every caller. getScoreCategories rewrites the scores,
     * pass flags and fail reasons of these same objects on each call, so a list returned earlier
     * changes with later calls.
     */
    public static List<ScoreItem> sCategories;

    /**
     * Inserts each child into parent before the first parent element with a larger section
     * position, or appends it when none is larger, so a parent already sorted by position stays
     * sorted. Equal positions go after existing ones, which keeps the rows of one section in the
     * order they were added. Example: parent positions 1, 5, 8 plus a child at 6 gives 1, 5, 6, 8,
     * and a child at 9 is appended.
     */
    public static void mergeSortedItems(
            List<TestResultAdapter.SectionableItem.SectionableViewHolder> parent,
            List<TestResultAdapter.SectionableItem.SectionableViewHolder> child)
    {
        for(TestResultAdapter.SectionableItem.SectionableViewHolder characterHome : child)
        {
            for(TestResultAdapter.SectionableItem.SectionableViewHolder characterInHome : parent)
            {
                if(characterHome.getSectionPosition() < characterInHome.getSectionPosition())
                {
                    // The break right after this insert stops the loop before it advances over the
                    // list it just changed, which would otherwise throw
                    // ConcurrentModificationException.
                    parent.add(parent.indexOf(characterInHome), characterHome);
                    break;
                }
            }

            // indexOf is negative only when the inner loop found no larger position and inserted
            // nothing, so this is the append case.
            if(parent.indexOf(characterHome) < 0) parent.add(characterHome);
        }
    }

    /**
     * Reads the cached avg score JSON and parses it, returning null when nothing usable is cached.
     */
    @Nullable
    public static ModelTestResultListAvgScore getCachedAvgScore(Context context)
    {
        ModelTestResultListAvgScore avgScore = null;

        try
        {
            // A missing row makes getStringValue throw NullPointerException. The catch below
            // handles that the same way as unparsable JSON: it logs a warning and leaves the
            // result null.
            avgScore = JsonUtil.fromJson(DBHelper.getDatabase(context).getKeyValueDao().get(CACHE_KEY_AVG_SCORE + "_" + AppIdentity.getAppId(context) + "_" + AppVersionUtil.getChannelId()).getStringValue(), ModelTestResultListAvgScore.class);
        }
        catch(Exception e)
        {
            Logger.warn(LOG_TAG, "AvgScore json cache Parser error", e);
        }

        return avgScore;
    }

    /**
     * Returns the stored timestamp of the cached avg score row, or 0 when no row exists under the
     * current app and channel key.
     */
    public static long getCachedAvgScoreTime(Context context)
    {
        KeyValue keyValue = DBHelper.getDatabase(context).getKeyValueDao().get(CACHE_KEY_AVG_SCORE + "_" + AppIdentity.getAppId(context) + "_" + AppVersionUtil.getChannelId());
        return keyValue == null ? 0 : keyValue.getTimestamp();
    }

    /**
     * execute runs the Retrofit request on the calling thread and blocks until it finishes, so
     * this must not be called from the main thread.
     */
    public static ModelTestResultListAvgScore fetchAvgScoreOnline(String appId, int versionCode, int channelId, int langId)
    {
        ModelTestResultListAvgScore avgScore = null;

        try
        {
            // body() is null for an unsuccessful response, and any thrown exception is logged
            // below, so callers get null for every kind of failure.
            avgScore = (ModelTestResultListAvgScore) ApiClientOfAutoVote.getInstance().buildEncryptedRetrofit().create(VersionApi.class).getAvgScore(appId, versionCode, channelId, langId).execute().body();
        }
        catch(Exception e)
        {
            Logger.error(LOG_TAG, "getDynamicLabelOnline ", e);
        }

        return avgScore;
    }

    /**
     * Unlike getCachedAvgScore this never returns null, because a missing or broken cache falls
     * back to the embedded default JSON.
     */
    @NonNull
    public static ModelTestResultListAvgScore getAvgScoreOrDefault(Context context)
    {
        ModelTestResultListAvgScore avgScore = getCachedAvgScore(context);

        if(avgScore == null)
        {
            avgScore = JsonUtil.fromJson(DefaultJson.DefaultAvgScoreJson.DEFAULT_AVG_SCORE_JSON, ModelTestResultListAvgScore.class);
        }

        // Reached only when even the embedded default fails to parse, so it signals a broken
        // default constant rather than a runtime condition.
        if(avgScore == null) throw new IllegalStateException("AvgScore can't be null, check your default json.");
        return avgScore;
    }

    /**
     * Passing a null receiver returns the current sticky ACTION_BATTERY_CHANGED intent without
     * registering anything, so nothing has to be unregistered afterwards.
     */
    public static int getBatteryTemperature(Context context)
    {
        Intent intent = context.registerReceiver(null,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        // EXTRA_TEMPERATURE is in tenths of a degree Celsius, so 312 means 31.2 °C. The method
        // returns 0 both when no intent is available and when the extra is absent.
        return null != intent ? intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) : 0;
    }

    /**
     * Builds the optional result sections named in the cached dynamic label model. Each section is
     * collected into temp, merged into items by mergeSortedItems using the order value the server
     * gave it, and then temp is cleared. Skipping a clear would merge the earlier rows a second
     * time. Sections whose data is null are skipped, so the embedded default label yields only the
     * temperature, device info, depth test and screen test sections.
     */
    public static List<? extends AbstractFlexibleItem> buildDynamicLabelItems(Context context)
    {
        List<TestResultAdapter.SectionableItem.SectionableViewHolder> items = new ArrayList<>(),
                temp = new ArrayList<>(4);

        // getCachedDynamicLabel never returns null, so only getData needs a null check here.
        ModelTestResultListDynamicLabel modelTestResultListDynamicLabel = getCachedDynamicLabel(context);

        if(modelTestResultListDynamicLabel.getData() == null) return items;

        // 温度显示
        if(modelTestResultListDynamicLabel.getData().getFunctionTemperature() != null)
        {
            TempMonitorHeaderItem sectionHeaderItem = new TempMonitorHeaderItem();

            // The last two arguments are differences: the test's maximum minus start temperature,
            // and finish minus start battery level. A battery that drained during the test
            // therefore gives a negative value.
            temp.add(new TempMonitorItem(sectionHeaderItem,
                    modelTestResultListDynamicLabel.getData().getFunctionTemperature().getOrder(),
                    TestResultReportHelper.getTestFactorList(context),
                    TestResultReportHelper.getTestMaxTemp(context) - TestResultReportHelper.getTestStartTemp(context),
                    TestResultReportHelper.getTestFinishBatteryLevel(context) - TestResultReportHelper.getTestStartBatteryLevel(context)));
        }

        mergeSortedItems(items,temp);
        temp.clear();

        // 设备信息
        if(modelTestResultListDynamicLabel.getData().getFunctionDeviceInfo() != null)
        {
            DeviceInfoHelper deviceInfoHelper = new DeviceInfoHelper(context);
            String marketModelName = deviceInfoHelper.createModelInfo().getDatabaseCapacity();

            // Falls back to the measured battery capacity when the database has none.
            if(TextUtils.isEmpty(marketModelName))
            {
                marketModelName = deviceInfoHelper.createModelInfo().getMeasuredCapacity();
            }

            DeviceDetailsHeaderItem sectionHeaderItem = new DeviceDetailsHeaderItem();
            temp.add(new DeviceDetailsItem(sectionHeaderItem,
                    modelTestResultListDynamicLabel.getData().getFunctionDeviceInfo().getOrder(),
                    deviceInfoHelper.createScreenInfo().getResolution(),
                    deviceInfoHelper.createCameraInfo().getFrontFacingShort(),
                    deviceInfoHelper.createCameraInfo().getRearFacingShort(),
                    marketModelName));
        }

        mergeSortedItems(items,temp);
        temp.clear();

        // 耐测试
        if(modelTestResultListDynamicLabel.getData().getFunctionDepthTest() != null)
        {
            // All depth test rows share one header and the same order value, so mergeSortedItems
            // places them as one contiguous group in insertion order.
            DepthTestHeaderItem header = new DepthTestHeaderItem();
            temp.add(new StressItem(header, modelTestResultListDynamicLabel.getData().getFunctionDepthTest().getOrder()));
            temp.add(new BatteryItem(header, modelTestResultListDynamicLabel.getData().getFunctionDepthTest().getOrder()));

            // Domestic builds show a network speed row as the third item, and other builds show a
            // storage row in its place.
            if(AppVersionUtil.isDomesticVersion())
            {
                temp.add(new NetworkSpeedItem(header, modelTestResultListDynamicLabel.getData().getFunctionDepthTest().getOrder()));
            }
            else
            {
                temp.add(new StorageItem(header, modelTestResultListDynamicLabel.getData().getFunctionDepthTest().getOrder()));
            }
        }

        mergeSortedItems(items,temp);
        temp.clear();

        // 屏幕测试
        if(modelTestResultListDynamicLabel.getData().getFunctionScreenTest() != null)
        {
            // The five screen rows share one header and order value; mergeSortedItems keeps equal
            // positions in insertion order, so they appear exactly in the order added below.
            ScreenTestHeaderItem sectionHeaderItem = new ScreenTestHeaderItem();

            temp.add(new ScreenPixelItem(sectionHeaderItem,modelTestResultListDynamicLabel.getData().getFunctionScreenTest().getOrder()));// 区域坏点图（螺旋图）
            temp.add(new ScreenMultiTouchItem(sectionHeaderItem,modelTestResultListDynamicLabel.getData().getFunctionScreenTest().getOrder()));// 多点触控测试
            temp.add(new ScreenGrayItem(sectionHeaderItem,modelTestResultListDynamicLabel.getData().getFunctionScreenTest().getOrder()));// 单色测试
            temp.add(new ScreenColorItem(sectionHeaderItem,modelTestResultListDynamicLabel.getData().getFunctionScreenTest().getOrder()));// 色彩测试
            temp.add(new ScreenTouchAreaItem(sectionHeaderItem,modelTestResultListDynamicLabel.getData().getFunctionScreenTest().getOrder()));// 触摸区域图
        }

        mergeSortedItems(items,temp);
        temp.clear();

        // 设备评论
        if(modelTestResultListDynamicLabel.getData().getFunctionDeviceComment() != null &&
                modelTestResultListDynamicLabel.getData().getFunctionDeviceComment().getCommentList() != null &&
                modelTestResultListDynamicLabel.getData().getFunctionDeviceComment().getCommentList().size() > 0)
        {
            List<ModelTestResultListDynamicLabel.Data.FunctionDeviceComment.Comment> commentList =
                    modelTestResultListDynamicLabel.getData().getFunctionDeviceComment().getCommentList();

            if(commentList != null)
            {
                DeviceCommentHeaderItem sectionHeaderItem = new DeviceCommentHeaderItem();

                // Each comment's level maps to the sixth constructor argument: 4 and above gives
                // 1, 2 or 3 gives 0, and 1 gives -1. Levels below 1 are left out. Example: levels
                // 5, 3 and 0 produce rows carrying 1 and 0, and the third comment is dropped.
                for(ModelTestResultListDynamicLabel.Data.FunctionDeviceComment.Comment comment : commentList)
                {
                    if(comment.getLevel() >= 4)
                    {
                        temp.add(new DeviceCommentItem(sectionHeaderItem,
                                modelTestResultListDynamicLabel.getData().getFunctionDeviceComment().getOrder(),
                                comment.getAvatarURL(),
                                comment.getUserName(),
                                comment.getRegion(),
                                1,
                                comment.getContent()));
                    }
                    else if(comment.getLevel() >= 2)
                    {
                        temp.add(new DeviceCommentItem(sectionHeaderItem,
                                modelTestResultListDynamicLabel.getData().getFunctionDeviceComment().getOrder(),
                                comment.getAvatarURL(),
                                comment.getUserName(),
                                comment.getRegion(),
                                0,
                                comment.getContent()));
                    }
                    else if(comment.getLevel() >= 1)
                    {
                        temp.add(new DeviceCommentItem(sectionHeaderItem,
                                modelTestResultListDynamicLabel.getData().getFunctionDeviceComment().getOrder(),
                                comment.getAvatarURL(),
                                comment.getUserName(),
                                comment.getRegion(),
                                -1,
                                comment.getContent()));
                    }

                }
            }
        }

        mergeSortedItems(items,temp);
        temp.clear();

        // 排名列表
        if(modelTestResultListDynamicLabel.getData().getFunctionRanking() != null &&
                modelTestResultListDynamicLabel.getData().getFunctionRanking().getRankingLists() != null &&
                modelTestResultListDynamicLabel.getData().getFunctionRanking().getRankingLists().size() > 0)
        {
            List<ModelTestResultListDynamicLabel.Data.FunctionRanking.RankingList> rankingListArray =
                    modelTestResultListDynamicLabel.getData().getFunctionRanking().getRankingLists();

            if(rankingListArray != null)
            {
                RankingListHeaderItem sectionHeaderItem = new RankingListHeaderItem();

                // The ranking id decides how the rank is found and which type (0, 1 or 2), icon
                // and label the row gets. Lists with any other id add nothing.
                for(ModelTestResultListDynamicLabel.Data.FunctionRanking.RankingList rankingList : rankingListArray)
                {
                    /*
                     * 排名id
                     * 排名1.分数排名
                     * 排名2.价格排名
                     * 排名3.价比排名
                     * */
                    if(1 == rankingList.getId())
                    {
                        int yourRank = -1;

                        // The rank is the 1-based position of the first entry whose score is below
                        // the device's total score (id 118). This reads as a rank when the list
                        // runs from highest score down. Example: scores 500000, 400000, 300000 and
                        // a total of 450000 give rank 2. A total no higher than any entry leaves
                        // -1 and adds no row.
                        for(ModelTestResultListDynamicLabel.Data.FunctionRanking.RankingList.RankingListItem rankingListItem : rankingList.getList())
                        {
                            if(jni.benchmarkScore(context, 118) > rankingListItem.getScore())
                            {
                                // indexOf returns the first equal element, so an entry the list
                                // holds twice is ranked by its earlier position.
                                yourRank = rankingList.getList().indexOf(rankingListItem) + 1;
                                break;
                            }
                        }

                        if(yourRank > 0)
                        {
                            temp.add(new RankingListItem(sectionHeaderItem,
                                    modelTestResultListDynamicLabel.getData().getFunctionRanking().getOrder(),
                                    0, R.mipmap.ic_ranking_score, R.string.ranking_list_score_colon, yourRank));
                        }
                    }
                    else if(2 == rankingList.getId())
                    {
                        int yourRank = -1;
                        // Matches entries by model id, as a string, against the device's model id.
                        // With no break the loop runs to the end, so when several entries match,
                        // the last one's position becomes the rank.
                        for(ModelTestResultListDynamicLabel.Data.FunctionRanking.RankingList.RankingListItem rankingListItem : rankingList.getList())
                        {
                            if(String.valueOf(rankingListItem.getModelId()).equals(DeviceProfile.getDeviceModelId(context)))
                            {
                                yourRank = rankingList.getList().indexOf(rankingListItem) + 1;
                            }
                        }

                        if(yourRank > 0)
                        {
                            temp.add(new RankingListItem(sectionHeaderItem,
                                    modelTestResultListDynamicLabel.getData().getFunctionRanking().getOrder(),
                                    1, R.mipmap.ic_ranking_price, R.string.ranking_list_price_colon, yourRank));
                        }
                    }
                    else if(3 == rankingList.getId())
                    {
                        int yourRank = -1;

                        // Same search as id 1, run over this list's own entries and compared
                        // against the same total score.
                        for(ModelTestResultListDynamicLabel.Data.FunctionRanking.RankingList.RankingListItem rankingListItem : rankingList.getList())
                        {
                            if(jni.benchmarkScore(context, 118) > rankingListItem.getScore())
                            {
                                yourRank = rankingList.getList().indexOf(rankingListItem) + 1;
                                break;
                            }
                        }


                        if(yourRank > 0)
                        {
                            temp.add(new RankingListItem(sectionHeaderItem,
                                    modelTestResultListDynamicLabel.getData().getFunctionRanking().getOrder(),
                                    2, R.mipmap.ic_ranking_matching_score, R.string.ranking_list_matching_score_colon, yourRank));
                        }
                    }
                }
            }
        }

        mergeSortedItems(items, temp);
        temp.clear();

        // 广告
        if(AppVersionUtil.isDomesticVersion())
        {
            if(modelTestResultListDynamicLabel.getData().getAdServices() != null)
            {
                AdServiceHeaderItem sectionHeaderItem = new AdServiceHeaderItem();
                temp.add(new AdServiceHsbLargeItem(sectionHeaderItem, modelTestResultListDynamicLabel.getData().getAdServices().getOrder(), "https://partner.example/cpsh5?pid=PARTNER_ID"));
            }

            mergeSortedItems(items, temp);
            temp.clear();
        }


        // 游戏位
        if(ConfigUtils.isGameAdEnabled(context))
        {

            if(AppVersionUtil.isDomesticVersion())
            {
                if(modelTestResultListDynamicLabel.getData().getAdGames() != null)
                {
                    AdGameHeaderItem currentAdGameHeaderItem = new AdGameHeaderItem(modelTestResultListDynamicLabel.getData().getAdGames().getGameCenterUrl());
                    ModelTestResultListDynamicLabel.Data.AdGames adGames = modelTestResultListDynamicLabel.getData().getAdGames();

                    if(adGames.getPriorityList() != null)
                    {
                        // The counter starts at 1 and rises with each accepted game, so the loop
                        // accepts at most getPriorityCount games.
                        int currentPriorityGameSize = 1;

                        // Each pass draws a random game and then removes it from the list, so no
                        // game is drawn twice. The loop also ends once the list is empty, even if
                        // few games qualify. Example: a count of 2 and five games, only one of
                        // them at or under the device's total score, yields one row after all five
                        // are drawn.
                        while(currentPriorityGameSize <= adGames.getPriorityCount() && adGames.getPriorityList().size() > 0)
                        {
                            ModelTestResultListDynamicLabel.Data.AdGames.Game game = adGames.getPriorityList().get(new Random().nextInt(adGames.getPriorityList().size()));

                            // A game qualifies when the device's total score is at least its
                            // minimum score. Other games are discarded without a row.
                            if(jni.benchmarkScore(context, 118) >= game.getMinScore())
                            {
                                currentPriorityGameSize = currentPriorityGameSize + 1;
                                temp.add(new AdGameItem(currentAdGameHeaderItem,
                                        adGames.getOrder(),
                                        game.getImageURL(),
                                        game.getName(),
                                        game.getDesc(),
                                        game.getDownloadUrl()));
                            }

                            // The removal changes the model's own list. That model comes from a
                            // fresh parse in getCachedDynamicLabel, so the stored JSON is
                            // untouched.
                            adGames.getPriorityList().remove(game);
                        }
                    }

                    if(adGames.getNormalList() != null)
                    {
                        // Same draw-and-remove selection as the priority list, bounded by
                        // getNormalCount. Accepted normal games follow the priority ones in temp
                        // and share their header and order value.
                        int currentNormalGameSize = 1;

                        while(currentNormalGameSize <= adGames.getNormalCount() && adGames.getNormalList().size() > 0)
                        {
                            ModelTestResultListDynamicLabel.Data.AdGames.Game game = adGames.getNormalList().get(new Random().nextInt(adGames.getNormalList().size()));

                            if(jni.benchmarkScore(context, 118) >= game.getMinScore())
                            {
                                currentNormalGameSize = currentNormalGameSize + 1;
                                temp.add(new AdGameItem(currentAdGameHeaderItem,
                                        adGames.getOrder(),
                                        game.getImageURL(),
                                        game.getName(),
                                        game.getDesc(),
                                        game.getDownloadUrl()));
                            }

                            adGames.getNormalList().remove(game);
                        }
                    }
                }
            }

            mergeSortedItems(items, temp);
            temp.clear();
        }

        return items;
    }

    /**
     * Returns 0 when no dynamic label row is cached under the current key, otherwise the row's
     * stored timestamp.
     */
    public static long getCachedDynamicLabelTime(Context context)
    {
        KeyValue keyValue = DBHelper.getDatabase(context).getKeyValueDao()
                .get(CACHE_KEY_DYNAMIC_LABEL + "_" + AppIdentity.getAppId(context) + "_" + AppVersionUtil.getChannelId());
        return keyValue == null ? 0 : keyValue.getTimestamp();
    }

    /**
     * Embedded fallbacks used when the database holds no parsable copy.
     */
    public static class DefaultJson
    {

        public static class DefaultDynamicLabelJson
        {
            /**
             * The default label enables four sections and gives each one its order value, which
             * mergeSortedItems uses to place it.
             */
            public static final String DEFAULT_DYNAMIC_LABEL_JSON = "{\"isdata\":1,\"data\":{\"temperature\":{\"order\":\"1\"},\"deviceInfo\":{\"order\":\"5\"},\"depthTest\":{\"order\":\"6\"},\"screenTest\":{\"order\":\"8\"}},\"msg\":\"success!\"}";
        }

        public static class DefaultAvgScoreJson
        {
            /**
             * Used only by getAvgScoreOrDefault; buildCategoryItems reads the cache directly and
             * never falls back to this.
             */
            public static final String DEFAULT_AVG_SCORE_JSON = "{\"data\":{\"s_3d\":[5586,8876,10918,13592,16724,19902,22120,23868,25588,27934,29970,32169,33751,35307,36857,40133,42563,44487,46668,49287,51442,53656,55421,57468,59640,61454,63262,65000,66802,68637,70499,72214,75365,78381,80030,81908,83500,85126,87229,89375,91278,93045,94772,96604,99521,103961,109926,114931,117358,119094,120735,122295,123838,125487,127236,128813,130353,131927,133594,135169,136709,138267,140068,141934,143494,145066,146708,148349,150117,152207,154213,156281,157956,159510,161098,162847,164554,166123,167664,169204,170743,172282,173823,175362,176901,178448,180266,182188,183864,185426,186970,188510,190050,191589,193129,194707,196423,198044,199940,210683],\"cpu\":[28818,31754,35541,37778,39403,40676,41866,43018,44156,45418,46614,47904,49823,52729,54733,56268,57592,58816,59976,61133,62287,63421,64540,65660,66782,67904,69026,70146,71265,72384,73503,74622,75741,76861,77982,79104,80232,81366,82498,83630,84759,85898,87089,88334,89508,90644,91766,92903,94069,95189,96308,97427,98549,99722,100921,102066,103187,104306,105425,106544,107664,108802,110419,113082,114975,116528,117987,119286,120472,121600,122719,123839,124964,126119,127285,128430,129559,130681,131800,132919,134038,135157,136276,137395,138514,139633,140752,141871,142990,144109,145228,146347,147467,148600,149785,151099,152527,153957,155480,157421],\"memory\":[19479,21438,22433,23309,24133,24930,25719,26506,27290,28074,28858,29642,30426,31210,31994,32778,33562,34346,35130,35914,36698,37482,38266,39050,39834,40618,41402,42186,42970,43754,44538,45322,46106,46890,47674,48458,49242,50026,50810,51594,52378,53162,53946,54730,55514,56298,57082,57866,58650,59434,60218,61002,61786,62570,63354,64138,64922,65706,66490,67274,68058,68842,69626,70410,71194,71978,72762,73546,74331,75115,75899,76683,77467,78252,79042,79854,80686,81510,82318,83131,83962,84823,85699,86540,87368,88170,88957,89742,90532,91326,92122,92931,93805,94977,96228,97239,98141,99051,100223,103404],\"score\":[67079,81316,89081,93915,98406,103164,108084,115036,124827,133749,140532,145024,150489,154767,158193,161389,164601,167694,170756,173814,177065,181167,185647,190548,195258,199558,203213,206676,209911,213281,216733,220414,224646,229162,234964,242630,247670,251112,254504,257781,261536,266415,272021,277072,280302,283416,286968,292156,299936,306960,314341,321592,327137,331106,334506,337688,340761,343812,346927,350385,354187,358204,361667,365043,368747,373177,378274,382507,386058,389585,393287,397312,401763,406290,409956,413300,416474,419556,422615,425666,428745,431856,435001,438147,441285,444431,447608,450777,453907,457019,460124,463257,466403,469522,472639,475806,479132,482794,487208,496647],\"s_ux\":[6074,7440,8312,9085,9971,10925,11573,12264,12992,13715,14430,15168,16128,16962,17604,18271,19313,20083,20753,21411,22073,22693,23324,24021,24733,25408,26062,26679,27296,27913,28530,29148,29768,30386,31003,31620,32237,32854,33472,34089,34706,35323,35940,36557,37174,37791,38408,39025,39642,40259,40876,41493,42112,42740,43373,43993,44610,45227,45844,46461,47078,47695,48312,48929,49546,50163,50780,51397,52014,52631,53248,53865,54482,55099,55716,56333,56950,57567,58184,58801,59418,60035,60652,61269,61887,62509,63126,63743,64361,64981,65634,66375,67165,68263,69268,70015,70735,71543,72558,75301]},\"isdata\":1,\"msg\":\"success!\"}";
        }
    }

    /**
     * Sends the device and app details to the server and returns its dynamic label model. It
     * returns null when the request fails, throws or has no body, and it blocks on execute just
     * like fetchAvgScoreOnline.
     */
    public static ModelTestResultListDynamicLabel fetchDynamicLabelOnline(String deviceBrand,
                                                                          String deviceModel,
                                                                          String deviceId,
                                                                          long deviceMemory,
                                                                          long deviceStorage,
                                                                          String appId,
                                                                          long buId,
                                                                          String deviceMarketId,
                                                                          int versionCode,
                                                                          int channelId,
                                                                          int langId)
    {
        ModelTestResultListDynamicLabel modelTestResultListDynamicLabel = null;
        try
        {
            modelTestResultListDynamicLabel = (ModelTestResultListDynamicLabel) ApiClientOfAutoVote.getInstance().buildEncryptedRetrofit().create(VersionApi.class).getDynamicLabel(deviceBrand,
                    deviceModel,
                    deviceId,
                    deviceMemory,
                    deviceStorage,
                    appId,
                    buId,
                    deviceMarketId,
                    versionCode,
                    channelId,
                    langId).execute().body();
        }
        catch(Exception e)
        {
            Logger.error(LOG_TAG, "getDynamicLabelOnline ", e);
        }

        return modelTestResultListDynamicLabel;
    }

    /**
     * Prefers the cached model and falls back to the embedded default, so callers always receive a
     * model, though its data may still be null.
     */
    @NonNull
    public static ModelTestResultListDynamicLabel getCachedDynamicLabel(Context context)
    {
        ModelTestResultListDynamicLabel dynamicLabel = null;

        try
        {
            // A missing row throws on getStringValue and is handled like bad JSON: the error is
            // logged and the default is used.
            dynamicLabel = JsonUtil.fromJson(DBHelper.getDatabase(context).getKeyValueDao()
                            .get(CACHE_KEY_DYNAMIC_LABEL + "_" + AppIdentity.getAppId(context) + "_" + AppVersionUtil.getChannelId()).getStringValue(),
                    ModelTestResultListDynamicLabel.class);
        }
        catch(Exception e)
        {
            Logger.warn(LOG_TAG, "DynamicLabel json cache Parser error", e);
        }

        if(dynamicLabel == null)
        {
            dynamicLabel = JsonUtil.fromJson(DefaultJson.DefaultDynamicLabelJson.DEFAULT_DYNAMIC_LABEL_JSON, ModelTestResultListDynamicLabel.class);
        }

        if(dynamicLabel == null) throw new IllegalStateException("DynamicLabel can't be null, check your default json.");
        return dynamicLabel;
    }

    /**
     * Category rows come first, followed by the dynamic sections in their merged order.
     */
    public static List<AbstractFlexibleItem> buildResultItems(Context context)
    {
        List<AbstractFlexibleItem> items = new ArrayList<>();
        items.addAll(buildCategoryItems(context));
        items.addAll(buildDynamicLabelItems(context));

        return items;
    }

    /**
     * 得到测试项目/测试组的 ScoreItem 列表
     */
    public static List<ScoreItem> getScoreCategories(Context context)
    {
        // Double-checked lock. The unsynchronized test skips locking once the tree exists, and the
        // second test inside the lock stops two threads that both saw null from each building it.
        if(sCategories == null)
        {
            synchronized(CLAZZ)
            {
                if(sCategories == null)
                {
                    // Builds the tree: the total score item 118 with no children, then the CPU,
                    // GPU, memory and UX categories holding their sub-test ids. Only ids, names
                    // and icons are fixed here; scores and flags are set further down on every
                    // call.
                    sCategories = new ArrayList<>();
                    ScoreItem scoreItem;

                    // 总分
                    scoreItem = new ScoreItem.Builder()
                            .setId(118)
                            .setNameRes(R.string.SID_ALL)
                            .build();
                    sCategories.add(scoreItem);

                    // CPU
                    sCategories.add(new ScoreItem.Builder()
                            .setId(CATEGORY_CPU)
                            .setNameRes(R.string.TID_CPU)
                            .setIconRes(R.mipmap.ic_score_icon_cpu)
                            .addChildren(

                                    new ScoreItem.Builder().setId(102).setNameRes(R.string.SID_CPU_MATH).build(),

                                    new ScoreItem.Builder().setId(103).setNameRes(R.string.SID_CPU_COMMON).build(),

                                    new ScoreItem.Builder().setId(104).setNameRes(R.string.SID_CPU_MULTI).build()

                            )
                            .build());

                    // GPU
                    if(AppVersionUtil.useSingleGpuScene())
                    {
                        // With a single GPU scene the GPU category holds one child, otherwise
                        // three. The choice is made at first build and never rechecked, since the
                        // tree is built only once.
                        sCategories.add(new ScoreItem.Builder()
                                .setId(CATEGORY_3D)
                                .setNameRes(R.string.TID_3D)
                                .setIconRes(R.mipmap.ic_score_icon_gpu)
                                .addChildren(
                                        new ScoreItem.Builder().setId(111).setNameRes(R.string.SID_3D_MAROONED).build()
                                )
                                .build());
                    }
                    else
                    {
                        scoreItem = new ScoreItem.Builder()
                                .setId(CATEGORY_3D)
                                .setNameRes(R.string.TID_3D)
                                .setIconRes(R.mipmap.ic_score_icon_gpu)
                                .addChildren(
                                        new ScoreItem.Builder().setId(117).setNameRes(R.string.SID_3D_TERRACOTTA).build(),

                                        new ScoreItem.Builder().setId(112).setNameRes(R.string.SID_3D_COASTLINE).build(),

                                        new ScoreItem.Builder().setId(113).setNameRes(R.string.SID_3D_REFINERY).build()
                                )
                                .build();
                        sCategories.add(scoreItem);
                    }

                    // MEM
                    sCategories.add(new ScoreItem.Builder()
                            .setId(CATEGORY_MEM)
                            .setNameRes(R.string.TID_MEM)
                            .setIconRes(R.mipmap.ic_score_icon_mem)
                            .addChildren(
                                    new ScoreItem.Builder().setId(100).setNameRes(R.string.SID_RAM).build(),

                                    new ScoreItem.Builder().setId(101).setNameRes(R.string.SID_ROM_APP_IO).build(),

                                    new ScoreItem.Builder().setId(114).setNameRes(R.string.SID_ROM_SEQUENCE_READ).build(),

                                    new ScoreItem.Builder().setId(115).setNameRes(R.string.SID_ROM_SEQUENCE_WRITE).build(),

                                    new ScoreItem.Builder().setId(116).setNameRes(R.string.SID_ROM_RANDOM_ACCESS).build()
                            )
                            .build());


                    // UX
                    sCategories.add(new ScoreItem.Builder()
                            .setId(CATEGORY_UX)
                            .setNameRes(R.string.TID_UX)
                            .setIconRes(R.mipmap.ic_score_icon_ux)
                            .addChildren(
                                    new ScoreItem.Builder().setId(105).setNameRes(R.string.SID_UX_SEC).build(),

                                    new ScoreItem.Builder().setId(106).setNameRes(R.string.SID_UX_DATA).build(),

                                    new ScoreItem.Builder().setId(108).setNameRes(R.string.SID_UX_IMG).build(),

                                    new ScoreItem.Builder().setId(109).setNameRes(R.string.SID_UX_USE_EXPERIENCE).build()
                            )
                            .build());
                }
            }
        }

        // 构造状态数组（是否需要测试此项）
        boolean[] testStatuses = new boolean[ConfigManager.getInstance(context).getTestStatuses().length + 1/* 总分 */];
        // The copy leaves one extra slot after the configured statuses. The next line writes index
        // 118, so the configured array must hold at least 118 entries or that write throws
        // ArrayIndexOutOfBoundsException.
        System.arraycopy(ConfigManager.getInstance(context).getTestStatuses(), 0, testStatuses, 0, ConfigManager.getInstance(context).getTestStatuses().length);
        // Index 118 carries whether the total score was tested, matching the id of the total score
        // item.
        testStatuses[118] = ConfigManager.getInstance(context).isTotalScoreTested();

        // Every call refreshes all items from the current native scores and fail reasons, so the
        // shared tree reflects the latest run.
        for(ScoreItem category : sCategories)
        {
            // 评分/通过标识/失败原因
            for(ScoreItem child : category.getChildren())
            {
                // Ids 100 to 118 are native score ids read through jni. Any other child id is
                // reset to score 0, no fail reason and not passed.
                if(child.getId() >= 100 && child.getId() <= 118)
                {
                    child.setScore(jni.benchmarkScore(context, child.getId()));
                    child.setFailReason(TestFailHelper.getFailReason(context, child.getId()));
                    child.setPassed(testStatuses[child.getId()]);
                }
                else
                {
                    child.setScore(0);
                    child.setFailReason(null);
                    child.setPassed(false);
                }
            }

            // 总分/通过标识/失败原因
            if(category.getId() >= 100 && category.getId() <= 118)
            {
                // Of the top-level items only the total score (118) falls in this range, so it
                // takes its score straight from native code.
                category.setScore(jni.benchmarkScore(context, category.getId()));
                category.setFailReason(TestFailHelper.getFailReason(context, category.getId()));
                category.setPassed(testStatuses[category.getId()]);
            }
            else
            {
                // Categories 119 to 122 start from zero and add up their children's scores. Each
                // keeps its looked-up fail reason and counts as passed when any child passed.
                // Example: CPU children at 10000, 20000 and 30000 give a CPU score of 60000.
                category.setScore(0);
                category.setFailReason(TestFailHelper.getFailReason(context, category.getId()));
                category.setPassed(false);

                for(ScoreItem child : category.getChildren())
                {
                    category.setScore(category.getScore() + child.getScore());

                    // Boolean.TRUE.equals treats a null passed value as not passed instead of
                    // throwing on unboxing.
                    if(Boolean.TRUE.equals(child.getPassed()))
                    {
                        category.setPassed(true);
                    }
                }
            }
        }

        return sCategories;
    }

    /**
     * 三级列表的一二级(多级)
     */
    public static List<AbstractFlexibleItem> buildCategoryItems(Context context)
    {
        // Turns the score tree into list rows. The total score becomes one TotalScoreItem,
        // possibly followed by warning rows. Each category becomes a collapsed SumScoreItem
        // holding an info sub-row and then one SubScoreItem per child.
        List<AbstractFlexibleItem> items = new ArrayList<>();

        for(ScoreItem category : getScoreCategories(context))
        {
            // parentExceed stays -1 when no avg score is cached or when the id matches none of the
            // five cases below.
            int parentCode = category.getId(),
                    parentNameRes = category.getNameRes(),
                    parentIconRes = category.getIconRes(),
                    parentScore = category.getScore(),
                    parentExceed = -1;

            Boolean parentPassed = category.getPassed();
            TestFailHelper.ReasonTypes parentFailReason = category.getFailReason();

            // The cache is read again for each category inside the loop, as is the
            // DeviceInfoHelper creation on the next line.
            ModelTestResultListAvgScore avgScore = getCachedAvgScore(context);
            DeviceInfoHelper deviceInfoHelper = new DeviceInfoHelper(context);

            if(avgScore != null)
            {
                // Each id selects the matching exceed-percent method of the avg score model. That
                // method's result goes into the row as its exceed value.
                if(118 == parentCode)
                {
                    parentExceed = avgScore.exceedPercentTotalScore(parentScore);
                }
                else if(119 == parentCode/* CPU */)
                {
                    parentExceed = avgScore.exceedPercentCPUScore(parentScore);
                }
                else if(121 == parentCode/* GPU */)
                {
                    parentExceed = avgScore.exceedPercent3DScore(parentScore);
                }
                else if(122 == parentCode/* MEM */)
                {
                    parentExceed = avgScore.exceedPercentMemScore(parentScore);
                }
                else if(120 == parentCode/* UX */)
                {
                    parentExceed = avgScore.exceedPercentUXScore(parentScore);
                }
            }

            SumScoreItem parent;

            if(118 == parentCode)
            {
                items.add(new TotalScoreItem(parentCode, DeviceProfile.getDeviceModelName(context), parentNameRes, parentScore, parentExceed, parentPassed));

                if(AppVersionUtil.isDomesticVersion())
                {
                    // Any nonzero root state adds the warning row directly after the total score
                    // row.
                    if(HardwareUtils.getRootState(context) != 0)
                    {
                        items.add(new RootWarningItem());
                    }

                    // Multiplying by 1.0 makes the division floating point. Example: 16 GB free of
                    // 128 GB gives 0.125, which is at most 0.25 and adds the low-storage row. A
                    // total of 0 gives Infinity or NaN, neither of which passes the test.
                    double availablePercent = StorageUtils.getInternalAvailableBytes(context) * 1.0 / StorageUtils.getInternalTotalBytes(context);

                    if(availablePercent <= 0.25d)
                    {
                        items.add(new LowStorageWarningItem(availablePercent));
                    }

                    // A null avg score means no cached copy exists. This row stays until
                    // cacheAvgScore has stored one.
                    if(avgScore == null) items.add(new NoInternetWarningItem());
                }

                // The total score has no children, so skipping the rest avoids adding a
                // SumScoreItem and sub-rows for it.
                continue;
            }
            else
            {
                parent = new SumScoreItem(parentCode, parentNameRes, parentIconRes, parentScore, parentExceed, parentPassed);
            }

            // Categories start collapsed, and their sub-items are shown only on expand.
            parent.setExpanded(false);
            items.add(parent);


            // The extra info sub-row is added before the score rows, so it is always the first
            // sub-item of its category.
            if(119/* CPU */ == parentCode)
            {
                SubExtraInfoItem subExtraInfoItem = new SubExtraInfoItem(parentCode, R.mipmap.ic_cpu, deviceInfoHelper.createCpuInfo().getChipName());
                parent.addSubItem(subExtraInfoItem);
            }
            else if(121/* GPU */ == parentCode)
            {
                SubExtraInfoItem subExtraInfoItem = new SubExtraInfoItem(parentCode, R.mipmap.ic_gpu, deviceInfoHelper.createScreenInfo().getRenderer());
                parent.addSubItem(subExtraInfoItem);
            }
            else if(122 == parentCode/* MEM */)
            {
                // The memory info row carries two values: RAM and internal storage.
                SubExtraInfoItem subExtraInfoItem = new SubExtraInfoItem(parentCode, R.mipmap.ic_mem, deviceInfoHelper.createStorageInfo().getRam(), deviceInfoHelper.createStorageInfo().getInternalStorage());
                parent.addSubItem(subExtraInfoItem);
            }
            else if(120 == parentCode/* UX */)
            {
                // The UX info row shows "Android " followed by the platform release string.
                SubExtraInfoItem subExtraInfoItem = new SubExtraInfoItem(parentCode, R.mipmap.ic_android, "Android " + Build.VERSION.RELEASE);
                parent.addSubItem(subExtraInfoItem);
            }

            // Sub-rows follow the child order fixed when getScoreCategories first built the tree.
            for(ScoreItem category1 : category.getChildren())
            {
                int child1Code = category1.getId(),
                        child1NameRes = category1.getNameRes();

                int child1Score = category1.getScore();

                TestFailHelper.ReasonTypes child1FailReason = category1.getFailReason();

                Boolean child1Passed = category1.getPassed();

                SubScoreItem subScoreItem = new SubScoreItem(child1Code, child1NameRes, child1Score, child1FailReason, child1Passed);

                parent.addSubItem(subScoreItem);
            }
        }

        return items;
    }

    /**
     * Node of the score tree. Its id, name and icon resources are fixed at build. Its score, pass
     * flag and fail reason are rewritten by getScoreCategories. Its child list is never null when
     * read through getChildren.
     */
    public static class ScoreItem
    {
        public int id;

        public int nameRes;

        public int iconRes;

        public int score;

        /**
         * Boxed Boolean, so it can hold null; readers compare it with Boolean.TRUE.
         */
        public Boolean passed;

        public TestFailHelper.ReasonTypes mFailReason;

        public List<ScoreItem> children;

        /**
         * setChildren copies the given children into this item's own list, so later changes to the
         * list passed in do not reach the item.
         */
        public ScoreItem(int id, int nameRes, int iconRes, List<ScoreItem> children)
        {
            this.id = id;
            this.nameRes = nameRes;
            this.iconRes = iconRes;

            setScore(0);
            setPassed(false);
            setFailReason(null);

            setChildren(children);
        }

        /**
         * A null or empty argument leaves the children unchanged.
         */
        public void addChildren(ScoreItem... childrenArray)
        {
            if(childrenArray != null && childrenArray.length > 0)
            {
                Collections.addAll(getChildren(), childrenArray);
            }
        }

        public void clearChildren()
        {
            if(!getChildren().isEmpty())
            {
                getChildren().clear();
            }
        }


        public TestFailHelper.ReasonTypes getFailReason()
        {
            return mFailReason;
        }

        public Boolean getPassed()
        {
            return passed;
        }

        public int getIconRes()
        {
            return iconRes;
        }

        /**
         * Creates the list on first access, so callers can iterate or add to it without null
         * checks.
         */
        public List<ScoreItem> getChildren()
        {
            if(children == null)
            {
                children = new ArrayList<>();
            }
            return children;
        }

        public int getNameRes()
        {
            return nameRes;
        }

        public int getId()
        {
            return id;
        }

        public int getScore()
        {
            return score;
        }

        public void setFailReason(TestFailHelper.ReasonTypes failReason)
        {
            this.mFailReason = failReason;
        }

        public void setPassed(Boolean passed)
        {
            this.passed = passed;
        }

        /**
         * Clearing first makes this a replacement rather than an append. A null or empty argument
         * leaves the item with no children.
         */
        public void setChildren(List<ScoreItem> children)
        {
            clearChildren();
            if(children != null && !children.isEmpty())
            {
                getChildren().addAll(children);
            }
        }

        public void setScore(int score)
        {
            this.score = score;
        }

        /**
         * Builder fields default to -1. An item built without setIconRes, like the total score,
         * therefore carries -1 as its icon.
         */
        public static final class Builder
        {
            public int id, nameRes, iconRes;

            public List<ScoreItem> children;

            public Builder()
            {
                setId(-1);
                setNameRes(-1);
                setIconRes(-1);
            }

            private List<ScoreItem> getChildrenList()
            {
                if(children == null)
                {
                    children = new ArrayList<>();
                }
                return children;
            }

            public Builder addChildren(ScoreItem... childrenArray)
            {
                if(childrenArray != null && childrenArray.length > 0)
                {
                    Collections.addAll(getChildrenList(), childrenArray);
                }
                return this;
            }

            /**
             * Each build hands over the builder's own list, which the ScoreItem constructor
             * copies. Reusing a builder would carry earlier children into later items.
             */
            public ScoreItem build()
            {
                return new ScoreItem(id, nameRes, iconRes, getChildrenList());
            }

            public Builder setIconRes(int iconRes)
            {
                this.iconRes = iconRes;
                return this;
            }

            public Builder setNameRes(int nameRes)
            {
                this.nameRes = nameRes;
                return this;
            }

            public Builder setId(int id)
            {
                this.id = id;
                return this;
            }
        }
    }

    /**
     * Fetches the avg score and stores it only when a response arrived, its isdata value is 1 and
     * its data is non-null; otherwise the existing cache is left as it is. It runs a blocking
     * request, so callers must stay off the main thread.
     */
    public static void cacheAvgScore(Context context)
    {
        ModelTestResultListAvgScore avgFromNetcache = ScoreListRepository.fetchAvgScoreOnline(
                AppIdentity.getAppId(context),
                AppVersionUtil.getVersionCode(),
                AppVersionUtil.getChannelId(),
                AppVersionUtil.getLangId());

        if(null != avgFromNetcache)
        {
            if(avgFromNetcache.getIsData() == 1)
            {
                if(avgFromNetcache.getData() != null)
                {
                    // The row uses the same key as every read in this class, so getCachedAvgScore
                    // and getCachedAvgScoreTime find it under the same app and channel.
                    KeyValue keyValue = new KeyValue(CACHE_KEY_AVG_SCORE + "_" + AppIdentity.getAppId(context) + "_" + AppVersionUtil.getChannelId(),
                            JsonUtil.toJson(avgFromNetcache));

                    DBHelper.getDatabase(context).getKeyValueDao().insert(keyValue);
                }
            }
        }
    }

    public static void cacheDynamicLabel(Context context)
    {
        // Same store-on-success pattern for the dynamic label, with memory and storage totals
        // divided by 1024 before sending. It runs a blocking request too.
        ModelTestResultListDynamicLabel dynamicLabel =
                ScoreListRepository.fetchDynamicLabelOnline(DeviceInfo2.getBrand(),
                        DeviceInfo2.getModel(),
                        DeviceInfo2.getDevice(),
                        (MemoryUtils.getTotalMemory(context) / 1024),
                        (StorageUtils.getDataTotalBytes() / 1024),
                        AppIdentity.getAppId(context),
                        CommentsRepository.getBuId(context),
                        DeviceProfile.getDeviceModelId(context),
                        AppVersionUtil.getVersionCode(),
                        AppVersionUtil.getChannelId(),
                        AppVersionUtil.getLangId());
        // A null result from a failed fetch, or an isdata value other than 1, leaves the cached
        // copy unchanged. Data is not checked here, so a stored model may have null data, in which
        // case buildDynamicLabelItems returns an empty list.
        if(dynamicLabel != null && dynamicLabel.getIsData() == 1)
        {
            KeyValue keyValue = new KeyValue(CACHE_KEY_DYNAMIC_LABEL + "_" + AppIdentity.getAppId(context) + "_" + AppVersionUtil.getChannelId(),
                    JsonUtil.toJson(dynamicLabel));
            DBHelper.getDatabase(context).getKeyValueDao().insert(keyValue);
        }
    }
}
