/*
 * Receives chunked file-list replies from the Bluetooth helper, merges them by file name, and
 * hands the finished list to onResult(List) once the last chunk arrives. Before delivery, files
 * whose time lies in the future or whose name starts with "2000" are renamed on the device through
 * GPBleHelper.reNameFile. The list is passed on only after every rename has called back.
 * Subclasses override onResult(List) and onError(String, String), which do nothing by default. The
 * merged map is an instance field, so it is shared by every chunk callback on this object.
 */
package com.xf.ble_library.libs.bean;

import com.google.gson.Gson;
import com.sdk.bean.BaseResponseBean;
import com.sdk.interfaceview.BleResultCallback;
import com.sdk.utils.GPBleHelper;
import com.xf.ble_library.libs.utils.DateUtils;
import com.xf.ble_library.libs.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GpResponseResultImpl implements BleResultCallback {
    private static final String TAG = GpResponseResultImpl.class.getSimpleName();

    /**
     * Keyed by file name, so a later entry with the same name replaces an earlier one. It is
     * filled across chunk callbacks and read by getBlFile.
     */
    private Map<String, B1ListBean> list = new HashMap<>();

    /**
     * Returns true when the name begins with "2000".
     */
    private boolean checkDataRestore(String newTime) {
        return newTime.startsWith("2000");
    }

    /**
     * 文件列表回调返回文件列表信息
     */
    protected void onResult(List<B1ListBean> fileList) {

    }

    /**
     * 按文件名保存文件信息
     */
    private void setList(A1FilesList a1FilesList) {
        // Requires a non-null chunk list, and each entry is stored under its file name.
        for (B1ListBean b : a1FilesList.getList()) {
            list.put(b.getFileName(), b);
        }
    }

    /**
     * 重命名时间不正确或时间已复位的文件，全部完成后回调完整列表
     */
    private void fitterBlFile(List<B1ListBean> complete, List<B1ListBean> missTime, List<B1ListBean> reRestore) {
        // Gains one entry per rename callback, success or failure. Its size, not its contents,
        // decides when the list goes out.
        List<B1ListBean> dataRestore = new ArrayList<>();


        // Debug logging of the three groups only, and nothing is changed.
        for (B1ListBean b : complete) {
            LogUtil.d(TAG, "list1=" + b.toString());
        }
        for (B1ListBean b : missTime) {
            LogUtil.d(TAG, "list2=" + b.toString());
        }
        for (B1ListBean b : reRestore) {
            LogUtil.d(TAG, "list3=" + b.toString());
        }
        // curYear prefixes the future-dated names. curTime is read once, so all reset files get
        // times from the same base.
        String curYear = DateUtils.getInstance().getYear();
        long curTime = System.currentTimeMillis();
        // Only future-dated files: each name keeps its tail, but its first curYear.length()
        // characters become curYear. For example, with a four-character curYear, ABCD_rest becomes
        // curYear followed by _rest.
        if (missTime.size() > 0 && reRestore.size() == 0) {
            for (int i = 0; i < missTime.size(); i++) {
                String oldName = missTime.get(i).getFileName();
                String newName = curYear + missTime.get(i).getFileName().substring(curYear.length());
                // finalI is captured because the callback runs after the loop and needs this
                // file's index.
                int finalI = i;
                GPBleHelper.getInstance().reNameFile(oldName, newName, new BleResultCallback() {
                    @Override
                    public void onError(int stateCode) {
                        LogUtil.d(TAG, "重命失败=" + stateCode);
                        dataRestore.add(missTime.get(finalI));
                        if (dataRestore.size() == missTime.size()) {
                            complete.addAll(missTime);
                            // The call is qualified because an unqualified onResult here would
                            // resolve to this anonymous callback's onResult(BaseResponseBean),
                            // which takes no list.
                            GpResponseResultImpl.this.onResult(complete);
                        }
                    }

                    @Override
                    public void onResult(BaseResponseBean responseBean) {
                        // An unsuccessful reply is handled like onError: the file keeps its old
                        // name but still counts toward completion.
                        if (responseBean.isSucc()) {
                            missTime.get(finalI).setFileName(newName);
                        }
                        dataRestore.add(missTime.get(finalI));
                        // The list is delivered only after every rename has finished. A
                        // failed rename keeps its old name.
                        if (dataRestore.size() == missTime.size()) {
                            complete.addAll(missTime);
                            GpResponseResultImpl.this.onResult(complete);
                        }
                    }
                });
            }
        } else if (missTime.size() == 0 && reRestore.size() > 0) {
            // Only reset files: each gets a name built from curTime minus 10 seconds per index,
            // plus .sbc. Index 0 gets curTime, and index 2 gets curTime minus 20000 ms. Index
            // order follows HashMap iteration, so which file gets which time is not fixed.
            for (int i = 0; i < reRestore.size(); i++) {
                String oldName = reRestore.get(i).getFileName();
                String newName = DateUtils.getInstance().convertToString(curTime - (i * 10 * 1000), "yyyy_MM_dd_HH_mm_ss") + ".sbc";
                LogUtil.d(TAG, "oldName2=" + oldName);
                LogUtil.d(TAG, "newName2=" + newName);
                int finalI = i;
                GPBleHelper.getInstance().reNameFile(oldName, newName, new BleResultCallback() {
                    @Override
                    public void onError(int stateCode) {
                        LogUtil.d(TAG, "重命失败=" + stateCode);
                        dataRestore.add(reRestore.get(finalI));
                        if (dataRestore.size() == reRestore.size()) {
                            complete.addAll(reRestore);
                            GpResponseResultImpl.this.onResult(complete);
                        }
                    }

                    @Override
                    public void onResult(BaseResponseBean responseBean) {
                        if (responseBean.isSucc()) {
                            reRestore.get(finalI).setFileName(newName);
                        }
                        dataRestore.add(reRestore.get(finalI));
                        if (dataRestore.size() == reRestore.size()) {
                            complete.addAll(reRestore);

                            GpResponseResultImpl.this.onResult(complete);
                        }
                    }
                });
            }
        } else {
            // Both batches add to the one dataRestore list, so whichever completion brings it to the
            // combined size delivers the list.
            for (int i = 0; i < missTime.size(); i++) {
                // Future-dated files use the same year-prefix rule as in the first branch.
                String oldName = missTime.get(i).getFileName();
                String newName = curYear + missTime.get(i).getFileName().substring(curYear.length());
                LogUtil.d(TAG, "oldName3=" + oldName);
                LogUtil.d(TAG, "newName3=" + newName);
                int finalI = i;
                GPBleHelper.getInstance().reNameFile(oldName, newName, new BleResultCallback() {
                    @Override
                    public void onError(int stateCode) {
                        LogUtil.d(TAG, "重命失败=" + stateCode);
                        dataRestore.add(missTime.get(finalI));
                        // Completion compares against both batch sizes, and then both lists are
                        // appended, missTime before reRestore.
                        if (dataRestore.size() == missTime.size() + reRestore.size()) {
                            complete.addAll(missTime);
                            complete.addAll(reRestore);
                            GpResponseResultImpl.this.onResult(complete);
                        }
                    }

                    @Override
                    public void onResult(BaseResponseBean responseBean) {
                        if (responseBean.isSucc()) {
                            missTime.get(finalI).setFileName(newName);
                        }
                        dataRestore.add(missTime.get(finalI));
                        if (dataRestore.size() == missTime.size() + reRestore.size()) {
                            complete.addAll(missTime);
                            complete.addAll(reRestore);
                            GpResponseResultImpl.this.onResult(complete);
                        }
                    }
                });
            }

            // Reset files get the same 10-second spaced names as in the reset-only branch.
            for (int i = 0; i < reRestore.size(); i++) {
                String oldName = reRestore.get(i).getFileName();
                String newName = DateUtils.getInstance().convertToString(curTime - (i * 10 * 1000), "yyyy_MM_dd_HH_mm_ss") + ".sbc";
                int finalI = i;
                GPBleHelper.getInstance().reNameFile(oldName, newName, new BleResultCallback() {
                    @Override
                    public void onError(int stateCode) {
                        LogUtil.d(TAG, "重命失败=" + stateCode);
                        dataRestore.add(reRestore.get(finalI));
                        if (dataRestore.size() == reRestore.size() + missTime.size()) {
                            complete.addAll(missTime);
                            complete.addAll(reRestore);
                            GpResponseResultImpl.this.onResult(complete);
                        }
                    }

                    @Override
                    public void onResult(BaseResponseBean responseBean) {
                        if (responseBean.isSucc()) {
                            reRestore.get(finalI).setFileName(newName);
                        }
                        dataRestore.add(reRestore.get(finalI));
                        if (dataRestore.size() == reRestore.size() + missTime.size()) {
                            complete.addAll(missTime);
                            complete.addAll(reRestore);
                            GpResponseResultImpl.this.onResult(complete);
                        }
                    }
                });
            }

        }
    }

    /**
     * 按时间和文件名对文件分类
     */
    private void getBlFile(Map<String, B1ListBean> list) {
        // Sorts each entry into one group. A time later than now goes to missTime first, so a
        // future-dated name starting with "2000" never lands in reRestore. Otherwise, a "2000"
        // name goes to reRestore and the rest go to complete.
        List<B1ListBean> complete = new ArrayList<>();
        List<B1ListBean> missTime = new ArrayList<>();
        List<B1ListBean> reRestore = new ArrayList<>();
        for (String key : list.keySet()) {
            B1ListBean b = list.get(key);
            // The current time is read for each entry, so the cutoff moves slightly during the
            // loop.
            boolean flag = b.getTime() <= System.currentTimeMillis();
            if (!flag) {
                missTime.add(b);
                continue;
            }
            if (checkDataRestore(b.getFileName())) {
                reRestore.add(b);
                continue;
            }
            complete.add(b);
        }
        // With nothing to rename, the list is delivered right away. Otherwise fitterBlFile
        // delivers it after its renames, so its final else branch is reached only with both groups
        // non-empty.
        if (missTime.size() > 0 || reRestore.size() > 0) {
            fitterBlFile(complete, missTime, reRestore);

        } else {
            onResult(complete);
        }
    }

    @Override
    public void onError(int stateCode) {
        // The numeric state code becomes its decimal string, paired with an empty message.
        onError(String.valueOf(stateCode), "");
    }

    /**
     * 错误回调，供子类重写
     */
    protected void onError(String errorCode, String errorMsg) {
    }

    @Override
    public void onResult(BaseResponseBean responseBean) {
        // A failed reply skips parsing and passes its error code with an empty message.
        if (!responseBean.isSucc()) {
            onError(responseBean.getErrCode(), "");
        } else {
            // Gson parses the reply's data string into one chunk.
            A1FilesList response = new Gson().fromJson(responseBean.getData(), A1FilesList.class);
            // Chunks before the last are only stored.
            boolean isFirst = response.getIsLast() == 1;
            // isFirst is true only when isLast equals 1.
            if (!isFirst) {
                setList(response);
                return;
            }
            // The last chunk is added before classification, so its files are included.
            setList(response);
            // The whole accumulated map is classified, not only this chunk.
            getBlFile(list);

        }
    }
}
