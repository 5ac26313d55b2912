/*
 * Shows the latest battery capacity loss reading. It is a parent fragment that holds two child
 * fragments, one for a detection in progress and one for a finished or missing result, plus rows
 * for the read capacity, the calculated capacity, the charge duration and the level interval. The
 * host pushes data in through refreshUi, which first splits on whether the capacity read from the
 * array is above zero and then on the charge status of the loss info. Each case sets one child
 * fragment's state, swaps which child is shown through the child fragment manager, and toggles
 * placeholder texts against value groups. The host learns when to push data from
 * onRefreshRequested, sent from onStart and setUserVisibleHint, and learns of the modify button
 * through onModifyClick. Call order matters: onCreate stores the child fragment manager,
 * onCreateView binds views and child fragments with it, and only after that can refreshUi run.
 */
package com.example.benchmark.ui.batterycapacity.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.Fragment;

import club.antutu.benchmark.R;

import com.example.benchmark.ui.batterycapacity.model.BatteryCapacityLossInfo;
import com.example.benchmark.ui.batterycapacity.view.ViewBatteryCapacityLossDetect;
import com.example.benchmark.ui.batterycapacity.view.ViewBatteryCapacityLossResult;

import support.BatteryCapacityUtil;
import support.FactoryTipsDialog;
import androidx.fragment.app.FragmentManager;
import app.support.Logger;
import androidx.annotation.Nullable;

/**
 * 电池容量损失：最新结果的碎片
 */
public class FragmentBatteryCapacityLossLatest extends Fragment implements View.OnClickListener {
    /**
     * The anonymous Object subclass is declared inside this class, so its enclosing class is this
     * class and TAG below becomes this class's simple name without writing the name as a literal.
     */
    public static final Class OUTER_CLASS = new Object() {}.getClass().getEnclosingClass();
    public static final String TAG = OUTER_CLASS.getSimpleName();
    public static final int LAYOUT_ID = R.layout.fragment_battery_capacity_loss_latest;
    /**
     * These two ids name child fragments, not views, so bindViews looks them up in the child
     * fragment manager rather than in the inflated view tree.
     */
    public static final int DETECTING_FRAGMENT_ID = R.id.fragmentDetecting;
    public static final int RESULT_FRAGMENT_ID = R.id.fragmentResult;
    public static final int INFO_TEXT_ID = R.id.textViewBatteryCapacityInfo;
    public static final int NO_CAPACITY_GROUP_ID = R.id.groupNoBatteryCapacity;
    public static final int HAS_CAPACITY_GROUP_ID = R.id.groupHasBatteryCapacity;
    public static final int CAPACITY_VALUE_ID = R.id.textViewBatteryCapacityValue;
    public static final int FACTORY_TIPS_BUTTON_ID = R.id.imageButtonFactoryCapacityTips;
    public static final int MODIFY_BUTTON_ID = R.id.buttonModifyBatteryCapacity;
    public static final int NO_CALCULATED_CAPACITY_ID = R.id.textViewNoCalculatedBatteryCapacity;
    public static final int CALCULATING_CAPACITY_ID = R.id.textViewCalculatingBatteryCapacity;
    public static final int CANT_CALCULATE_CAPACITY_ID = R.id.textViewCantCalculateBatteryCapacity;
    public static final int HAS_CALCULATED_GROUP_ID = R.id.groupHasCalculatedBatteryCapacity;
    public static final int CALCULATED_CAPACITY_VALUE_ID = R.id.textViewCalculatedBatteryCapacityValue;
    public static final int NO_CHARGE_DURATION_ID = R.id.textViewNoChargeDuration;
    public static final int HAS_CHARGE_DURATION_GROUP_ID = R.id.groupHasChargeDuration;
    public static final int CHARGE_DURATION_VALUE_ID = R.id.textViewChargeDurationValue;
    public static final int NO_LEVEL_INTERVAL_ID = R.id.textViewNoBatteryLevelInterval;
    public static final int HAS_LEVEL_INTERVAL_GROUP_ID = R.id.groupHasBatteryLevelInterval;
    public static final int LEVEL_INTERVAL_VALUE1_ID = R.id.textViewBatteryLevelIntervalValue1;
    public static final int LEVEL_INTERVAL_VALUE2_ID = R.id.textViewBatteryLevelIntervalValue2;
    /**
     * Each transaction in refreshUi shows one of these two children and hides the other, after
     * first updating the state of the child involved.
     */
    public SubFragmentDetecting detectingFragment;
    public SubFragmentResult resultFragment;
    /**
     * The child fragment manager, set in onCreate; it is used both to find the two sub-fragments
     * and as the manager the factory tips dialog is shown on.
     */
    public FragmentManager fragmentManager;

    /*由外围对象管理*/
    public Callbacks listener;

