/*
 * Shows the device's hardware details as a RecyclerView list with pull-to-refresh. Rows come from
 * DeviceInfoHelper callbacks for device and adv info, the shared BatteryInfo listener,
 * NetInfoReceiver and StorageHelper, plus a download broadcast that relabels items by URL.
 * onCreate creates hardwareModel, onCreateView inflates and finds the views, and onActivityCreated
 * registers every source and builds the adapter; onDestroyView unregisters them. Each successful
 * device or adv reply rebuilds the whole list and sends UPDATE_ACTION within the app's own
 * package.
 */
package app.support;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import club.antutu.benchmark.R;

import com.example.benchmark.ABenchmarkApplication;
import com.example.benchmark.ui.device.model.DevAdvList;
import com.example.utils.downloader.DownloadInfos;

import in.srain.cube.views.ptr.PtrClassicDefaultHeader;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

/**
 * 目前手机信息
 */
public class HardwareConfigFragment extends BaseFragment implements View.OnClickListener, DeviceInfoHelper.DeviceInfoListener, BatteryInfo.BatteryListener, NetInfoReceiver.NetChangeListener, StorageHelper.StorageListener {
    /**
     * The screen title, log tag and UPDATE_ACTION prefix.
     */
    public final static String TAG = HardwareConfigFragment.class.getSimpleName();
    /**
     * Action of the package-restricted broadcast that refreshAndBroadcast sends each time a
     * device-info or adv-info reply succeeds and the list is rebuilt.
     */
    public static final String UPDATE_ACTION = TAG + ".update.DEVICE_INFO";
    public DeviceInfoHelper hardwareModel;
    public RecyclerView recyclerView;
    public HardwareAdapter adapter;
    public LinearLayout loadingView;
    public PtrFrameLayout refreshLayout;

    /**
     * Host activity, set in onAttach only when it implements HardwareConfigListener; otherwise it
     * stays null.
     */
    public HardwareConfigListener listener4;
    public BatteryInfo systemInfo;
    public NetInfoReceiver networkInfo;
    public StorageHelper storageInfo;

    @Override
    public String getScreenTitle() {
        return TAG;
    }

    /**
     * Latest list from a successful onAdvStatus; it is null until then and is passed to
     * HardwareItemBuilder.getAllItems on every rebuild.
     */
    public DevAdvList advList = null;

    /**
     * Runs after onCreateView, so recyclerView and loadingView exist when setupAdapter uses them.
     * The sources are registered before setupAdapter creates the adapter, so callbacks that reach
     * the adapter null checks in updateBatteryInfo, onTypeChanged and updateStorageInfo before
     * then add nothing.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // BatteryInfo is a shared instance built on the application context; the listener added
        // next is removed in onDestroyView.
        systemInfo = BatteryInfo.getInstance(ABenchmarkApplication.getApplication());
        systemInfo.addListener(this);

        networkInfo = new NetInfoReceiver();
        networkInfo.register(context, this);
        storageInfo = new StorageHelper(context, this);

        registerDownloadReceiver();
        setupAdapter();

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof HardwareConfigListener) {
            listener4 = (HardwareConfigListener) context;
        }
    }

    /**
     * Creates the device-info model before any view exists, so initRecyclerView, setupAdapter and
     * refreshAll can all rely on hardwareModel.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity();
        hardwareModel = new DeviceInfoHelper(context);
        hardwareModel.setListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_phone_hardware_config, container, false);
        initRecyclerView(root);
        initRefreshLayout(root);
        return root;
    }

    /**
     * All teardown sits in one try block: an exception in any step is swallowed, skips the steps
     * after it, and super.onDestroyView still runs.
     */
    @Override
    public void onDestroyView() {
        try {
            if (systemInfo != null) {
                systemInfo.removeListener(this);
            }
            if (networkInfo != null) {
                networkInfo.unregister(context);
            }
            if (storageInfo != null) {
                storageInfo.unregister(context);
            }

            if (downloadReceiver != null) context.unregisterReceiver(downloadReceiver);

        } catch (Exception e) {
        }
        super.onDestroyView();
    }

    private void initRecyclerView(View root) {
        recyclerView = ViewFinder.find(root, R.id.phone_hardware_rv);

        LinearLayoutManager manager = new LinearLayoutManager(listener);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);

