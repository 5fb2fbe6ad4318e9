/*
 * Opens a Bluetooth door lock from a screen that also lists the open history. A button tap, a
 * check of the switch or a strong shake calls tryOpenDoor. tryOpenDoor checks authorization,
 * Bluetooth support, Bluetooth state and location permission, then starts a scan. BLEvent
 * callbacks from EventBus then drive the found, connected, error and data steps: they reuse a
 * cached auth or fetch one by the lock's name suffix, send a command frame and feed replies to
 * BTCommand. Outcomes end in finishOpenDoor, which resets the controls, disconnects and, when
 * reporting, adds a local history row and uploads the record; meanwhile the history list pages
 * through a server cursor held in nextCursor.
 */
package com.talrator.gege.ui.activity;

import android.Manifest;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.mglibrary.network.MGNetworkRequest;
import com.android.mglibrary.network.MGNetworkResponse;
import com.android.mglibrary.network.MGRequestParams;
import com.android.mglibrary.network.MGResponseListener;
import com.android.mglibrary.util.MGAppUtil;
import com.android.mglibrary.util.MGDeviceInfoUtil;
import com.android.mglibrary.util.MGLogUtil;
import com.android.mglibrary.util.MGToastUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.kyleduo.switchbutton.SwitchButton;
import com.talrator.gege.R;
import com.talrator.gege.network.NetClient;
import com.talrator.gege.network.model.base.BaseRsp;
import com.talrator.gege.network.model.rsp.BeanAuthProgress;
import com.talrator.gege.network.model.rsp.BeanLockAuthInfoModel;
import com.talrator.gege.network.model.rsp.BeanLockListModel;
import com.talrator.gege.network.model.rsp.BeanLockRecordListModel;
import com.talrator.gege.network.model.rsp.LockAuthInfoModel;
import com.talrator.gege.network.model.rsp.LockInfoListModel;
import com.talrator.gege.network.model.rsp.LockInfoModel;
import com.talrator.gege.network.model.rsp.LockRecordListModel;
import com.talrator.gege.network.model.rsp.LockRecordModel;
import com.talrator.gege.ui.BaseActivity;
import com.talrator.gege.ui.adapter.LockRecordListAdapter;
import com.talrator.gege.ui.widget.MGPullToListView;
import com.talrator.gege.util.PersistentData;
import com.talrator.gege.util.bluetooth.BLEvent;
import com.talrator.gege.util.bluetooth.BTCommand;
import com.talrator.gege.util.bluetooth.BTHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Acts as its own SensorEventListener for shake detection and as the MGResponseListener for the
 * lock-list and auth-progress requests, which onResponse tells apart by request mode.
 */