    /**
     * The view references below are assigned in bindViews during onCreateView and stay null until
     * then, so refreshUi and onClick depend on the view having been created.
     */
    public TextView infoText;
    public TextView capacityValueText;
    public Group noCapacityGroup;
    public Group hasCapacityGroup;
    public Button modifyButton;
    public ImageButton factoryTipsButton;

    /**
     * Calculated capacity row: each recognised branch of refreshUi leaves exactly one of the three
     * texts or the value group visible and hides the rest.
     */
    public TextView noCalculatedText;
    public TextView calculatingText;
    public TextView cantCalculateText;
    public TextView calculatedValueText;
    public Group hasCalculatedGroup;

    /**
     * Charge duration row: either the placeholder text or the value group is visible, and the
     * value is filled whenever the loss info is non-null with a status from 1 to 4.
     */
    public TextView noChargeDurationText;
    public TextView chargeDurationValueText;
    public Group hasChargeDurationGroup;

    /**
     * Level interval row: the two value texts hold the info's start level and current level, in
     * that order.
     */
    public TextView noLevelIntervalText;
    public TextView levelIntervalValue1Text;
    public TextView levelIntervalValue2Text;
    public Group hasLevelIntervalGroup;

    /**
     * The framework recreates fragments through a public no-argument constructor; newInstance only
     * wraps it and sets no arguments.
     */
    public FragmentBatteryCapacityLossLatest() {}

    public static FragmentBatteryCapacityLossLatest newInstance() {
        FragmentBatteryCapacityLossLatest fragment = new FragmentBatteryCapacityLossLatest();
        return fragment;
    }