        // Loading indicator from another module's resources; setupAdapter hides it once the
        // adapter is attached.
        loadingView = ViewFinder.find(root, com.base.infoc.R.id.data_loading);
    }

    /**
     * Builds the full item list from the current model, adv list and battery state, then calls
     * refreshAll so device and adv data are requested at once.
     */
    private void setupAdapter() {
        adapter = new HardwareAdapter(HardwareItemBuilder.getAllItems(context, hardwareModel, advList, systemInfo));
        recyclerView.setAdapter(adapter);
        loadingView.setVisibility(View.GONE);
        refreshAll();
    }

    private void initRefreshLayout(View view) {
        refreshLayout = ViewFinder.find(view, R.id.phone_hardware_ptr);

        // The header is both the header view and a UI handler, so it follows the pull and refresh
        // states; the refresh ends when onDeviceInfoStatus or onAdvStatus calls refreshComplete.
        PtrClassicDefaultHeader header = new PtrClassicDefaultHeader(context);
        refreshLayout.setHeaderView(header);
        refreshLayout.addPtrUIHandler(header);
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                refreshAll();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

        });
    }

    /**
     * The extras become the fragment's arguments.
     */
    public static HardwareConfigFragment newInstance(Bundle extras) {
        HardwareConfigFragment fragment = new HardwareConfigFragment();
        fragment.setArguments(extras);
        return fragment;
    }

    private void registerDownloadReceiver() {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction("club.antutu.benchmark.download.ACTION_DOWNLOAD_MESSAGE");
            // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out; a failure to register is
            // only logged.
            context.registerReceiver(downloadReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if ("club.antutu.benchmark.download.ACTION_DOWNLOAD_MESSAGE".equals(intent.getAction())) {
                    String action = intent.getStringExtra("action");
                    DownloadInfos info = intent.getParcelableExtra("info");
                    if (info == null || action == null) return;
                    String id = info.getUrl();
                    switch (action) {
                        case "ACTION_DOWNLOAD_START":
                            adapter.updateItemStatus(id, listener.getString(R.string.downloading_status));
                            break;
                        case "ACTION_DOWNLOAD_INTERRUPTTED":
                            adapter.updateItemStatus(id, listener.getString(R.string.continue_status));
                            break;
                        case "ACTION_DOWNLOAD_FINISHED": //安装
                            adapter.updateItemStatus(id, listener.getString(R.string.install_status));
                            break;

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onClick(View view) {
        view.getId();
    }

    /**
     * Device and adv info are requested here and arrive later through onDeviceInfoStatus and
     * onAdvStatus; battery rows are written at once.
     */
    private void refreshAll() {
        hardwareModel.updateDeviceInfo();
        hardwareModel.updateAdvInfo();
        updateBatteryInfo();
    }

    /**
     * Ends the pull-to-refresh for any status code, but only lc 0 rebuilds and broadcasts. Because
     * the adv reply also ends it, whichever reply comes first stops the header.
     */
    @Override
    public void onDeviceInfoStatus(int lc) {
        refreshLayout.refreshComplete();
        if (lc == 0) {
            refreshAndBroadcast();
        }
    }

    @Override
    public void onBatteryUpdated(Intent intent) {
        updateBatteryInfo();
    }

    /**
     * Keeps advList only on success (lc 0), so a failed reply leaves the previous list in use for
     * later rebuilds.
     */
    @Override
    public void onAdvStatus(int lc, DevAdvList advList) {
        refreshLayout.refreshComplete();
        if (lc == 0) {
            this.advList = advList;
            refreshAndBroadcast();
        }
    }


    /**
     * Adds rows under the battery heading, each only when its value is set: temperature, level,
     * system capacity and voltage above zero, database capacity and technology non-empty.
     * Capacities get the mAh unit appended, so a systemCapacity of 4000 shows as 4000 followed by
     * the unit_mAh text. Returns early while the adapter does not exist yet.
     */
    private void updateBatteryInfo() {
        if (adapter == null) return;
        String val;

        String title = context.getResources().getString(R.string.battery);

        if (systemInfo.temperature > 0) {
            val = context.getResources().getString(R.string.TemperatureC);
            adapter.addItem(title, val, ValueFormatter.formatTemperature(systemInfo.temperatureValue));
        }
        if (systemInfo.level > 0) {
            val = context.getResources().getString(R.string.Battery_Level);
            adapter.addItem(title, val, systemInfo.levelText);
        }

        val = hardwareModel.createModelInfo().getDatabaseCapacity();
        if (!TextUtils.isEmpty(val)) {
            String newval = context.getResources().getString(R.string.BatteryCapacityFromDataBase);
            adapter.addItem(title, newval, val + context.getResources().getString(R.string.unit_mAh));
        }

        if (systemInfo.systemCapacity > 0) {
            val = context.getResources().getString(R.string.BatteryCapacityBySystem);
            adapter.addItem(title, val, systemInfo.systemCapacity + context.getResources().getString(R.string.unit_mAh));
        }

        if (!TextUtils.isEmpty(systemInfo.technology)) {
            val = context.getResources().getString(R.string.Battery_Technology);
            adapter.addItem(title, val, systemInfo.technology);
        }
        if (systemInfo.voltage > 0) {
            val = context.getResources().getString(R.string.Battery_Voltage);
            adapter.addItem(title, val, BatteryInfo.formatVoltage(systemInfo.voltage));
        }
    }

    /**
     * Replaces every item from the current sources, then sends UPDATE_ACTION limited by setPackage
     * to this app's own package.
     */
    private void refreshAndBroadcast() {
        adapter.updateItems(HardwareItemBuilder.getAllItems(context, hardwareModel, advList, systemInfo));
        Intent intent = new Intent();
        intent.setAction(HardwareConfigFragment.UPDATE_ACTION);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * Network listener
     */
    @Override
    public void onTypeChanged(String type) {
        if (adapter == null) return;
        String strNet, strVal;
        strNet = context.getResources().getString(R.string.info_net);

        // TextUtils.isEmpty covers null as well: with no network type, the MAC, IPv6, IPv4 and
        // SSID rows are blanked and Access shows the unavailable text; otherwise the addresses
        // come from NetInfoUtil and Access shows the type string.
        if (TextUtils.isEmpty(type)) {
            strVal = context.getResources().getString(R.string.MAC);
            adapter.addItem(strNet, strVal, "");
            strVal = context.getResources().getString(R.string.IPv6);
            adapter.addItem(strNet, strVal, "");
            strVal = context.getResources().getString(R.string.IPv4);
            adapter.addItem(strNet, strVal, "");
            strVal = context.getResources().getString(R.string.SSID);
            adapter.addItem(strNet, strVal, "");
            strVal = context.getResources().getString(R.string.Access);
            adapter.addItem(strNet, strVal, context.getString(R.string.unavailable));
        } else {
            strVal = context.getResources().getString(R.string.MAC);
            adapter.addItem(strNet, strVal, NetInfoUtil.getMacAddress(listener));
            strVal = context.getResources().getString(R.string.IPv6);
            adapter.addItem(strNet, strVal, NetInfoUtil.getIpv6Address(listener));
            strVal = context.getResources().getString(R.string.IPv4);
            adapter.addItem(strNet, strVal, NetInfoUtil.getIpv4Address(listener));
            strVal = context.getResources().getString(R.string.SSID);
            adapter.addItem(strNet, strVal, NetInfoUtil.getWifiSsid(listener));
            strVal = context.getResources().getString(R.string.Access);
            adapter.addItem(strNet, strVal, type);
        }
    }

    @Override
    public void onSignalChanged(int strength, String signal) {
        // Writes the signal text as the signal-strength row of the network section.
        adapter.addItem(context.getResources().getString(R.string.info_net), context.getResources().getString(R.string.signal_strength), signal);
    }

    @Override
    public void updateStorageInfo() {
        // Writes one External Storage row: the path from the storage info after load(context), or
        // an empty value when external storage is unavailable or the path is empty.
        if (adapter == null) return;
        String strStorage, strVal;

        strStorage = context.getResources().getString(R.string.storage);
        Logger.debug(TAG, strStorage);
        if (StorageHelper.isExternalStorageAvailable()) {
            Logger.debug(TAG, StorageHelper.isExternalStorageAvailable() + "111");
            hardwareModel.createStorageInfo().load(context);
            Logger.debug(TAG, hardwareModel.createStorageInfo().getExternalPath() + "111");
            if (!TextUtils.isEmpty(hardwareModel.createStorageInfo().getExternalPath())) {
                strVal = context.getResources().getString(R.string.External_Storage);
                adapter.addItem(strStorage, strVal, hardwareModel.createStorageInfo().getExternalPath());
            } else {
                strVal = context.getResources().getString(R.string.External_Storage);
                adapter.addItem(strStorage, strVal, "");
            }
        } else {
            strVal = context.getResources().getString(R.string.External_Storage);
            adapter.addItem(strStorage, strVal, "");
        }
    }

    /**
     * Contract a host activity implements to be kept in listener4.
     */
    public interface HardwareConfigListener {
        void onConfigDone();
    }
}
