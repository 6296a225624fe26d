/*
 * Renders one row per recording. Each row shows its name, source, date, time range, duration,
 * upload or sync state and an expiry notice. When the bean's upload flag is zero, the row state
 * comes from a local database record found by sound code. That lookup runs on the binding thread.
 * The record's transfer result and status fields then pick the icon, the progress display and
 * whether the analyse button is enabled. Taps on the analyse button and the name area go to one
 * OnItemListener, and they are ignored while none is set.
 */
package com.xf.ble_library.libs.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.xf.ble_library.R;
import com.xf.ble_library.libs.bean.RecordsBean;
import com.xf.ble_library.libs.db.AudioFileBean;
import com.xf.ble_library.libs.db.DBInstance;
import com.xf.ble_library.libs.utils.DateUtils;
import com.xf.ble_library.libs.utils.LogUtil;
import com.xf.ble_library.libs.utils.UIUtils;

import java.util.List;

public class RecordFilesNewAdapter extends RecyclerView.Adapter<RecordFilesNewAdapter.DHolder> {

    private Context context;
    private List<RecordsBean> list;
    private static final String TAG = RecordFilesNewAdapter.class.getSimpleName();
    private OnItemListener listener;

    public RecordFilesNewAdapter(Context context, List<RecordsBean> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Wires the analyse button to the bean for this row. The listener is read when the button is
     * tapped, so it can be set after binding.
     */
    private void setItemListener(@NonNull DHolder holder, RecordsBean bean) {
        holder.bt_reject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.analyse(bean);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list != null ? list.size() : 0;
    }

    public OnItemListener getListener() {
        return listener;
    }

    @SuppressLint({"SetTextI18n", "RecyclerView"})
    @Override
    public void onBindViewHolder(@NonNull DHolder holder, int position) {
        // Start and end strings are converted through DateUtils with a null pattern and then
        // formatted as HH:mm. The start time is also formatted as MM/dd for the date label.
        RecordsBean bean = list.get(position);

        // 开始时间
        String startTime = UIUtils.formatTime(DateUtils.getInstance().convertToLong(bean.getStartTime(), null), "HH:mm");
        // 结束时间
        String endTime = UIUtils.formatTime(DateUtils.getInstance().convertToLong(bean.getEndTime(), null), "HH:mm");

        String fileName;
        // A non-empty sound name wins. Otherwise the displayed name is derived from the sound code
        // by UIUtils.setData.
        if (!TextUtils.isEmpty(bean.getSoundName())) {
            fileName = bean.getSoundName();
        } else {
            fileName = UIUtils.setData(bean.getSoundCode());
        }
        holder.et_file_name.setText(fileName);

        // Any non-zero record source shows the phone icon and label. Only zero shows the shop
        // icon.
        if (bean.getRecordSource() != 0) {
            holder.iv_source.setImageResource(R.mipmap.icon_phone);
            holder.tv_source_name.setText("电话");
        } else {
            holder.iv_source.setImageResource(R.mipmap.icon_shop);
            holder.tv_source_name.setText("门店");
        }

        // 计算时分
        long i = DateUtils.getInstance().convertToLong(bean.getEndTime(), null) - DateUtils.getInstance().convertToLong(bean.getStartTime(), null);
        // The duration is end minus start in the units returned by convertToLong, and
        // getDurationInString turns it into text.
        holder.tv_file_count_time.setText(DateUtils.getDurationInString(i));

        holder.tv_date.setText(UIUtils.formatTime(DateUtils.getInstance().convertToLong(bean.getStartTime(), null), "MM/dd"));
        holder.tv_time_form.setText(startTime + "-" + endTime);

        // The position and name are captured when the row is bound, and those captured values are
        // what edit() receives.
        holder.ll_file_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.edit(holder.et_file_name, position, fileName);
                }
            }
        });

        AudioFileBean dbBean;
        // 代表音频已上传完成
        if (bean.getFileUploadStatus() != 0) {
            holder.bt_reject.setBackgroundResource(R.drawable.shape_reject_bt);
            holder.bt_reject.setClickable(true);

            holder.tv_progress.setVisibility(View.GONE);
            holder.pb_bar.setVisibility(View.GONE);
            holder.iv_file_status.setImageResource(R.mipmap.icon_yishangchuan);

            setItemListener(holder, bean);
        } else {
            // 代表音频还未上传 去数据库找
            try {
                // Any exception from the query is logged and handled the same as a missing record.
                dbBean = DBInstance.getInstance().getRecordDao().getByName(bean.getSoundCode());
            } catch (Exception exception) {
                dbBean = null;
                LogUtil.d(TAG, "查询数据库异常");
            }

            // With no record, the row looks not-uploaded and the button stays enabled.
            if (dbBean == null) {
                holder.bt_reject.setBackgroundResource(R.drawable.shape_reject_bt);
                holder.bt_reject.setClickable(true);
                holder.tv_progress.setVisibility(View.GONE);
                holder.pb_bar.setVisibility(View.GONE);
                holder.iv_file_status.setImageResource(R.mipmap.icon_weishangchuan);
                setItemListener(holder, bean);

            } else if (!TextUtils.isEmpty(dbBean.getTransResult())) {
                // 上传失败
                if (dbBean.getB1FileStatus() == 3) {
                    // The record has a transfer result and B1 status 3. The row shows the
                    // upload-error icon and a greyed, unclickable button, and no analyse listener
                    // is attached here.
                    holder.tv_progress.setVisibility(View.GONE);
                    holder.pb_bar.setVisibility(View.GONE);
                    holder.iv_file_status.setImageResource(R.mipmap.icon_upload_err);
                    holder.bt_reject.setBackgroundResource(R.drawable.shape_reject_bt_un);
                    holder.bt_reject.setClickable(false);

                } else if (dbBean.getB1FileStatus() == 1) {
                    // B1 status 1 shows the sync-error icon and also disables the button without
                    // attaching a listener.
                    holder.tv_progress.setVisibility(View.GONE);
                    holder.pb_bar.setVisibility(View.GONE);
                    holder.iv_file_status.setImageResource(R.mipmap.icon_sync_err);
                    holder.bt_reject.setBackgroundResource(R.drawable.shape_reject_bt_un);
                    holder.bt_reject.setClickable(false);

                } else {
                    // Any other B1 status is shown as in progress, with a visible progress bar and
                    // text.
                    holder.tv_progress.setVisibility(View.VISIBLE);
                    holder.pb_bar.setVisibility(View.VISIBLE);
                    holder.bt_reject.setBackgroundResource(R.drawable.shape_reject_bt);
                    holder.bt_reject.setClickable(true);

                    String fileSize = dbBean.getTransResult();
                    LogUtil.d(TAG, " 文件大小==" + fileSize);
                    int progress;
                    // When fileStatus is zero or below, progress is the integer part of the
                    // transfer result. For example, "42.7" is split on the literal dot to "42",
                    // giving 42 with the text "42.7%". A result whose leading part is not an
                    // integer makes parseInt throw.
                    if (dbBean.getFileStatus() <= 0) {
                        String[] split = fileSize.split("\\.");
                        progress = Integer.parseInt(split[0]);
                        holder.iv_file_status.setImageResource(R.mipmap.icon_tongbuzhong);
                        holder.tv_progress.setText(fileSize + "%");
                    } else {
                        // A positive fileStatus is used directly as the percentage: 65 shows "65%"
                        // with the uploading icon.
                        progress = dbBean.getFileStatus();
                        holder.iv_file_status.setImageResource(R.mipmap.icon_shangchuanzhong);
                        holder.tv_progress.setText(progress + "%");
                    }
                    holder.pb_bar.setProgress(progress);
                    setItemListener(holder, bean);
                }
            } else {
                // A record with an empty transfer result is shown the same as having no record.
                holder.iv_file_status.setImageResource(R.mipmap.icon_weishangchuan);
                holder.tv_progress.setVisibility(View.GONE);
                holder.pb_bar.setVisibility(View.GONE);
                holder.bt_reject.setBackgroundResource(R.drawable.shape_reject_bt);
                holder.bt_reject.setClickable(true);
                setItemListener(holder, bean);
            }
        }

        // The label is hidden only when the row is bound to a follow and its upload status is
        // exactly 1. A status of 2 counts as uploaded for the icon above but still reaches the
        // getDurDay check here.
        if (bean.getIsBoundFollow() != 0 && bean.getFileUploadStatus() == 1) {
            holder.tv_expire_upload.setVisibility(View.GONE);
        } else {
            boolean time = DateUtils.getInstance().getDurDay(bean.getEndTime());
            holder.tv_expire_upload.setVisibility(time ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    @NonNull
    public DHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing false to inflate lets the RecyclerView attach the row itself while still using
        // the parent's layout params.
        return new DHolder(LayoutInflater.from(context)
                .inflate(R.layout.item_record_file_item, parent, false));
    }

    public void setListener(OnItemListener listener) {
        this.listener = listener;
    }

    public interface OnItemListener {
        void analyse(RecordsBean bean);

        /**
         * The third argument receives the displayed name (the sound name when set), not
         * necessarily the sound code.
         */
        void edit(EditText editText, int position, String soundCode);
    }

    /**
     * As a non-static inner class, each holder keeps a reference to its adapter. Each view is
     * looked up once, when the holder is created.
     */
    public class DHolder extends RecyclerView.ViewHolder {
        private EditText et_file_name;
        private LinearLayout ll_file_name;
        private ImageView iv_file_status;
        private Button bt_reject;
        private TextView tv_progress;
        private ProgressBar pb_bar;
        private TextView tv_file_count_time;
        private TextView tv_date;
        private TextView tv_time_form;
        private ImageView iv_source;
        private TextView tv_source_name;
        private TextView tv_expire_upload;

        public DHolder(@NonNull View itemView) {
            super(itemView);
            et_file_name = itemView.findViewById(R.id.et_file_name);
            ll_file_name = itemView.findViewById(R.id.ll_file_name);
            iv_file_status = itemView.findViewById(R.id.iv_file_status);
            bt_reject = itemView.findViewById(R.id.bt_reject);
            tv_progress = itemView.findViewById(R.id.tv_progress);
            pb_bar = itemView.findViewById(R.id.pb_bar);
            tv_file_count_time = itemView.findViewById(R.id.tv_file_count_time);
            tv_date = itemView.findViewById(R.id.tv_date);
            tv_time_form = itemView.findViewById(R.id.tv_time_form);
            iv_source = itemView.findViewById(R.id.iv_source);
            tv_source_name = itemView.findViewById(R.id.tv_source_name);
            tv_expire_upload = itemView.findViewById(R.id.tv_expire_upload);

        }
    }


}