    /**
     * 刷新界面
     *
     * @param pArrayBatteryCapacity      电池容量
     * @param pBatteryCapacityLossInfo 电池容量损失信息
     */
    public void refreshUi(
            final int[] pArrayBatteryCapacity,
            final BatteryCapacityLossInfo pBatteryCapacityLossInfo
    ) {
        // Precondition: the views and child fragments bound in onCreateView must already exist,
        // since every branch below dereferences them. The capacity is read through
        // getCapacityFromArray up to three times in this method: once for the log, once for the
        // split and once for the displayed value.
        Logger.debug(TAG, "refresh()");
        Logger.debug(TAG, "pArrayBatteryCapacity" + " = " + BatteryCapacityUtil.getCapacityFromArray(pArrayBatteryCapacity));
        Logger.debug(TAG, "pBatteryCapacityLossInfo" + " = " + pBatteryCapacityLossInfo);
        // A capacity of zero or less takes this branch. The result child then shows its unknown
        // state whatever the charge status is, and only the rows below depend on the status.
        if (BatteryCapacityUtil.getCapacityFromArray(pArrayBatteryCapacity) <= 0) {
            //未获取到电池容量
            /* --------------------重置检测结果界面-------------------- */
            resultFragment.showUnknown();
            // The hide/show swap is a transaction on the child fragment manager, and commit
            // schedules it rather than running it at once; showUnknown above has already changed
            // the result child's content by then.
            fragmentManager.beginTransaction().hide(detectingFragment).show(resultFragment).commit();
            /* --------------------重置未获取到电池容量组-------------------- */
            noCapacityGroup.setVisibility(View.VISIBLE);
            hasCapacityGroup.setVisibility(View.GONE);
            // Null info is checked first, so the getChargeStatus calls in the later branches never
            // see null. Null and status 0 both reset every row to its placeholder.
            if (pBatteryCapacityLossInfo == null || pBatteryCapacityLossInfo.getChargeStatus() == 0) {
                noCalculatedText.setVisibility(View.VISIBLE);
                calculatingText.setVisibility(View.GONE);
                cantCalculateText.setVisibility(View.GONE);
                hasCalculatedGroup.setVisibility(View.GONE);

                noChargeDurationText.setVisibility(View.VISIBLE);
                hasChargeDurationGroup.setVisibility(View.GONE);

                noLevelIntervalText.setVisibility(View.VISIBLE);
                hasLevelIntervalGroup.setVisibility(View.GONE);
            } else if (1 == pBatteryCapacityLossInfo.getChargeStatus()) {
                noCalculatedText.setVisibility(View.GONE);
                calculatingText.setVisibility(View.GONE);
                cantCalculateText.setVisibility(View.GONE);
                // The value comes from getCalculatedCapacity with the array and the info's
                // capacity, even though the capacity read from that array was zero or less.
                int latestBatteryCapacity = BatteryCapacityUtil.getCalculatedCapacity(pArrayBatteryCapacity, pBatteryCapacityLossInfo.getCapacity());
                calculatedValueText.setText(String.valueOf(latestBatteryCapacity));
                hasCalculatedGroup.setVisibility(View.VISIBLE);

                noChargeDurationText.setVisibility(View.GONE);
                // The duration and level values are written as plain numbers through
                // String.valueOf, with no formatting or units added here, and statuses 1 to 4 fill
                // them the same way in both capacity branches.
                chargeDurationValueText.setText(String.valueOf(pBatteryCapacityLossInfo.getChargeTotalTime()));
                hasChargeDurationGroup.setVisibility(View.VISIBLE);

                noLevelIntervalText.setVisibility(View.GONE);
                levelIntervalValue1Text.setText(String.valueOf(pBatteryCapacityLossInfo.getStartLevel()));
                levelIntervalValue2Text.setText(String.valueOf(pBatteryCapacityLossInfo.getCurrentLevel()));
                hasLevelIntervalGroup.setVisibility(View.VISIBLE);
            } else if (2 == pBatteryCapacityLossInfo.getChargeStatus()) {
                noCalculatedText.setVisibility(View.VISIBLE);
                calculatingText.setVisibility(View.GONE);
                cantCalculateText.setVisibility(View.GONE);
                hasCalculatedGroup.setVisibility(View.GONE);

                noChargeDurationText.setVisibility(View.GONE);
                chargeDurationValueText.setText(String.valueOf(pBatteryCapacityLossInfo.getChargeTotalTime()));
                hasChargeDurationGroup.setVisibility(View.VISIBLE);

                noLevelIntervalText.setVisibility(View.GONE);
                levelIntervalValue1Text.setText(String.valueOf(pBatteryCapacityLossInfo.getStartLevel()));
                levelIntervalValue2Text.setText(String.valueOf(pBatteryCapacityLossInfo.getCurrentLevel()));
                hasLevelIntervalGroup.setVisibility(View.VISIBLE);
            } else if (3 == pBatteryCapacityLossInfo.getChargeStatus()) {
                noCalculatedText.setVisibility(View.GONE);
                calculatingText.setVisibility(View.GONE);
                cantCalculateText.setVisibility(View.GONE);
                int latestBatteryCapacity = BatteryCapacityUtil.getCalculatedCapacity(pArrayBatteryCapacity, pBatteryCapacityLossInfo.getCapacity());
                calculatedValueText.setText(String.valueOf(latestBatteryCapacity));
                hasCalculatedGroup.setVisibility(View.VISIBLE);

                noChargeDurationText.setVisibility(View.GONE);
                chargeDurationValueText.setText(String.valueOf(pBatteryCapacityLossInfo.getChargeTotalTime()));
                hasChargeDurationGroup.setVisibility(View.VISIBLE);

                noLevelIntervalText.setVisibility(View.GONE);
                levelIntervalValue1Text.setText(String.valueOf(pBatteryCapacityLossInfo.getStartLevel()));
                levelIntervalValue2Text.setText(String.valueOf(pBatteryCapacityLossInfo.getCurrentLevel()));
                hasLevelIntervalGroup.setVisibility(View.VISIBLE);
            } else if (4 == pBatteryCapacityLossInfo.getChargeStatus()) {
                noCalculatedText.setVisibility(View.VISIBLE);
                calculatingText.setVisibility(View.GONE);
                cantCalculateText.setVisibility(View.GONE);
                hasCalculatedGroup.setVisibility(View.GONE);

                noChargeDurationText.setVisibility(View.GONE);
                chargeDurationValueText.setText(String.valueOf(pBatteryCapacityLossInfo.getChargeTotalTime()));
                hasChargeDurationGroup.setVisibility(View.VISIBLE);

                noLevelIntervalText.setVisibility(View.GONE);
                levelIntervalValue1Text.setText(String.valueOf(pBatteryCapacityLossInfo.getStartLevel()));
                levelIntervalValue2Text.setText(String.valueOf(pBatteryCapacityLossInfo.getCurrentLevel()));
                hasLevelIntervalGroup.setVisibility(View.VISIBLE);
            }
        } else {
            //已获取到电池容量
            /* --------------------重置未获取到电池容量组-------------------- */
            noCapacityGroup.setVisibility(View.GONE);
            // With a capacity, both the child that is shown and the row texts depend on the charge
            // status. A status outside 0 to 4 leaves both children and all status rows unchanged;
            // only the capacity value is updated.
            hasCapacityGroup.setVisibility(View.VISIBLE);
            capacityValueText.setText(String.valueOf(BatteryCapacityUtil.getCapacityFromArray(pArrayBatteryCapacity)));
            // For null info or status 0, the result child shows its no-record state instead of the
            // unknown state used when no capacity was read.
            if (pBatteryCapacityLossInfo == null || pBatteryCapacityLossInfo.getChargeStatus() == 0) {
                /* --------------------重置检测结果界面-------------------- */
                resultFragment.showNoRecord();
                fragmentManager.beginTransaction().hide(detectingFragment).show(resultFragment).commit();
                /* --------------------重置已获取到电池容量组-------------------- */
                noCalculatedText.setVisibility(View.VISIBLE);
                calculatingText.setVisibility(View.GONE);
                cantCalculateText.setVisibility(View.GONE);
                hasCalculatedGroup.setVisibility(View.GONE);

                noChargeDurationText.setVisibility(View.VISIBLE);
                hasChargeDurationGroup.setVisibility(View.GONE);

                noLevelIntervalText.setVisibility(View.VISIBLE);
                hasLevelIntervalGroup.setVisibility(View.GONE);
            } else if (1 == pBatteryCapacityLossInfo.getChargeStatus()) {
                /* --------------------重置检测结果界面-------------------- */
                final float batteryCapacityHealthPercent = BatteryCapacityUtil.getHealthPercent(pArrayBatteryCapacity, pBatteryCapacityLossInfo.getCapacity(), true);
                resultFragment.showCalculated(batteryCapacityHealthPercent, pBatteryCapacityLossInfo.getLevelChange());
                fragmentManager.beginTransaction().hide(detectingFragment).show(resultFragment).commit();
                /* --------------------重置已获取到电池容量组-------------------- */
                noCalculatedText.setVisibility(View.GONE);
                calculatingText.setVisibility(View.GONE);
                cantCalculateText.setVisibility(View.GONE);
                int latestBatteryCapacity = BatteryCapacityUtil.getCalculatedCapacity(pArrayBatteryCapacity, pBatteryCapacityLossInfo.getCapacity());
                calculatedValueText.setText(String.valueOf(latestBatteryCapacity));
                hasCalculatedGroup.setVisibility(View.VISIBLE);

                noChargeDurationText.setVisibility(View.GONE);
                chargeDurationValueText.setText(String.valueOf(pBatteryCapacityLossInfo.getChargeTotalTime()));
                hasChargeDurationGroup.setVisibility(View.VISIBLE);

                noLevelIntervalText.setVisibility(View.GONE);
                levelIntervalValue1Text.setText(String.valueOf(pBatteryCapacityLossInfo.getStartLevel()));
                levelIntervalValue2Text.setText(String.valueOf(pBatteryCapacityLossInfo.getCurrentLevel()));
                hasLevelIntervalGroup.setVisibility(View.VISIBLE);
            } else if (2 == pBatteryCapacityLossInfo.getChargeStatus()) {
                /* --------------------重置检测中界面-------------------- */
                detectingFragment.startDetecting();
                fragmentManager.beginTransaction().show(detectingFragment).hide(resultFragment).commit();
                /* --------------------重置已获取到电池容量组-------------------- */
                noCalculatedText.setVisibility(View.GONE);
                calculatingText.setVisibility(View.VISIBLE);
                cantCalculateText.setVisibility(View.GONE);
                hasCalculatedGroup.setVisibility(View.GONE);

                noChargeDurationText.setVisibility(View.GONE);
                chargeDurationValueText.setText(String.valueOf(pBatteryCapacityLossInfo.getChargeTotalTime()));
                hasChargeDurationGroup.setVisibility(View.VISIBLE);

                noLevelIntervalText.setVisibility(View.GONE);
                levelIntervalValue1Text.setText(String.valueOf(pBatteryCapacityLossInfo.getStartLevel()));
                levelIntervalValue2Text.setText(String.valueOf(pBatteryCapacityLossInfo.getCurrentLevel()));
                hasLevelIntervalGroup.setVisibility(View.VISIBLE);
            } else if (3 == pBatteryCapacityLossInfo.getChargeStatus()) {
                /* --------------------重置检测中界面-------------------- */
                final float batteryCapacityHealthPercent = BatteryCapacityUtil.getHealthPercent(pArrayBatteryCapacity, pBatteryCapacityLossInfo.getCapacity(), true);
                detectingFragment.updateCurrentPercent(batteryCapacityHealthPercent);
                fragmentManager.beginTransaction().show(detectingFragment).hide(resultFragment).commit();
                /* --------------------重置已获取到电池容量组-------------------- */
                noCalculatedText.setVisibility(View.GONE);
                calculatingText.setVisibility(View.GONE);
                cantCalculateText.setVisibility(View.GONE);
                int latestBatteryCapacity = BatteryCapacityUtil.getCalculatedCapacity(pArrayBatteryCapacity, pBatteryCapacityLossInfo.getCapacity());
                calculatedValueText.setText(String.valueOf(latestBatteryCapacity));
                hasCalculatedGroup.setVisibility(View.VISIBLE);

                noChargeDurationText.setVisibility(View.GONE);
                chargeDurationValueText.setText(String.valueOf(pBatteryCapacityLossInfo.getChargeTotalTime()));
                hasChargeDurationGroup.setVisibility(View.VISIBLE);

                noLevelIntervalText.setVisibility(View.GONE);
                levelIntervalValue1Text.setText(String.valueOf(pBatteryCapacityLossInfo.getStartLevel()));
                levelIntervalValue2Text.setText(String.valueOf(pBatteryCapacityLossInfo.getCurrentLevel()));
                hasLevelIntervalGroup.setVisibility(View.VISIBLE);
            } else if (4 == pBatteryCapacityLossInfo.getChargeStatus()) {
                /* --------------------重置检测结果界面-------------------- */
                resultFragment.showCantCalculate();
                fragmentManager.beginTransaction().hide(detectingFragment).show(resultFragment).commit();
                /* --------------------重置已获取到电池容量组-------------------- */
                noCalculatedText.setVisibility(View.GONE);
                calculatingText.setVisibility(View.GONE);
                cantCalculateText.setVisibility(View.VISIBLE);
                hasCalculatedGroup.setVisibility(View.GONE);

                noChargeDurationText.setVisibility(View.GONE);
                chargeDurationValueText.setText(String.valueOf(pBatteryCapacityLossInfo.getChargeTotalTime()));
                hasChargeDurationGroup.setVisibility(View.VISIBLE);

                noLevelIntervalText.setVisibility(View.GONE);
                levelIntervalValue1Text.setText(String.valueOf(pBatteryCapacityLossInfo.getStartLevel()));
                levelIntervalValue2Text.setText(String.valueOf(pBatteryCapacityLossInfo.getCurrentLevel()));
                hasLevelIntervalGroup.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Runs from onCreateView, after onCreate has set fragmentManager. The children are found by id
     * through that manager and each view by id in the newly inflated layout. The casts require the
     * layout ids to refer to exactly these types.
     */
    private void bindViews(final View pView) {
        detectingFragment = (SubFragmentDetecting) fragmentManager.findFragmentById(DETECTING_FRAGMENT_ID);
        resultFragment = (SubFragmentResult) fragmentManager.findFragmentById(RESULT_FRAGMENT_ID);
        infoText = (TextView) pView.findViewById(INFO_TEXT_ID);
        capacityValueText = (TextView) pView.findViewById(CAPACITY_VALUE_ID);
        noCapacityGroup = (Group) pView.findViewById(NO_CAPACITY_GROUP_ID);
        hasCapacityGroup = (Group) pView.findViewById(HAS_CAPACITY_GROUP_ID);
        factoryTipsButton = (ImageButton) pView.findViewById(FACTORY_TIPS_BUTTON_ID);
        modifyButton = (Button) pView.findViewById(MODIFY_BUTTON_ID);

        noCalculatedText = (TextView) pView.findViewById(NO_CALCULATED_CAPACITY_ID);
        calculatingText = (TextView) pView.findViewById(CALCULATING_CAPACITY_ID);
        cantCalculateText = (TextView) pView.findViewById(CANT_CALCULATE_CAPACITY_ID);
        calculatedValueText = (TextView) pView.findViewById(CALCULATED_CAPACITY_VALUE_ID);
        hasCalculatedGroup = (Group) pView.findViewById(HAS_CALCULATED_GROUP_ID);

        noChargeDurationText = (TextView) pView.findViewById(NO_CHARGE_DURATION_ID);
        hasChargeDurationGroup = (Group) pView.findViewById(HAS_CHARGE_DURATION_GROUP_ID);
        chargeDurationValueText = (TextView) pView.findViewById(CHARGE_DURATION_VALUE_ID);

        noLevelIntervalText = (TextView) pView.findViewById(NO_LEVEL_INTERVAL_ID);
        levelIntervalValue1Text = (TextView) pView.findViewById(LEVEL_INTERVAL_VALUE1_ID);
        levelIntervalValue2Text = (TextView) pView.findViewById(LEVEL_INTERVAL_VALUE2_ID);
        hasLevelIntervalGroup = (Group) pView.findViewById(HAS_LEVEL_INTERVAL_GROUP_ID);

        /*处理点击事件*/
        factoryTipsButton.setOnClickListener(FragmentBatteryCapacityLossLatest.this);
        modifyButton.setOnClickListener(FragmentBatteryCapacityLossLatest.this);
    }


    /**
     * Because the info is null, whichever capacity branch refreshUi takes goes to its first case
     * and resets every row to its placeholder, until the host pushes real data.
     */
    private void initialRefresh(final Bundle pSavedInstanceState) {
        refreshUi(new int[]{0}, null);
    }


    /**
     * Must run before onCreateView, because bindViews looks up the child fragments through this
     * manager; the lifecycle calls onCreate first.
     */
    private void initFragmentManager(final Bundle pSavedInstanceState) {
        fragmentManager = FragmentBatteryCapacityLossLatest.this.getChildFragmentManager();
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Runs the placeholder refresh once the views from onCreateView exist, so refreshUi's
        // precondition holds.
        super.onActivityCreated(savedInstanceState);
        initialRefresh(savedInstanceState);
    }


    /**
     * The host is taken as the listener only when it implements Callbacks. Otherwise listener
     * stays null, and the null checks in onStart, setUserVisibleHint and onClick skip every
     * callback.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FragmentBatteryCapacityLossLatest.Callbacks) {
            listener = (FragmentBatteryCapacityLossLatest.Callbacks) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initFragmentManager(savedInstanceState);
    }

    /**
     * Inflates without attaching to the container, since the framework adds the returned view
     * itself, then binds views and children before returning.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LAYOUT_ID, container, false);
        bindViews(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        // Cleared before super.onDetach so that no later onClick or refresh request reaches the host
        // through this reference.
        listener = null;
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // getUserVisibleHint is true unless a caller has set it false. So a fragment whose hint is
        // left alone asks the host for data on every start, while one marked invisible waits for
        // setUserVisibleHint.
        if (FragmentBatteryCapacityLossLatest.this.getUserVisibleHint()) {
            if (listener != null) {
                listener.onRefreshRequested();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Compares the clicked view's id with the two bound buttons. A modify click is forwarded to
     * the host, while the factory tips dialog is shown here on the child fragment manager, tagged
     * with the dialog's simple class name.
     */
    @Override
    public void onClick(final View pView) {
        if (modifyButton.getId() == pView.getId()) {
            if (listener != null) {
                listener.onModifyClick();
            }
        } else if (factoryTipsButton.getId() == pView.getId()) {
            FactoryTipsDialog.newInstance()
                    .show(fragmentManager, FactoryTipsDialog.class.getSimpleName());
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The isResumed check keeps a hint that arrives before the fragment is resumed from
        // requesting data here; a hint set before the fragment starts is acted on by onStart
        // instead.
        super.setUserVisibleHint(isVisibleToUser);
        Logger.debug(TAG, "setUserVisibleHint(" + isVisibleToUser + ")");
        // Both this method and onStart can send onRefreshRequested, so the host may be asked to refresh
        // more than once.
        if (isVisibleToUser && FragmentBatteryCapacityLossLatest.this.isResumed()) {
            //初始化为，用户可见，状态完整的，时刷新界面
            if (listener != null) {
                listener.onRefreshRequested();
            }
        }
    }

    /**
     * 外围实现的回调接口
     */
    public interface Callbacks {
        /**
         * 告知外围需要刷新
         */
        void onRefreshRequested();

        /**
         * 告知外围点击了更改电池容量按钮
         */
        void onModifyClick();
    }

    /**
     * 子碎片：电池容量损失检测结果
     */
    public static class SubFragmentResult extends Fragment {
        /**
         * Same enclosing-class derivation as the outer class, so this TAG is the nested class's
         * simple name.
         */
        public static final Class OUTER_CLASS = new Object() {}.getClass().getEnclosingClass();
        public static final String TAG = OUTER_CLASS.getSimpleName();
        public static final int LAYOUT_ID = R.layout.sub_fragment_battery_capacity_loss_result;
        /**
         * String resources chosen by updateView. DETECTING_TEXT is used for a calculated status
         * whose charged percent is below 30.
         */
        public static final int DETECTING_TEXT = R.string.battery_capacity_detecting;
        public static final int UNKNOWN_TEXT = R.string.battery_capacity_detection_result_unknown;
        public static final int NO_RECORD_TEXT = R.string.battery_capacity_detection_result_no_record;
        public static final int CANT_CALCULATE_TEXT = R.string.battery_capacity_detection_result_cant_calculate;
        public static final int GOOD_TEXT = R.string.battery_capacity_detection_result_good;
        public static final int NORMAL_TEXT = R.string.battery_capacity_detection_result_normal;
        public static final int BAD_TEXT = R.string.battery_capacity_detection_result_bad;
        public static final int RESULT_VIEW_ID = R.id.viewBatteryCapacityLossResult;
        public static final int IMAGE_VIEW_ID = R.id.imageView;
        public static final int TEXT_VIEW_ID = R.id.textView;

        /**
         * Codes stored in status; setStatus maps any other int to STATUS_NO_RECORD. These are
         * separate from the charge status numbers that refreshUi branches on, and refreshUi
         * reaches them only through the show methods.
         */
        public static final int STATUS_UNKNOWN = -1;
        public static final int STATUS_NO_RECORD = 0;
        public static final int STATUS_CANT_CALCULATE = 1;
        public static final int STATUS_CALCULATED = 2;
        /**
         * Bundle keys written by newInstance and read back by readArguments.
         */
        public static final String STATUS_KEY = "Status";
        public static final String HEALTH_PERCENT_KEY = "BatteryCapacityHealthPercent";
        public static final String CHARGED_PERCENT_KEY = "ChargedPercent";
        /**
         * The state that updateView draws; the non-calculated states set both percents to -1.
         */
        public int status;
        public float healthPercent;
        public float chargedPercent;

        /**
         * Assigned in bindViews; updateView dereferences all three, so it can only run after
         * onCreateView.
         */
        public ViewBatteryCapacityLossResult resultView;
        public ImageView imageView;
        public TextView textView;

        public SubFragmentResult() {}

        /**
         * When arguments exist, a missing status defaults to STATUS_NO_RECORD and missing percents
         * take Bundle's float default of 0. Without arguments the fragment starts as no-record
         * with both percents at -1.
         */
        private void readArguments(final Bundle pSavedInstanceState) {
            if (SubFragmentResult.this.getArguments() != null) {
                setStatus(SubFragmentResult.this.getArguments().getInt(STATUS_KEY, STATUS_NO_RECORD));
                setHealthPercent(SubFragmentResult.this.getArguments().getFloat(HEALTH_PERCENT_KEY));
                setChargedPercent(SubFragmentResult.this.getArguments().getFloat(CHARGED_PERCENT_KEY));
            } else {
                setStatus(STATUS_NO_RECORD);
                setHealthPercent(-1);
                setChargedPercent(-1);
            }
        }

        private void bindViews(final View pView) {
            resultView = (ViewBatteryCapacityLossResult) pView.findViewById(RESULT_VIEW_ID);
            imageView = (ImageView) pView.findViewById(IMAGE_VIEW_ID);
            textView = (TextView) pView.findViewById(TEXT_VIEW_ID);
        }

        /**
         * 构建碎片实例
         *
         * @param status        状态
         * @param healthPercent 健康度百分比
         * @param chargedPercent 本地电池电量百分比
         * @return 碎片实例
         */
        public static SubFragmentResult newInstance(
                final int status,
                final float healthPercent,
                final float chargedPercent
        ) {
            // The values travel in the argument Bundle, which the framework keeps across
            // recreation; onCreate reads them back through readArguments.
            SubFragmentResult fragment = new SubFragmentResult();
            Bundle args = new Bundle();
            args.putInt(STATUS_KEY, status);
            args.putFloat(HEALTH_PERCENT_KEY, healthPercent);
            args.putFloat(CHARGED_PERCENT_KEY, chargedPercent);
            fragment.setArguments(args);
            return fragment;
        }


        /**
         * 构建碎片实例（无法计算结果）
         * @return 碎片实例
         */
        public static SubFragmentResult newCantCalculateInstance() {
            // The percents are -1 because this state carries no measurement; the no-record and
            // unknown factories do the same.
            return SubFragmentResult.newInstance(STATUS_CANT_CALCULATE, -1, -1);
        }

        /**
         * 构建碎片实例（无记录结果）
         * @return 碎片实例
         */
        public static SubFragmentResult newNoRecordInstance() {
            return SubFragmentResult.newInstance(STATUS_NO_RECORD, -1, -1);
        }

        /**
         * 构建碎片实例（已计算结果）
         * @param healthPercent 健康度百分比
         * @param chargedPercent 本地电池电量百分比
         * @return 碎片实例
         */
        public static SubFragmentResult newCalculatedInstance(
                final float healthPercent,
                final float chargedPercent
        ) {
            return SubFragmentResult.newInstance(STATUS_CALCULATED, healthPercent, chargedPercent);
        }

        /**
         * 构建碎片实例（未知结果）
         * @return 碎片实例
         */
        public static SubFragmentResult newUnknownInstance() {
            return SubFragmentResult.newInstance(STATUS_UNKNOWN, -1, -1);
        }

        private void setHealthPercent(final float pHealthPercent) {
            this.healthPercent = pHealthPercent;
        }

        private void setChargedPercent(final float pChargedPercent) {
            this.chargedPercent = pChargedPercent;
        }

        /**
         * Keeps only the four known codes: for example, 5 or -2 becomes STATUS_NO_RECORD, while -1
         * through 2 are stored as given.
         */
        private void setStatus(final int pStatus) {
            if (
                    STATUS_UNKNOWN != pStatus &&
                            STATUS_NO_RECORD != pStatus &&
                            STATUS_CANT_CALCULATE != pStatus &&
                            STATUS_CALCULATED != pStatus
            ) {
                this.status = STATUS_NO_RECORD;
            } else {
                this.status = pStatus;
            }
        }

        /**
         * Each status sets resultView, the image's visibility and the message text. Since
         * setStatus limits status to the four codes, exactly one branch runs.
         */
        private void updateView() {
            if (STATUS_UNKNOWN == this.status) {
                resultView.showUnknown();
                imageView.setVisibility(View.VISIBLE);
                textView.setText(UNKNOWN_TEXT);
            } else if (STATUS_NO_RECORD == this.status) {
                resultView.showNoRecord();
                imageView.setVisibility(View.VISIBLE);
                textView.setText(NO_RECORD_TEXT);
            } else if (STATUS_CANT_CALCULATE == this.status) {
                resultView.showCantCalculate();
                imageView.setVisibility(View.VISIBLE);
                textView.setText(CANT_CALCULATE_TEXT);
            } else if (STATUS_CALCULATED == this.status) {
                // In the calculated state the result view always gets the health percent, but the
                // message depends first on the charged percent. Below 30 the image stays visible
                // with the detecting text, so health 90 with charged 20 shows no grade.
                resultView.setStatusPercent(healthPercent);
                if (chargedPercent < 30f) {
                    imageView.setVisibility(View.VISIBLE);
                    textView.setText(DETECTING_TEXT);
                } else {
                    imageView.setVisibility(View.GONE);
                    if (healthPercent >= 80f) {
                        textView.setText(GOOD_TEXT);
                    } else if (healthPercent >= 60f) {
                        textView.setText(NORMAL_TEXT);
                    } else {
                        textView.setText(BAD_TEXT);
                    }
                }
            }

        }

        /**
         * Draws the state read in onCreate once the views exist; later show calls redraw directly
         * without waiting for this.
         */
        @Override
        public void onActivityCreated(@Nullable Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            updateView();
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Each time onCreate runs, the status and percents are reset from the Bundle, replacing
            // whatever a show method stored earlier.
            readArguments(savedInstanceState);
        }

        /**
         * The show methods store the new status and percents and redraw at once, so they need the
         * views bound. refreshUi calls them before committing the swap that makes this child
         * visible.
         */
        public void showCantCalculate() {
            setStatus(STATUS_CANT_CALCULATE);
            setHealthPercent(-1);
            setChargedPercent(-1);
            updateView();
        }

        public void showNoRecord() {
            setStatus(STATUS_NO_RECORD);
            setHealthPercent(-1);
            setChargedPercent(-1);
            updateView();
        }

        /**
         * pChargedPercent is the value updateView compares with 30; refreshUi passes the info's
         * getLevelChange here.
         */
        public void showCalculated(final float pHealthPercent, final float pChargedPercent) {
            setStatus(STATUS_CALCULATED);
            setHealthPercent(pHealthPercent);
            setChargedPercent(pChargedPercent);
            updateView();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(LAYOUT_ID, container, false);
            bindViews(view);
            return view;
        }

        public void showUnknown() {
            setStatus(STATUS_UNKNOWN);
            setHealthPercent(-1);
            setChargedPercent(-1);
            updateView();
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
        }

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onStop() {
            super.onStop();
        }
    }

    /**
     * 子碎片：电池容量损失检测中
     */
    public static class SubFragmentDetecting extends Fragment {
        /**
         * Same tag derivation; TAG here is this nested class's simple name.
         */
        public static final Class OUTER_CLASS = new Object() {}.getClass().getEnclosingClass();
        public static final String TAG = OUTER_CLASS.getSimpleName();
        public static final int LAYOUT_ID = R.layout.sub_fragment_battery_capacity_loss_detecting;
        public static final int DETECT_VIEW_ID = R.id.viewBatteryCapacityLossDetect;
        public ViewBatteryCapacityLossDetect detectView;

        public SubFragmentDetecting() {}

        private void initArguments() {}

        private void bindViews(final View pView) {
            detectView = (ViewBatteryCapacityLossDetect) pView.findViewById(DETECT_VIEW_ID);
        }

        public static SubFragmentDetecting newInstance() {
            SubFragmentDetecting fragment = new SubFragmentDetecting();
            return fragment;
        }

        /**
         * Both public methods forward to detectView, which exists only after onCreateView.
         * refreshUi calls startDetecting for charge status 2 and updateCurrentPercent for status
         * 3.
         */
        public void startDetecting() {
            detectView.showCalculating();
        }

        public void updateCurrentPercent(final float pCurrentPercent) {
            detectView.setStatusCalculatingCurrentPercent(pCurrentPercent);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            initArguments();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(LAYOUT_ID, container, false);
            bindViews(view);
            return view;
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // release is called on the detect view after the framework's own teardown of this
            // fragment.
            detectView.release();
        }

        @Override
        public void onStart() {
            super.onStart();
            // The animation started here is paired with stopAnimation in onStop.
            detectView.startAnimation();
        }

        @Override
        public void onStop() {
            super.onStop();
            // A hide transaction from refreshUi does not call onStop, so the animation keeps
            // running while this child is hidden but still started.
            detectView.stopAnimation();
        }
    }

}
