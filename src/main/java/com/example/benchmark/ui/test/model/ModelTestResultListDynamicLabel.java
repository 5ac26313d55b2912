/*
 * Gson-mapped server reply that describes which result-page sections to show: rankings, device
 * info, device comments, temperature, depth and screen tests, and several ad slots. Every section
 * type extends Label, whose only field is the JSON order value. Some sections add content (a
 * comment list, ranking tables, game lists), and the rest carry order alone. No getter here
 * substitutes a default, so an absent key leaves its field null, or 0 for numbers, and callers
 * must check.
 */
package com.example.benchmark.ui.test.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Top-level envelope: the msg text, the data object and the isdata integer, each copied straight
 * from the key named in its annotation.
 */
public class ModelTestResultListDynamicLabel implements Serializable {
    @SerializedName("msg")
    public String mMessage;
    @SerializedName("data")
    public Data mData;
    @SerializedName("isdata")
    public int mIsData;

    public Data getData() {
        return mData;
    }

    public int getIsData() {
        return mIsData;
    }

    public String getMessage() {
        return mMessage;
    }

    /**
     * One field per section; a section whose key is missing stays null, so a null getter result
     * means the server sent no such section.
     */
    public static class Data implements Serializable {
        @SerializedName("rankings")
        public ModelTestResultListDynamicLabel.Data.FunctionRanking mFunctionRanking;
        @SerializedName("deviceInfo")
        public FunctionDeviceInfo mFunctionDeviceInfo;
        @SerializedName("deviceComments")
        public FunctionDeviceComment mFunctionDeviceComment;
        @SerializedName("temperature")
        public ModelTestResultListDynamicLabel.Data.FunctionTemperature mFunctionTemperature;
        @SerializedName("depthTest")
        public ModelTestResultListDynamicLabel.Data.FunctionDepthTest mFunctionDepthTest;
        @SerializedName("screenTest")
        public ModelTestResultListDynamicLabel.Data.FunctionScreenTest mFunctionScreenTest;

        @SerializedName("adGames")
        public ModelTestResultListDynamicLabel.Data.AdGames mAdGames;
        @SerializedName("adMob")
        public ModelTestResultListDynamicLabel.Data.AdMob mAdMob;
        @SerializedName("adFacebook")
        public ModelTestResultListDynamicLabel.Data.AdFacebook mAdFacebook;
        @SerializedName("adGuangDianTong")
        public ModelTestResultListDynamicLabel.Data.AdGuangDianTong mAdGuangDianTong;
        @SerializedName("adService")
        public ModelTestResultListDynamicLabel.Data.AdServices mAdServices;

        public FunctionDeviceComment getFunctionDeviceComment() {
            return mFunctionDeviceComment;
        }

        public FunctionDeviceInfo getFunctionDeviceInfo() {
            return mFunctionDeviceInfo;
        }

        public FunctionRanking getFunctionRanking() {
            return mFunctionRanking;
        }

        public FunctionTemperature getFunctionTemperature() {
            return mFunctionTemperature;
        }

        public FunctionDepthTest getFunctionDepthTest() {
            return mFunctionDepthTest;
        }

        public FunctionScreenTest getFunctionScreenTest() {
            return mFunctionScreenTest;
        }

        public AdGames getAdGames() {
            return mAdGames;
        }

        public AdMob getAdMob() {
            return mAdMob;
        }

        public AdFacebook getAdFacebook() {
            return mAdFacebook;
        }

        public AdGuangDianTong getAdGuangDianTong() {
            return mAdGuangDianTong;
        }

        public AdServices getAdServices() {
            return mAdServices;
        }

        /**
         * Abstract base of every section type; it holds only the value of the section's "order"
         * key, which defaults to 0 when absent. Because it is Serializable, every subclass is
         * Serializable too, and Java serialization of the tree also needs each nested element type
         * to be Serializable, as they all are here.
         */
        public static abstract class Label implements Serializable {

            @SerializedName("order")
            public int mOrder;

            public int getOrder() {
                return mOrder;
            }
        }

        /**
         * Device-comment section: the order value plus the list of comments. The list is null when
         * commentList is absent and may be empty when it is present.
         */
        public static class FunctionDeviceComment extends Label {

            @SerializedName("commentList")
            public List<Comment> mCommentList;

            public List<Comment> getCommentList() {
                return mCommentList;
            }

            /**
             * One user comment. The id, uid and buId values are read as long and level as int, and
             * the text comes from the key commentContent.
             */
            public static class Comment implements Serializable {

