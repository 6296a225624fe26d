/*
 * Loads stored APPFRONT message rows from the database into a shared map of push task beans, each
 * holding one timed action parsed from a decoded JSON blob and keyed by "taskId,messageId". A
 * second map with the same keys records when each entry was loaded or last fired. The constructor
 * fills both maps, and execute then walks the entries. For each whose action timeout, in minutes,
 * has passed since its recorded time, execute resets that time and hands the bean and action to
 * the action parser for dispatch. Both maps are static, so all instances share them.
 */
package com.igexin.push.extension.distribution.basic.cron;

import android.database.Cursor;

import com.igexin.base.core.log.Logger;
import com.igexin.push.core.bean.BaseAction;
import com.igexin.push.core.bean.PushTaskBean;
import com.igexin.push.extension.distribution.basic.action.TimedAction;
import com.igexin.push.extension.distribution.basic.core.DbManager;
import com.igexin.push.extension.distribution.basic.device.ActionParser;
import com.igexin.push.extension.distribution.basic.util.ByteUtils2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AppFrontCronTask extends CronTask {

    /**
     * Shared by every instance; cleared and refilled each time an instance is constructed.
     */
    public static Map<String, PushTaskBean> messageMap = new ConcurrentHashMap<>();
    /**
     * Holds the millisecond time each entry was loaded or last dispatched; execute measures the
     * timeout from this value.
     */
    public static Map<String,Long> timestampMap = new ConcurrentHashMap<>();

    private ActionParser dispatcher = new ActionParser();

    public AppFrontCronTask() {
        loadMessages();
    }

    // timeoutTime is given in minutes
    private boolean isTaskExpired(int timeoutTime, long startTime) {
        long curTime = System.currentTimeMillis();
        // Example: timeoutTime 5 gives 300000 ms, so 300001 ms after startTime this returns true
        // and at exactly 300000 it returns false.
        return !(curTime - startTime <= timeoutTime * 60 * 1000);
    }

    private void loadMessages() {
        Cursor cursor = null;
        try {
            messageMap.clear();
            Logger.log("EXT-AppFrontCronTask" + "init messageMap...");
            // Selects message table rows using the key column matched against APPFRONT.
            cursor = DbManager.getInstance().getDatabase().query("message", new String[]{"key"}, new String[]{"APPFRONT"}, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    PushTaskBean bean = new PushTaskBean();
                    String taskId = cursor.getString(cursor.getColumnIndex("taskid"));
                    String messageId = cursor.getString(cursor.getColumnIndex("messageid"));
                    long startTime = cursor.getLong(cursor.getColumnIndex("createtime"));
                    byte[] info = cursor.getBlob(cursor.getColumnIndex("info"));
                    TimedAction action = null;
                    try {
                        // The blob is decoded by ByteUtils2 before JSON parsing; a failed cast or
                        // a null action throws past the inner catch into the outer one, which
                        // stops loading the remaining rows.
                        JSONObject actionChain = new JSONObject(new String(ByteUtils2.decode(info)));
                        action = (TimedAction) dispatcher.parseAction(actionChain);
                        action.setStartTime(startTime);
                        bean.setTaskId(taskId);
                        bean.setMessageId(messageId);

                        List<BaseAction> actions = new ArrayList<>();
                        actions.add(action);
                        bean.setActionChains(actions);

                    } catch (JSONException e) {
                        // A row that fails to parse is skipped and not put in the map.
                        Logger.log("EXT-AppFrontCronTask" + "parse db data exeception:" + e.toString());
                        continue;
                    }

                    messageMap.put(taskId + "," + messageId, bean);
                    // The timestamp starts at load time, not createtime, so the first dispatch
                    // comes one full timeout after loading.
                    timestampMap.put(taskId + "," + messageId, System.currentTimeMillis());
                }
            }
            Logger.log("EXT-AppFrontCronTask" + "init messageMap end ... message num = " + messageMap.size());

        } catch (Exception e) {
            Logger.log("EXT-AppFrontCronTask" + "init messageMap exeception");
        } finally {
            if(cursor !=null) {
                cursor.close();
            }
        }
    }

    @Override
    public void execute() {
        try {
            if (messageMap.isEmpty()) {
                return;
            }

            for (Map.Entry<String, PushTaskBean> entry : messageMap.entrySet()) {
                // The cast assumes the bean's action is a TimedAction, as loadMessages stores it.
                TimedAction action = (TimedAction) entry.getValue().getBaseAction("1");

                // The timestamp is reset before dispatching, so the next firing waits a full
                // timeout; an exception here ends this pass for the remaining entries.
                if (isTaskExpired(action.getTimeout(), timestampMap.get(entry.getKey()))) {
                    timestampMap.put(entry.getKey(), System.currentTimeMillis());
                    dispatcher.dispatchAction(entry.getValue(), action);
                }
            }
        } catch (Exception e) {
            Logger.log("EXT-AppFrontCronTask" + "do task exeception");
        }
    }
}