public class LockActivity extends BaseActivity implements SensorEventListener, MGResponseListener {
    static final private String TAG = LockActivity.class.getSimpleName();
    @Bind(R.id.sb_csb_switch)
    SwitchButton mSwitchButton;
    @Bind(R.id.dot_bottom)
    Button dotBottom;
    @Bind(R.id.dot_top)
    Button dotTop;
    @Bind(R.id.dot_right)
    Button dotRight;
    @Bind(R.id.dot_left)
    Button dotLeft;
    @Bind(R.id.dot_top_left)
    Button dotTopLeft;
    @Bind(R.id.dot_top_right)
    Button dotTopRight;
    @Bind(R.id.dot_bottom_left)
    Button dotBottomLeft;
    @Bind(R.id.dot_bottom_right)
    Button dotBottomRight;
    @Bind(R.id.btn_open_door)
    Button mOpenDoorBtn;
    @Bind(R.id.lv_lockRecord)
    MGPullToListView mRefreshListView;
    @Bind(R.id.rl_root_empty)
    RelativeLayout rlEmptyView;
    @Bind(R.id.ll_lock_record_detail)
    LinearLayout llLockRecordDetail;
    @Bind(R.id.tv_lock_title)
    TextView tvTitle;
    @Bind(R.id.rl_lock_header_right)
    RelativeLayout rlLockHeaderRight;
    @Bind(R.id.rl_back)
    RelativeLayout rlBack;
    /**
     * Request codes checked in onActivityResult.
     */
    private static final int REQUEST_ENABLE_BLUETOOTH = 1;
    private static final int REQUEST_AUTH = 2;
    /**
     * One Toast is reused, so a new message replaces the visible one instead of queueing behind
     * it.
     */
    private Toast toast;
    private SensorManager sensorManager = null;
    /**
     * Set to this in onCreate before initViews runs, because initViews builds the adapter with it.
     */
    private Context context;
    private LockRecordListAdapter recordAdapter;
    private BTHelper bleHelper;
    private boolean bluetoothSupported; // 蓝牙支持状态
    private boolean bluetoothEnabled = true; // 蓝牙是否初始就是打开的，如果原来没打开的话，用完需要关闭
    private BTCommand btCommand;
    private BluetoothDevice bluetoothDevice;
    /**
     * Auths keyed by the lock-name suffix found while scanning. The map is loaded from and written
     * back to PersistentData, so a cached, unexpired auth still works offline.
     */
    private Map<String, LockAuthInfoModel> authCache;
    /**
     * Empty means the first page. The response handler clears the list when this is empty, then
     * stores the server's next cursor here for the next pull-up.
     */
    private String nextCursor = "";
    /**
     * Auth for the lock being opened. It is cleared when a scan starts and set on a cache hit or a
     * successful fetch. It is then used for the command frame and the uploaded record.
     */
    private LockAuthInfoModel currentAuth;
    private long openStartTime; // 开锁开始时间
    /**
     * Set from the lock-list reply. When it is false and the network is up, tryOpenDoor gates the
     * attempt on authStatus.
     */
    private boolean hasLock = false;
    private int authStatus = -1; // 已申请的授权的状态,默认为-1。
    private String lockName; //锁名
    /**
     * The eight dot buttons in clockwise order from the top; the blink enables or disables them
     * all together.
     */
    private List<View> dotViews;
    /**
     * The two runnables re-post each other on mSwitchButton every 100 ms, so the dots blink in a
     * 200 ms cycle until both callbacks are removed.
     */
    private RunDotRunnable runDotRunnable;
    private StopDotRunnable stopDotRunnable;