                @SerializedName("id")
                public long mId;
                @SerializedName("level")
                public int mLevel;
                @SerializedName("commentContent")
                public String mContent;
                @SerializedName("uid")
                public long mUid;
                @SerializedName("userName")
                public String mUserName;
                @SerializedName("buId")
                public long mBuId;
                @SerializedName("avatarURL")
                public String mAvatarURL;
                @SerializedName("region")
                public String mRegion;

                public String getAvatarURL() {
                    return mAvatarURL;
                }

                public long getBuId() {
                    return mBuId;
                }

                public String getContent() {
                    return mContent;
                }

                public long getId() {
                    return mId;
                }

                public int getLevel() {
                    return mLevel;
                }

                public String getRegion() {
                    return mRegion;
                }

                public long getUid() {
                    return mUid;
                }

                public String getUserName() {
                    return mUserName;
                }
            }
        }

        /**
         * Sections without fields of their own (this one and the others below that declare
         * nothing) hold just the inherited order, so only their presence and their order value
         * come from the server.
         */
        public static class FunctionDeviceInfo extends Label {

        }

        public static class FunctionRanking extends Label {

            @SerializedName("rankingList")
            public List<RankingList> mRankingLists;

            /**
             * Returns the stored list as is, which is null when rankingList is absent.
             */
            public List<RankingList> getRankingLists() {
                return mRankingLists;
            }

            /**
             * One ranking table: mId tells which kind of table it is, and listDetails holds its
             * rows.
             */
            public static class RankingList implements Serializable {

                /**
                 * Values expected in mId. Nothing in this class checks mId against them, and any
                 * other number passes through unchanged.
                 */
                public static final int ID_SCORE_RANKING = 1;
                public static final int ID_PQ_RANKING = 2;
                public static final int ID_PEERS_SCORE_RANKING = 3;

                @SerializedName("id")
                public int mId;
                @SerializedName("listDetails")
                public List<RankingListItem> mList;

                public int getId() {
                    return mId;
                }

                public List<RankingListItem> getList() {
                    return mList;
                }

                /**
                 * One row of a ranking table: a score and the model and buId it belongs to, with
                 * both ids read as long.
                 */
                public static class RankingListItem implements Serializable {

                    @SerializedName("score")
                    public int mScore;
                    @SerializedName("modelId")
                    public long mModelId;
                    @SerializedName("buId")
                    public long mBuId;

                    public long getBuId() {
                        return mBuId;
                    }

                    public long getModelId() {
                        return mModelId;
                    }

                    public int getScore() {
                        return mScore;
                    }
                }
            }
        }

        public static class FunctionTemperature extends Label {

        }

        public static class FunctionDepthTest extends Label {

        }

        public static class FunctionScreenTest extends Label {

        }

        /**
         * Game ad section with two counts, two game lists and a game-center link. The counts are
         * separate JSON values and are not derived from or checked against the list sizes.
         */
        public static class AdGames extends Label {

            @SerializedName("normalCount")
            public int mNormalCount;
            @SerializedName("priorityCount")
            public int mPriorityCount;
            @SerializedName("gameCenterUrl")
            public String mGameCenterUrl;
            @SerializedName("gameListPriority")
            public List<Game> mPriorityList;
            /**
             * The JSON key for this list is nameListNormal, not gameListNormal, so renaming the
             * key in the annotation would stop this list from being filled.
             */
            @SerializedName("nameListNormal")
            public List<Game> mNormalList;

            /**
             * One advertised game; minscore is read into mMinScore as an int, link into
             * mDownloadUrl and img into mImageURL.
             */
            public static class Game implements Serializable {

                @SerializedName("id")
                public int mId;
                @SerializedName("name")
                public String mName;
                @SerializedName("minscore")
                public int mMinScore;
                @SerializedName("desc")
                public String mDesc;
                @SerializedName("link")
                public String mDownloadUrl;
                @SerializedName("img")
                public String mImageURL;

                public String getDesc() {
                    return mDesc;
                }

                public String getDownloadUrl() {
                    return mDownloadUrl;
                }

                public int getId() {
                    return mId;
                }

                public String getImageURL() {
                    return mImageURL;
                }

                public int getMinScore() {
                    return mMinScore;
                }

                public String getName() {
                    return mName;
                }
            }

            public String getGameCenterUrl() {
                return mGameCenterUrl;
            }

            public int getNormalCount() {
                return mNormalCount;
            }

            public List<Game> getNormalList() {
                return mNormalList;
            }

            public int getPriorityCount() {
                return mPriorityCount;
            }

            public List<Game> getPriorityList() {
                return mPriorityList;
            }
        }

        /**
         * Ad sections with no fields of their own; like the empty function sections, they carry
         * only order.
         */
        public static class AdMob extends Label {

        }

        public static class AdFacebook extends Label {

        }

        public static class AdGuangDianTong extends Label {

        }

        public static class AdServices extends Label {

        }
    }
}
