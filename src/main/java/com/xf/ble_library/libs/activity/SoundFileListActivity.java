/*
 * Shows the signed-in user's recordings as a paged list with pull-to-refresh and load-more,
 * filtered by bind type, upload state and a day range. Refresh-layout callbacks call getData,
 * which asks the presenter for a page. The answer comes back in getRecordListData or err, and both
 * use the layout's refreshing or loading state to choose between replacing the list and appending
 * to it. Event codes arriving in getRxBusData drive the device header: connect, record and
 * disconnect icons, plus battery level, which a repeating Rx timer held in subscribe keeps
 * polling. A long press on the title zips the log folders and offers the archive through a share
 * chooser.
 */
package com.xf.ble_library.libs.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sellelia.sdk.BleHelper;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.sdk.utils.GPBleHelper;
import com.xf.ble_library.R;
import com.xf.ble_library.libs.adapter.RecordFilesNewAdapter;
import com.xf.ble_library.libs.base.BaseMvpActivity;
import com.xf.ble_library.libs.bean.B1DeviceDetailsBean;
import com.xf.ble_library.libs.bean.LoginBaseDataBean;
import com.xf.ble_library.libs.bean.RecordListBean;
import com.xf.ble_library.libs.bean.RecordsBean;
import com.xf.ble_library.libs.contract.HomeNewContract;
import com.xf.ble_library.libs.db.BleDevicesBean;
import com.xf.ble_library.libs.db.DBDevicesInstance;
import com.xf.ble_library.libs.event.EventMsg;
import com.xf.ble_library.libs.interfaceView.ZipFolderListener;
import com.xf.ble_library.libs.lvcalendar.SimpleMonthAdapter;
import com.xf.ble_library.libs.presenter.HomeNewPresenter;
import com.xf.ble_library.libs.utils.B1Utils;
import com.xf.ble_library.libs.utils.BleUtils;
import com.xf.ble_library.libs.utils.CacheManager;
import com.xf.ble_library.libs.utils.DateUtils;
import com.xf.ble_library.libs.utils.FileUtils;
import com.xf.ble_library.libs.utils.LogUtil;
import com.xf.ble_library.libs.utils.PopDataUtils;
import com.xf.ble_library.libs.utils.ThreadUtils;
import com.xf.ble_library.libs.utils.UIUtils;
import com.xf.ble_library.libs.webview.H5DataActivity;
import com.xf.ble_library.libs.widget.BatteryView;
import com.xf.ble_library.libs.widget.dialog.EditNameDialog;
import com.xf.ble_library.libs.widget.dialog.ShareLogDialog;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Acts as the presenter's view and as the SmartRefreshLayout refresh and load-more listener, so
 * both list gestures end up in getData.
 */
public class SoundFileListActivity extends BaseMvpActivity<HomeNewPresenter> implements HomeNewContract.View, OnRefreshListener, OnLoadMoreListener {
    private static final String TAG = SoundFileListActivity.class.getSimpleName();

    private RecordFilesNewAdapter adapter;
    private RecyclerView rv_record;
    private SmartRefreshLayout rf_record;
    private LinearLayout ll_empty, ll_bing, ll_state, ll_battery_view, ll_battery_tip;
    private BatteryView battery_view;
    private TextView tv_time, tv_title, tv_bing, tv_state, tv_battery_tip, tv_device_name;
    private ImageView iv_connect;
    /**
     * Backs the adapter. It is also read by the rename callback and by the row lookup for event
     * codes 15, 16 and 20, and it is cleared whenever a refresh result or refresh error arrives.
     */
    private List<RecordsBean> list;

    private LoginBaseDataBean userBean;
    /**
     * pageNum is the last page appended to list. totalPage is the server's page count from the
     * last non-empty response. Load-more always requests pageNum + 1.
     */
    private int pageNum, totalPage;
    /**
     * An empty mType or mState means no filter. startTime and endTime are DateUtils day-boundary
     * strings. isSelectDay becomes true once a range is picked, and stays true, so endTime is no
     * longer reset to today.
     */
    private String mType = "0", mState = "", startTime, endTime;
    private boolean isSelectDay;