    /**
     * Pull-down resets the cursor and reloads from the first page; pull-up continues from the
     * stored cursor.
     */
    @Override
    protected void initViews() {
        super.initViews();
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                nextCursor = "";
                loadOpenLogs(nextCursor);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadOpenLogs(nextCursor);
            }
        });
        recordAdapter = new LockRecordListAdapter(context);
        mRefreshListView.setAdapter(recordAdapter);
        initSwitchButton();
    }

    private void initSwitchButton() {
        initDotViews();
        runDotRunnable = new RunDotRunnable();
        stopDotRunnable = new StopDotRunnable();
        mSwitchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Checking the switch starts an attempt and the dot blink. Unchecking it, whether
                // by the user or by finishOpenDoor, turns the dots off and removes both pending
                // runnables so the cycle cannot restart.
                if (isChecked) {
                    tryOpenDoor();
                    buttonView.post(runDotRunnable);
                }
                if (!isChecked) {
                    stopDotRunnable.disableDots();
                    buttonView.removeCallbacks(runDotRunnable);
                    buttonView.removeCallbacks(stopDotRunnable);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, for either request code, unchecks the switch and stops
        // the blink.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_AUTH: // 申请完授权，返回
                    finish();
                    break;
                case REQUEST_ENABLE_BLUETOOTH: // 打开蓝牙后返回
                    if (mSwitchButton != null) {
                        // Re-checking the switch on the next main-loop pass goes through the
                        // switch's checked listener, which calls tryOpenDoor again now that
                        // Bluetooth is back.
                        mSwitchButton.post(new Runnable() {
                            @Override
                            public void run() {
                                mSwitchButton.setChecked(true);
                            }
                        });
                    }
                break; }
        } else {
            mSwitchButton.setChecked(false);
            stopDotRunnable.disableDots();
            mSwitchButton.removeCallbacks(runDotRunnable);
            mSwitchButton.removeCallbacks(stopDotRunnable);
        }
    }

    @OnClick(R.id.rl_back)
    public void onBackClick() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock);
        // Order matters: views are bound before initViews uses them, context is set before the
        // adapter is built, and bleHelper exists before any BLEvent or tryOpenDoor call.
        ButterKnife.bind(this);
        // Registering lets EventBus deliver BLEvent posts to onEventMainThread on the main thread;
        // onDestroy undoes it.
        EventBus.getDefault().register(this);
        context = this;
        bleHelper = new BTHelper();
        initViews();
        loadLockInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (bleHelper != null) {
            bleHelper.close();
            // bluetoothEnabled is captured when the helper is initialized. Its default of true
            // leaves Bluetooth alone if tryOpenDoor never reached initialization.
            if (!bluetoothEnabled) {
                // 蓝牙初始没打开，用完后也关闭
                bleHelper.disableBluetooth();
            }
        }
    }

    /**
     * Type 1 carries scan results, 2 connection results, 3 errors and 4 received data; other types
     * are ignored.
     */
    public void onEventMainThread(BLEvent bleEvent) {
        switch (bleEvent.getType()) {
            case 1:
                onServiceFound(bleEvent.getCode(), bleEvent.getData());
                break;
            case 2:
                onServiceConnected(bleEvent.getCode(), bleEvent.getData());
                break;
            case 3:
                onServiceError(bleEvent.getCode(), bleEvent.getData());
                break;
            case 4:
                onDataReceived(bleEvent.getCode(), bleEvent.getData());
                break;
        }
    }

    @OnClick(R.id.rl_lock_header_right)
    public void onHeaderRightImageClick() {
        Intent intent = new Intent(this, LockAuthListActivity.class);
        intent.putExtra(LockAuthListActivity.EXTRA_FROM_TAG, LockAuthListActivity.SOURCE_OTHER);
        startActivity(intent);
    }

    @OnClick(R.id.tv_lock_title)
    protected void onHeaderTitleClick() {
        MGAppUtil.startActivity(context, ChooseCommunityActivity.class);
    }


    @OnClick(R.id.btn_open_door)
    public void onOpenDoorClick() {
        tryOpenDoor();
    }

    /**
     * Leaving the screen cancels the toast, stops shake detection and unchecks the switch. The
     * scan stop and control reset are skipped when Bluetooth is off, and no record is uploaded
     * because reportResult is false.
     */
    @Override
    protected void onPause() {
        super.onPause();
        cancelToast();
        // 取消TYPE_ACCELEROMETER广播消息的接收
        sensorManager.unregisterListener(this);
        if (mSwitchButton != null) {
            // Unchecking runs the switch listener's off branch, which stops the dot blink.
            mSwitchButton.setChecked(false);
        }
        if (bleHelper != null) {
            if (!bleHelper.isEnabled()) {
                return;
            }
            bleHelper.stopScan();
        }
        finishOpenDoor(0, null, false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 101 is the code tryOpenDoor passes to requestPermissions, and a grant retries the whole
        // attempt.
        if (requestCode == 101) { // 请求定位权限的回调
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 权限被用户同意
                tryOpenDoor();
            } else {
                // 权限被用户拒绝
                showToast(R.string.permission_location_denied);
            }
        }
    }

    @Override
    public void onResponse(MGNetworkRequest mgNetworkRequest, MGNetworkResponse mgNetworkResponse) {
        // A null response returns and leaves hasLock and authStatus unchanged.
        if (mgNetworkResponse == null)
            return;
        int mode = mgNetworkRequest.getMode();
        switch (mode) {
            case 11: // 门锁列表
                BeanLockListModel lockListModel = mgNetworkResponse
                        .parse(BeanLockListModel.class);
                if (lockListModel != null && lockListModel.getStatus() == 0) {
                    LockInfoListModel lockListInfo = lockListModel.getData();
                    if (lockListInfo == null)
                        return;
                    List<LockInfoModel> lockList = lockListInfo.getGglocks();
                    // An empty or missing lock list counts as no lock. That case requests a
                    // default auth for all communities instead of setting the title.
                    hasLock = (lockList != null && lockList.size() > 0);
                    if (!hasLock) {
                        requestDefaultAuth();
                    } else {
                        // 只使用第一个锁的名称
                        lockName = lockList.get(0).getName();
                        // The name is persisted so that addLocalRecord can label rows while
                        // offline.
                        PersistentData.getInstance().setRecordListCommunityName(lockName);
                        String communityName = lockList.get(0).getCommunity().getName();
                        if (tvTitle != null && !communityName.equals(tvTitle.getText().toString())) {
                            tvTitle.setText(communityName);
                        }
                    }
                } else {
                    // A non-zero status also clears hasLock, so the next online attempt is gated
                    // by authStatus.
                    hasLock = false;
                }
                break;
            case 29: // 授权申请进度
                BeanAuthProgress progress = mgNetworkResponse.parse(BeanAuthProgress.class);
                if (progress == null || progress.getStatus() != 0) {
                    authStatus = -1;
                } else {
                    BeanAuthProgress.DataEntity bodyObj = progress
                            .getData();
                    if (bodyObj == null)
                        return;
                    List<BeanAuthProgress.DataEntity.ApplysEntity> applyList = bodyObj
                            .getApplys();
                    if (applyList != null && applyList.size() > 0) {
                        // Only the first application's status counts. tryOpenDoor treats 0 as
                        // pending, 1 as allowed, and anything else, including the default -1, as
                        // failed.
                        authStatus = applyList.get(0).getStatus();
                        String communityName = applyList.get(0).getCommunity().getName();
                        if (tvTitle != null && !communityName.equals(tvTitle.getText().toString())) {
                            tvTitle.setText(communityName);
                        }
                    } else {
                        authStatus = -1;
                    }
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause, so shakes trigger only while the screen is
        // in front.
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        int sensorType = sensorEvent.sensor.getType();
        // values[0]:X轴，values[1]：Y轴，values[2]：Z轴
        float[] values = sensorEvent.values;
        if (sensorType == Sensor.TYPE_ACCELEROMETER) {
            // Any one axis above 17 in magnitude counts as a shake. While an attempt runs, later
            // events return at tryOpenDoor's enabled check because both controls are disabled.
            if ((Math.abs(values[0]) > 17 || Math.abs(values[1]) > 17 || Math.abs(values[2]) > 17)) {
                Log.d("sensor x ", "============ values[0] = " + values[0]);
                Log.d("sensor y ", "============ values[1] = " + values[1]);
                Log.d("sensor z ", "============ values[2] = " + values[2]);
                tryOpenDoor();

            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    @Override
    public void showToast(int resId) {
        if (toast == null) {
            toast = Toast.makeText(this, resId, Toast.LENGTH_SHORT);
        } else {
            toast.setText(resId);
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        toast.show();
    }

    public void cancelToast() {
        if (null != toast) {
            toast.cancel();
        }
    }

    /**
     * 具体开门操作
     */
    private void tryOpenDoor() {
        // The applied authorization decides only when the network is up and no lock is known;
        // offline, or with a lock, this check is skipped. The switch is unchecked through post, so
        // the change runs after the current listener call returns.
        if (MGDeviceInfoUtil.isNetworkAvailable(context) && !hasLock) {
            switch (authStatus) {
                case 0:
                    mSwitchButton.post(new Runnable() {
                        @Override
                        public void run() {
                            mSwitchButton.setChecked(false);
                        }
                    });
                    showToast(R.string.is_checking_auth);
                    return;
                case 1:
                    break;
                default:
                    mSwitchButton.post(new Runnable() {
                        @Override
                        public void run() {
                            mSwitchButton.setChecked(false);
                        }
                    });
                    showToast(R.string.check_auth_fail);
                    return;
            }
        }
        // Both controls are disabled while an attempt runs, so this stops a second tap, shake or
        // switch change from starting another scan.
        if (!mOpenDoorBtn.isEnabled() && !mSwitchButton.isEnabled())
            return;

        // 初始化蓝牙
        if (!bluetoothSupported) {
            // init runs again on each attempt until it reports support, and the Bluetooth state
            // read at that moment is what onDestroy later restores.
            bluetoothSupported = bleHelper.init(this);
            bluetoothEnabled = bleHelper.isEnabled();
        }
        if (!bluetoothSupported) {
            // 这部手机不支持蓝牙
            showToast(R.string.error_bluetooth_not_supported);
            return;
        }
        if (!bleHelper.isEnabled()) {
            // 蓝牙没打开，打开蓝牙
            mSwitchButton.setChecked(false);
            bleHelper.openBluetooth();
        } else {
            // 6.0版本之后，要去请求定位权限才能用蓝牙
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int permissionCheck = ContextCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_COARSE_LOCATION);
                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                    // The answer arrives in onRequestPermissionsResult with code 101, which calls
                    // tryOpenDoor again on a grant.
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 101);
                } else {
                    bleHelper.startScan();
                    onBluetoothConnecting();
                    // This marks the start of the spend_time that finishOpenDoor uploads.
                    openStartTime = System.currentTimeMillis();
                }
            } else {
                bleHelper.startScan();
                onBluetoothConnecting();
                openStartTime = System.currentTimeMillis();
            }
        }
    }

    private void refreshLockList() {
        requestLockList();
    }

    private void onBluetoothConnecting() {
        // Controls are disabled before the switch is checked. If the check fires the listener and
        // re-enters tryOpenDoor, that call returns at the enabled check.
        setControlsEnabled(false);
        mSwitchButton.setChecked(true);
        // Clearing the device and auth keeps a previous attempt's lock from being reused.
        bluetoothDevice = null;
        currentAuth = null;
    }

    /**
     * 请求获取开门记录
     *
     * @param cursor
     */
    private void loadOpenLogs(String cursor) {
        // The reply is judged against nextCursor when it arrives, not against the cursor argument,
        // so after a pull-down that cleared it the first page replaces the list.
        NetClient.getGglockOpenLogs(context, cursor, new MGResponseListener() {
            @Override
            public void onResponse(MGNetworkRequest mgNetworkRequest, MGNetworkResponse mgNetworkResponse) {
                if (mgNetworkResponse == null) {
                    return;
                }
                BeanLockRecordListModel lockRecordList = mgNetworkResponse
                        .parse(BeanLockRecordListModel.class);
                if (lockRecordList == null)
                    return;
                if (lockRecordList.getStatus() == 0) {
                    LockRecordListModel lockRecord = lockRecordList.getData();
                    if (lockRecord == null)
                        return;
                    if (TextUtils.isEmpty(nextCursor)) {
                        recordAdapter.clear();
                    }
                    nextCursor = lockRecord.getNext_cursor();
                    List<LockRecordModel> recordList = lockRecord.getLogs();
                    // An empty page shows the empty view only when nothing is listed yet;
                    // otherwise the existing rows stay visible.
                    if (recordList.size() == 0) {
                        if (recordAdapter.getCount() == 0) {
                            showEmptyRecords();
                        } else {
                            showRecordList();
                        }
                    } else {
                        recordAdapter.addAll(recordList);
                        recordAdapter.notifyDataSetChanged();
                    }
                } else {
                    showToast(R.string.network_error);
                }
                mRefreshListView.onRefreshComplete();
                MGLogUtil.debug(TAG, "requestForOpenDoorRecord" + mgNetworkResponse.getBody());
            }
        });

    }

    /**
     * Reports the status, so a history row is added and, when an auth is known, the record is
     * uploaded.
     */
    private void finishOpenDoorWithStatus(int status) {
        finishOpenDoor(status, null, true);
    }

    private void addLocalRecord(int status) {
        showRecordList();
        LockInfoModel localLock = new LockInfoModel();
        // Offline, the label comes from the name stored by the lock-list reply, since lockName may
        // never have been set.
        if (!MGDeviceInfoUtil.isNetworkAvailable(context)) {
            lockName = PersistentData.getInstance().getRecordListCommunityName();
        }
        localLock.setName(lockName);

        LockRecordModel localRecord = new LockRecordModel();
        localRecord.setGglock(localLock);
        localRecord.setStatus(status);
        // crts is in seconds, for example 1234567 ms becomes 1234.
        localRecord.setCrts(System.currentTimeMillis() / 1000);
        // Inserted at index 0 so the newest attempt shows first. Status 0 is success and 1 is
        // failure, as chosen in finishOpenDoor.
        recordAdapter.insert(0, localRecord);
        recordAdapter.notifyDataSetChanged();
    }

    private void showRecordList() {
        if (rlEmptyView != null) {
            rlEmptyView.setVisibility(View.GONE);
        }
        if (llLockRecordDetail != null) {
            llLockRecordDetail.setVisibility(View.VISIBLE);
        }
    }

    private void loadLockInfo() {
        String communityName = PersistentData.getInstance().getCommunityName();
        if (!TextUtils.isEmpty(communityName)) {
            // The title shows the persisted community name, or a prompt when none is stored.
            tvTitle.setText(communityName);
        } else {
            tvTitle.setText(R.string.choose_lock_auth);
        }
        authCache = PersistentData.getInstance().getLockDeviceListCache();
        if (authCache == null) {
            authCache = new HashMap<>();
        }
        // Offline, neither the lock list nor the history is requested, so hasLock stays false and
        // authStatus stays -1. tryOpenDoor skips its auth check while offline.
        if (MGDeviceInfoUtil.isNetworkAvailable(context)) {
            refreshLockList();
            nextCursor = "";
            loadOpenLogs(nextCursor);
        }
    }

    private void initDotViews() {
        dotViews = new ArrayList<>();
        dotViews.add(dotTop);
        dotViews.add(dotTopRight);
        dotViews.add(dotRight);
        dotViews.add(dotBottomRight);
        dotViews.add(dotBottom);
        dotViews.add(dotBottomLeft);
        dotViews.add(dotLeft);
        dotViews.add(dotTopLeft);
    }


    private void requestDefaultAuth() {
        NetClient.applyGglockCommunity(this, LockAuthListActivity.ALL_COMMUNITIES_ID, this);
    }

    private void requestLockList() {
        NetClient.getUserGglock(this, this);
    }

    private void onServiceFound(int errCode, Object params) {
        Log.e(TAG, "onFoundService" + errCode);
        BluetoothDevice device = (BluetoothDevice) params;
        switch (errCode) {
            // For code 100 the device is not used. The attempt ends only if no lock was chosen
            // yet, since choosing a lock already stopped the scan.
            case 100:
                // 扫描超时没找到设备
                if (bluetoothDevice == null)
                    finishOpenDoorWithStatus(errCode);
                break;
            default:
                String name = device.getName();
                // Devices without a name or without the lock prefix are ignored, and the scan is
                // not stopped.
                if (name != null) {
                    if (name.startsWith("MGLK")) { // 目标是锁
                        // Names with the longer prefix are taken only when BLE is supported; names
                        // with just the short prefix are always taken.
                        if (bleHelper.isBleSupported() || !name.startsWith("MGLKLE")) {
                            bluetoothDevice = device;
                            bleHelper.stopScan();

                            // 找到锁后，验证安全授权
                            String binNumber = name.startsWith("MGLKLE") ? name.substring(6) : name
                                    .substring(4);
                            long timestamp = System.currentTimeMillis() / 1000;
                            LockAuthInfoModel cachedAuth = authCache.get(binNumber);
                            // Expiry is compared in seconds. An auth expiring at 1000 checked at
                            // 1001 is refetched, while one checked at 1000 is reused.
                            if (cachedAuth == null || cachedAuth.getExpried_at() < timestamp) {
                                // 本地没有，或者已过期都要重新取权限
                                if (MGDeviceInfoUtil.isNetworkAvailable(context)) fetchOpenAuth(binNumber);
                                else {
                                    // Offline without a usable auth, the attempt ends unreported,
                                    // so no history row is added.
                                    finishOpenDoor(0, null, false);
                                    MGToastUtil.show("请联网后重试");
                                }
                            } else {
                                currentAuth = cachedAuth;
                                bleHelper.connect(bluetoothDevice, cachedAuth.getPin());
                            }
                        }
                    }

                }

                break;
        }
    }

    /**
     * 显示无记录的界面
     */
    private void showEmptyRecords() {
        if (llLockRecordDetail != null) {
            llLockRecordDetail.setVisibility(View.GONE);
        }
        if (rlEmptyView != null) {
            rlEmptyView.setVisibility(View.VISIBLE);
        }
    }

    private void setControlsEnabled(boolean enabled) {
        mSwitchButton.setEnabled(enabled);
        mOpenDoorBtn.setEnabled(enabled);
    }

    /**
     * Fetches auth for binNumber, caches and persists it, then connects with its pin. A non-zero
     * status or a reply that can't be read ends the attempt with 101.
     */
    private void fetchOpenAuth(final String binNumber) {
        NetClient.openGglock(context, binNumber, new MGResponseListener() {
            @Override
            public void onResponse(MGNetworkRequest request, MGNetworkResponse response) {
                if (response == null)
                    return;
                BeanLockAuthInfoModel rspModel = response.parse(BeanLockAuthInfoModel.class);
                if (rspModel == null) {
                    finishOpenDoorWithStatus(101);
                    return;
                }
                if (rspModel.getStatus() == 0) {
                    currentAuth = rspModel.getData();
                    // Stored under binNumber and persisted at once, so later attempts can reuse it
                    // until it expires, even offline.
                    authCache.put(binNumber, currentAuth);
                    PersistentData.getInstance().setLockDeviceListCache(authCache);
                    bleHelper.connect(bluetoothDevice, currentAuth.getPin());
                } else {
                    finishOpenDoorWithStatus(101);
                }
            }
        });
    }

    /**
     * Resets the switch and controls and disconnects. With reportResult, resultCode 0 counts as
     * success and any other value as failure: a local row is added and, if an auth is known, a
     * record is uploaded.
     */
    private void finishOpenDoor(int resultCode, String description, boolean reportResult) {
        mSwitchButton.setChecked(false);
        setControlsEnabled(true);
        // The disconnect runs even when reporting is off, as when onPause calls this.
        bleHelper.disconnect();
        if (!reportResult) {
            return;
        }
        if (resultCode == 0) {
            showToast(R.string.open_door_success);
            addLocalRecord(0);
        } else {
            showToast(R.string.open_door_failed);
            addLocalRecord(1);
        }
        // spend_time is this moment minus openStartTime, in ms: a scan started at 5000 and ended
        // at 7300 uploads 2300.
        long openEndTime = System.currentTimeMillis();
        // 上传开门记录
        if (currentAuth != null) {
            // The lock id is zero-padded to eight digits, so 1234 becomes 00001234.
            String lockLegacyId = String.format(Locale.US, "%08d", currentAuth.getGglock().getLock_id());
            // Callers in this class pass a null description, so describeStatus supplies the text.
            if (TextUtils.isEmpty(description)) {
                uploadRecord(lockLegacyId, resultCode, describeStatus(resultCode), openEndTime - openStartTime);
            } else {
                uploadRecord(lockLegacyId, resultCode, description, openEndTime - openStartTime);
            }
        }
    }

    private void onDataReceived(int errCode, Object params) {
        Log.e(TAG, "onRecvData" + errCode);
        // Codes 104 and 999 end the attempt with that code, which counts as a failure. Other data
        // goes to btCommand as bytes. INVALID_VALUE means the reply is still incomplete; any other
        // returned code ends the attempt, with 0 counting as success.
        switch (errCode) {
            case 104:
            case 999:
                MGLogUtil.debug(TAG, getString(R.string.door_no_ack));
                break;
            default:
                String data = (String) params;
                // errCode is reused to hold feedData's result, which becomes the reported status.
                errCode = btCommand.feedData(data.getBytes());
                if (errCode == BTCommand.INVALID_VALUE) {
                    // 未完成，等待后续数据
                    return;
                }
                MGLogUtil.info(TAG, "open door success");
                break;
        }
        finishOpenDoorWithStatus(errCode);
    }

    private void onServiceConnected(int errCode, Object params) {
        Log.e(TAG, "onConnectedService" + errCode);
        switch (errCode) {
            // Codes 102 and 103 end the attempt with that code.
            case 102:
            case 103:
                finishOpenDoorWithStatus(errCode);
                break;
            default:
                // The BTCommand is created once and kept for the activity's life, so
                // onDataReceived feeds this same instance.
                if (btCommand == null) {
                    btCommand = new BTCommand();
                }
                // A missing auth, lock, user id or access token returns without sending anything.
                if (currentAuth == null)
                    return;
                if (currentAuth.getGglock() == null)
                    return;
                String userId = PersistentData.getInstance().getUserInfo().get_id();
                if (TextUtils.isEmpty(userId))
                    return;
                if (TextUtils.isEmpty(currentAuth.getAccess_token()))
                    return;
                Map<String, Object> sendData = btCommand.buildFrame(currentAuth.getGglock().getLock_id(), userId, currentAuth
                        .getCreated_at(), currentAuth.getExpried_at(), currentAuth.getAccess_token());
                // reset runs after the frame is built and before it is sent, so it happens ahead
                // of any reply reaching feedData.
                btCommand.reset();

                byte[] bytes = (byte[]) sendData.get("data");
                int length = (Integer) sendData.get("length");
                // params, the payload of the connection event, is handed back to sendData. A false
                // return ends the attempt as 105.
                if (!bleHelper.sendData(params, bytes, length)) {
                    Log.e("fail", "!sendData");
                    finishOpenDoorWithStatus(105);
                }
                break;
        }
    }

    private void onServiceError(int errCode, Object params) {
        // Every error code from the helper is reported as a failed attempt.
        finishOpenDoorWithStatus(errCode);
    }

    /**
     * 上传开门记录到服务器
     *
     * @param lockLegacyId
     * @param openResult
     * @param description
     * @param timeConsuming 开门耗时
     */
    private void uploadRecord(String lockLegacyId, int openResult, String description, long timeConsuming) {
        MGRequestParams p = new MGRequestParams();
        // status is the raw result code and msg its text; spend_time is in milliseconds.
        p.put("status", openResult);
        p.put("spend_time", timeConsuming);
        p.put("msg", description);
        p.put("phone_type", MGDeviceInfoUtil.getPhoneType(context));
        p.put("os", "android");
        p.put("os_version", MGDeviceInfoUtil.getOsVersion(context));

        NetClient.postOpenGglock(context, lockLegacyId, p, new MGResponseListener() {

            @Override
            public void onResponse(MGNetworkRequest request, MGNetworkResponse response) {
                // The reply is only parsed and logged; nothing here changes on success or failure.
                if (response == null)
                    return;
                BaseRsp rspBody = response.parse(BaseRsp.class);
                if (rspBody == null)
                    return;
                MGLogUtil.debug(TAG, "upload record" + response.getBody());
            }
        });
    }

    private String describeStatus(int status) {
        // Maps a result code to the Chinese text uploaded as msg; codes with no case get a generic
        // text.
        switch (status) {
            case 0:
                return "成功";
            case 1:
                return "数据校验失败";
            case 2:
                return "未知命令";
            case 3:
                return "锁ID不匹配";
            case 4:
                return "授权校验失败";
            case 999:
                return "其他错误";
            case 100:
                return "没搜到设备";
            case 101:
                return "没有权限开锁";
            case 102:
                return "连接超时";
            case 103:
                return "连接失败";
            case 104:
                return "门锁无响应";
            case 105:
                return "发送命令失败";
            default:
                return "找不到该状态错误描述";
        }
    }

    /**
     * Enables every dot and schedules StopDotRunnable 100 ms later on the switch's message queue.
     */
    class RunDotRunnable implements Runnable {

        public void enableDots() {
            for (View dotView : dotViews) {
                dotView.setEnabled(true);
            }
        }

        @Override
        public void run() {
            enableDots();
            mSwitchButton.postDelayed(stopDotRunnable, 100);
        }
    }

    /**
     * Disables every dot and schedules RunDotRunnable 100 ms later. disableDots is also called
     * directly to leave the dots off when the switch unchecks.
     */
    class StopDotRunnable implements Runnable {
        public void disableDots() {
            for (View dotView : dotViews) {
                dotView.setEnabled(false);
            }
        }

        @Override
        public void run() {
            disableDots();
            mSwitchButton.postDelayed(runDotRunnable, 100);
        }
    }
}