    /**
     * Row being renamed; its voiceId identifies the record in the modify request.
     */
    private RecordsBean changeData;

    /**
     * Battery poll timer. It is replaced in changBatteryUI and disposed in disconnect and
     * onDestroy, so at most one poll runs.
     */
    private Disposable subscribe;
    private BleDevicesBean connectDevice;
    /**
     * Time in ms of the last event-driven refresh, used to delay bursts of code 3 events.
     */
    private long rfTime;

    @Override
    protected int getLayoutId() {

        return R.layout.act_ble_file;
    }

    @Override
    protected HomeNewPresenter createPresenter() {
        return new HomeNewPresenter();
    }

    @Override
    protected void initView() {
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.ll_connect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BleUtils.getInstance().scan(SoundFileListActivity.this);
            }
        });

        tv_title = findViewById(R.id.tv_title);
        // Returning false leaves the long press unconsumed.
        tv_title.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                shareLog();
                return false;
            }
        });
        tv_device_name = findViewById(R.id.tv_device_name);
        iv_connect = findViewById(R.id.iv_connect);


        tv_bing = findViewById(R.id.tv_bing);
        ll_bing = findViewById(R.id.ll_bing);
        ll_bing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Maps the popup choice to the request value: -1 gives "" (all), 0 gives "0" and 1
                // gives "1". Any other type keeps the previous filter but still triggers the
                // refresh.
                PopDataUtils.showPopupWindow(SoundFileListActivity.this, ll_bing, new PopDataUtils.PopupWindowListener() {
                    @Override
                    public void getDataType(int type, String retData) {
                        switch (type) {
                            case -1://全部
                                mType = "";
                                tv_bing.setText(R.string.all);
                                break;
                            case 0://未绑定
                                mType = "0";
                                tv_bing.setText(R.string.unbind);
                                break;
                            case 1://已绑定
                                mType = "1";
                                tv_bing.setText(R.string.bind);
                                break;
                        }


                        // autoRefresh goes through onRefresh to getData(1), so the new filter
                        // reloads from page 1.
                        rf_record.autoRefresh();
                    }
                });
            }
        });

        tv_state = findViewById(R.id.tv_state);
        ll_state = findViewById(R.id.ll_state);
        ll_state.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same mapping as the bind popup, applied to the upload-state filter mState.
                PopDataUtils.showStatePopupWindow(SoundFileListActivity.this, ll_state, new PopDataUtils.PopupWindowListener() {
                    @Override
                    public void getDataType(int type, String retData) {
                        switch (type) {
                            case -1://全部
                                mState = "";
                                tv_state.setText(R.string.all);
                                break;
                            case 0://未上传
                                mState = "0";
                                tv_state.setText(R.string.not_upload);
                                break;
                            case 1://已上传
                                mState = "1";
                                tv_state.setText(R.string.uploaded);
                                break;
                        }
                        rf_record.autoRefresh();
                    }
                });
            }
        });

        tv_time = findViewById(R.id.tv_time);
        findViewById(R.id.ll_time).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(SoundFileListActivity.this, SelectDayActivity.class);

                // Request code 99 is the one onActivityResult checks before reading the picked
                // range.
                startActivityForResult(intent, 99);
            }
        });
        rf_record = findViewById(R.id.sr_record);


        rv_record = findViewById(R.id.rv_record);
        ll_empty = findViewById(R.id.ll_empty);
        ll_battery_view = findViewById(R.id.ll_battery_view);
        battery_view = findViewById(R.id.battery_view);
        ll_battery_tip = findViewById(R.id.ll_battery_tip);
        tv_battery_tip = findViewById(R.id.tv_battery_tip);
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void initData() {


        // Shows today as both ends of the range, matching the start-of-today and end-of-today
        // defaults that getData fills in when no range has been picked.
        tv_time.setText(DateUtils.getInstance().setData(new Date(System.currentTimeMillis()), "MMdd")
                + "-" + DateUtils.getInstance().setData(new Date(System.currentTimeMillis()), "MMdd"));
        rv_record.setLayoutManager(new LinearLayoutManager(this));
        list = new ArrayList<>();
        adapter = new RecordFilesNewAdapter(this, list);
        adapter.setListener(new RecordFilesNewAdapter.OnItemListener() {
            @Override
            public void analyse(RecordsBean recordsBean) {
                Intent intent = new Intent(SoundFileListActivity.this, H5DataActivity.class);
                intent.putExtra("fileData", recordsBean);
                startActivity(intent);
            }

            @Override
            public void edit(EditText et, int position, String fileName) {
                // Captured before the dialog opens so the confirm callback can read the voiceId of
                // the row at this position.
                changeData = list.get(position);
                EditNameDialog dialog = new EditNameDialog(SoundFileListActivity.this);
                dialog.setListener(new EditNameDialog.DeleteListener() {
                    @Override
                    public void del(String fileName_) {
                        // Rename only happens for a non-empty name of at most 10 characters that
                        // differs from the current one. An 11-character name only shows the limit
                        // toast, and an unchanged name does nothing. The local row is updated
                        // before the request, and modifySuccess then redraws it.
                        if (!TextUtils.isEmpty(fileName_)) {
                            if (!fileName.equals(fileName_)) {
                                if (fileName_.length() <= 10) {
                                    list.get(position).setSoundName(fileName_);
                                    Map<String, String> params = new HashMap<>();
                                    params.put("voiceId", changeData.getVoiceId());
                                    params.put("soundName", fileName_);
                                    presenter.modifyRecord(params, position);
                                } else {
                                    UIUtils.showToast(getString(R.string.record_name_limit_tip));
                                }

                            }
                        }
                    }
                });
                dialog.setFileName(fileName);
                dialog.show();
                LogUtil.d(TAG, "设置点击item==" + position);
            }
        });

        rv_record.setAdapter(adapter);

        // A user with user info is required because every page request sends its login name;
        // without one the screen closes before any request.
        userBean = CacheManager.getInstance().getUser();

        if (null == userBean || null == userBean.getUserInfo()) {
            UIUtils.showToast(getString(R.string.get_user_err));
            finish();
            return;
        }
        // Runs only after the user check, so a screen that closes early never sets up the
        // presenter's event handling.
        presenter.rxBus();
        // Prunes old files from the app file path and both log directories on each open.
        LogUtil.clearOutDate(FileUtils.getInstance().initPath());
        LogUtil.clearOutDate(LogUtil.appLogPath);
        LogUtil.clearOutDate(LogUtil.dirPath);


        // The first helper being connected means device type 1; otherwise the second helper being
        // connected means type 4. With neither connected, the battery header is left untouched.
        if (BleHelper.getInstance().isBleConnected()) {
            LogUtil.d(TAG, "设备已经连接");
            setBattyStatus(1);
        } else {
            if (GPBleHelper.getInstance().isBleConnected()) {
                setBattyStatus(4);
            }
        }

        // The refresh is delayed 1000 ms and the listeners are attached right after, so they are
        // in place when the delayed refresh fires onRefresh.
        rf_record.autoRefresh(1000);
        rf_record.setOnRefreshListener(this);//刷新监听
        rf_record.setOnLoadMoreListener(this);//加载更多监听
    }

    @Override
    public void modifySuccess(int position) {
        adapter.notifyItemChanged(position);
    }


    @SuppressLint("SetTextI18n")
    @Override
    public void getRecordListData(RecordListBean bean) {
        try {
            if (rf_record.isRefreshing()) {
                list.clear();
                pageNum = 1;
                rf_record.finishRefresh();
            } else {
                if (rf_record.isLoading()) {
                    rf_record.finishLoadMore();
                    pageNum++;
                }
            }


            List<RecordsBean> list_ = bean.getRecords();
            // The count comes from the server's total, not from the number of rows loaded so far.
            tv_title.setText("录音(" + bean.getTotal() + ")");
            if (list_.size() > 0) {
                totalPage = bean.getPages();
                list.addAll(list_);
                adapter.notifyDataSetChanged();
                ll_empty.setVisibility(View.GONE);
                rv_record.setVisibility(View.VISIBLE);
            } else {
                rv_record.setVisibility(View.GONE);
                ll_empty.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            rv_record.setVisibility(View.GONE);
            ll_empty.setVisibility(View.VISIBLE);
            LogUtil.d(TAG, " 数据去重出现异常==" + e.getMessage());
        }
    }

    @Override
    public void err(String msg) {
        UIUtils.showToast(msg);


        // Uses the same page bookkeeping as getRecordListData so the refresh or load-more
        // indicator is always finished. A failed load-more keeps pageNum, so the next one asks for
        // the same page again.
        if (rf_record.isRefreshing()) {
            list.clear();
            pageNum = 1;
            rf_record.finishRefresh();
        } else {
            if (rf_record.isLoading()) {
                rf_record.finishLoadMore();
            }
        }


        // A failed refresh has just cleared the list, so it always shows the empty view. A failed
        // load-more keeps the rows already shown visible.
        if (null == list || list.size() <= 0) {
            ll_empty.setVisibility(View.VISIBLE);
            rv_record.setVisibility(View.GONE);
        } else {
            ll_empty.setVisibility(View.GONE);
            rv_record.setVisibility(View.VISIBLE);
        }
    }


    @SuppressLint("SetTextI18n")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 99 && resultCode == RESULT_OK) {
            SimpleMonthAdapter.SelectedDays selectDays = (SimpleMonthAdapter.SelectedDays) data.getSerializableExtra("day");
            isSelectDay = true;
            startTime = DateUtils.getInstance().setDayStartStr(selectDays.getFirst().getDate());

            endTime = DateUtils.getInstance().setDayEndStr(selectDays.getLast().getDate());

            tv_time.setText(DateUtils.getInstance().setData(selectDays.getFirst()
                    .getDate(), "MMdd") + "-" + DateUtils.getInstance().setData(selectDays.getLast().getDate(), "MMdd"));

            rf_record.autoRefresh();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        ThreadUtils.getInstance().onDestroy();

        if (subscribe != null) {
            subscribe.dispose();
            subscribe = null;
        }
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {//下拉刷新
        try {

            getData(1);
        } catch (Exception e) {
            LogUtil.d(TAG, "获取列表 最新崩溃==" + e.getMessage());
        }
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        try {

            getData(2);
        } catch (Exception e) {
            LogUtil.d(TAG, "获取列表 上拉加载更多崩溃==" + e.getMessage());
        }
    }

    /**
     * startTime is only defaulted when empty, so once set it stays. endTime is recomputed to the
     * end of today on every call until a range is picked. Example: a screen opened yesterday and
     * refreshed after midnight still starts at yesterday's start but ends at the end of today.
     */
    private void getData(int type) {

        if (TextUtils.isEmpty(startTime)) {
            startTime = DateUtils.getInstance().setDayStartStr(new Date(System.currentTimeMillis()));
        }

        if (!isSelectDay) {
            endTime = DateUtils.getInstance().setDayEndStr(new Date(System.currentTimeMillis()));
        }

        LogUtil.d(TAG, "结束时间===" + endTime);
        LogUtil.d(TAG, "开始时间===" + startTime);
        LogUtil.d(TAG, "用户信息===" + userBean.getUserInfo());
        if (null != presenter) {
            switch (type) {
                case 1://加载最新
                    // Page 1 with 10 rows per page. The presenter call takes endTime before
                    // startTime.
                    presenter.getSoundList(1, 10, userBean.getUserInfo().getLoginName(), endTime, startTime, mState, mType);
                    break;
                case 2://加载更多
                    // Example: pageNum 2 and totalPage 2 give 3 > 2, so the layout is marked as
                    // having no more data and no request is sent. Before any page has arrived both
                    // values are 0, so load-more also stops here.
                    if (pageNum + 1 > totalPage) {
                        rf_record.finishLoadMoreWithNoMoreData();
                    } else {
                        presenter.getSoundList(pageNum + 1, 10, userBean.getUserInfo().getLoginName(), endTime, startTime, mState, mType);
                    }
                    break;

            }
        }
    }

    @Override
    public void getRxBusData(EventMsg msg) {
        if (null != msg) {
            LogUtil.d(TAG, "获取通知数据==" + msg.toString());
            if (msg.getCode() == 1) {
                if (!isFinishing()) {
                    Gson gson = new Gson();
                    // For code 1 the message is a device bean in JSON. Its name is looked up in
                    // the device database, and the stored BLE type selects how battery details are
                    // read.
                    BleDevicesBean temp = gson.fromJson(msg.getMsg(), BleDevicesBean.class);
                    connectDevice = DBDevicesInstance.getInstance().getDevicesDao().geName(temp.getName());
                    setBattyStatus(connectDevice.getBleType());
                }

            } else if (msg.getCode() == 3) {

                // refreshes within a second of the previous one are delayed
                boolean timer = System.currentTimeMillis() - rfTime < 1000;

                // Example: two code 3 events 300 ms apart; the second one schedules a refresh 2400
                // ms later. rfTime is updated in both branches, so each event in a steady burst
                // keeps landing in the delayed branch.
                if (timer) {
                    rfTime = System.currentTimeMillis();
                    ThreadUtils.getInstance().doOnUIThreadTimer(new ThreadUtils.UITask() {
                        @Override
                        public void doOnUI() {

                            rf_record.autoRefresh();
                        }
                    }, 2400);
                } else {
                    rfTime = System.currentTimeMillis();
                    rf_record.autoRefresh();
                }


            } else if (msg.getCode() == -1 || msg.getCode() == 0 || msg.getCode() == 2 || msg.getCode() == 4 || msg.getCode() == 5 || msg.getCode() == 6 || msg.getCode() == 7 || msg.getCode() == 19) {
                if (!isFinishing()) {
                    disconnect();
                }

            } else if (msg.getCode() == 10) {
                if (!isFinishing()) {
                    iv_connect.setImageResource(R.mipmap.icon_lj);
                    tv_device_name.setText(R.string.device_connect_complete);
                    ll_battery_view.setVisibility(View.VISIBLE);
                }

            } else if (msg.getCode() == 9) {
                if (!isFinishing()) {
                    record();
                }

            } else if (msg.getCode() == 15 || msg.getCode() == 16 || msg.getCode() == 20) {

                for (int i = 0; i < list.size(); i++) {
                    RecordsBean data = list.get(i);
                    if (msg.getMsg().equals(data.getSoundCode())) {
                        adapter.notifyItemChanged(i, list.get(i));
                        break;
                    }

                }
            } else if (msg.getCode() == 21) {
                if (!isFinishing()) {
                    setBattyStatus(connectDevice.getBleType());
                }
            }
        }

    }


    /**
     * The confirm button shows a loading dialog and zips both log directories on a worker thread.
     * Both zip outcomes dismiss the dialog. Success hands the archive to shareFile unless the
     * screen is finishing, and failure shows a toast through runUiToast.
     */
    public void shareLog() {
        ShareLogDialog dialog = new ShareLogDialog(this);
        dialog.setListener(new ShareLogDialog.DeleteListener() {
            @Override
            public void share() {
                showLoadingDialog("日志文件整理中...");
                ThreadUtils.getInstance().doOnThread(new ThreadUtils.ThreadTask() {
                    @Override
                    public void doOnThread() {


                        FileUtils.getInstance().ZipFolder(LogUtil.dirPath, LogUtil.appLogPath, new ZipFolderListener() {
                            @Override
                            public void success(File file) {
                                dissMissDialog();

                                if (!isFinishing()) {
                                    shareFile(SoundFileListActivity.this, file);
                                }
                            }

                            @Override
                            public void err(String msg) {
                                dissMissDialog();
                                runUiToast("压缩异常：" + msg);
                            }
                        });

                    }
                });

            }
        });
        dialog.show();
    }

    /**
     * A missing or null file only shows a toast. Below Android N the raw file Uri is shared; from
     * N onward a FileProvider content Uri is used, with the authority built from the package name
     * plus ".fileProvider". That authority must match a provider declared in the manifest, or
     * getUriForFile throws.
     */
    public void shareFile(Context context, File file) {


        if (file == null || !file.exists()) {
            runUiToast("分享文件不存在");
            return;
        }

        Intent intent = new Intent(Intent.ACTION_SEND);


        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        } else {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
            String authority = context.getApplicationContext().getPackageName() + ".fileProvider";


            Uri contentUri = FileProvider.getUriForFile(context, authority, file);
            intent.putExtra(Intent.EXTRA_STREAM, contentUri);

        }
        intent.setType("text/plain");
        // setFlags replaces the flags set earlier, and the next line adds the read grant back, so
        // the final flags are new-task plus read permission.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        context.startActivity(Intent.createChooser(intent, "分享文件"));
    }

    /**
     * Shows the connected header and restarts the poll with an 1800-second period, so battery
     * refreshes every 30 minutes. It also fetches device details once right away, because the
     * timer's first tick only comes after the full delay. The result also refreshes connectDevice
     * from the reported BLE name; errors are ignored.
     */
    private void setBattyStatus(int type) {


        changBatteryUI(1800, type);
        iv_connect.setImageResource(R.mipmap.icon_lj);
        tv_device_name.setText(R.string.device_connect_complete);
        ll_battery_view.setVisibility(View.VISIBLE);

        B1Utils.getInstance().getBleDeviceDetails(new B1Utils.DevicesDetailsCallback() {
            @Override
            public void onResult(B1DeviceDetailsBean bleDeviceDetails) {
                setBatteryUI(bleDeviceDetails.getBatLevel());
                connectDevice = DBDevicesInstance.getInstance().getDevicesDao().geName(bleDeviceDetails.getBleName());
            }

            @Override
            public void onError(int code) {
            }
        }, type);
    }

    /**
     * A level of 20 or below shows the low-battery tip: 20 shows it and 21 hides it.
     */
    private void setBatteryUI(int batLevel) {
        ll_battery_view.setVisibility(View.VISIBLE);
        battery_view.setPowerLevel(batLevel);
        if (batLevel <= 20) {
            ll_battery_tip.setVisibility(View.VISIBLE);
            tv_battery_tip.setText(R.string.device_battery_low_tip);
        } else {
            ll_battery_tip.setVisibility(View.GONE);
        }
    }

    private void record() {
        iv_connect.setImageResource(R.mipmap.icon_recording);
        tv_device_name.setText(R.string.device_record_ing);
    }

    /**
     * Besides the header reset, it disposes the poll so no more detail requests are sent after the
     * device drops.
     */
    public void disconnect() {
        iv_connect.setImageResource(R.mipmap.icon_add);
        tv_device_name.setText(R.string.device_connect);
        if (subscribe != null) {
            subscribe.dispose();
            subscribe = null;
        }
        ll_battery_view.setVisibility(View.GONE);
        ll_battery_tip.setVisibility(View.GONE);

    }

    /**
     * Posts to the UI thread so the zip callbacks can call it from whatever thread they run on.
     */
    private void runUiToast(String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UIUtils.showToast(msg);
            }
        });
    }

    /**
     * Disposes any previous timer first so polls never stack. interval emits after
     * delay_and_period seconds and then at the same period, with emissions observed on the main
     * thread, where the callback then updates the views.
     */
    private void changBatteryUI(long delay_and_period, int type) {

        if (subscribe != null) {
            subscribe.dispose();
            subscribe = null;
        }
        subscribe = Observable.interval(delay_and_period, delay_and_period, TimeUnit.SECONDS).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {

                        B1Utils.getInstance().getBleDeviceDetails(new B1Utils.DevicesDetailsCallback() {
                            @Override
                            public void onResult(B1DeviceDetailsBean bleDeviceDetails) {
                                LogUtil.d(TAG, "定时获取电量==" + bleDeviceDetails.getBatLevel());
                                ll_battery_view.setVisibility(View.VISIBLE);
                                // The poll hides the tip at 20 or above and shows it below 20, for
                                // example 19 shows it and 20 hides it.
                                if (bleDeviceDetails.getBatLevel() >= 20) {
                                    ll_battery_tip.setVisibility(View.GONE);
                                } else {
                                    ll_battery_tip.setVisibility(View.VISIBLE);
                                    tv_battery_tip.setText(R.string.device_battery_low_tip);
                                }
                                battery_view.setPowerLevel(bleDeviceDetails.getBatLevel());
                            }

                            @Override
                            public void onError(int code) {

                            }
                        }, type);

                    }
                });
    }
}
