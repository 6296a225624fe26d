/*
 * Sends delayed feedback for a device action. When the scheduled task runs, execute builds a
 * '#'-separated string from the host package name, the manager's status for the target package,
 * the package/service pair and a 0/1 flag. It passes that string, with the message, task and id
 * values from params, to the manager's sendFeedback, then logs it.
 */
package com.igexin.push.extension.distribution.basic.device;

import com.igexin.common.util.log.Logger;
import com.igexin.push.core.PushGlobals;

import java.util.Map;

class FeedbackTask extends com.igexin.push.scheduler.task.ScheduledTask {
    final ActionManager manager;
    /**
     * Values are read as Strings under keys pkgName, serviceName, messageId, taskId and id. A
     * non-String value throws ClassCastException, which the catch below swallows, so nothing is
     * sent.
     */
    final Map params;
    final String actionId;

    FeedbackTask(ActionManager manager, long timeout, Map params, String actionId) {
        super(timeout);
        this.manager = manager;
        this.params = params;
        this.actionId = actionId;
    }

    @Override
    public int getType() {
        return 0;
    }

    @Override
    protected void execute() {
        try {
            // result format: ownPackage#packageStatus#pkgName/serviceName#serviceFlag
            StringBuilder builder = new StringBuilder();
            builder.append(PushGlobals.appContext.getPackageName());
            builder.append("#");
            builder.append(manager.getPackageStatus((String) params.get("pkgName")));
            builder.append("#");
            builder.append((String) params.get("pkgName"));
            builder.append("/");
            builder.append((String) params.get("serviceName"));
            builder.append("#");
            // With pkgName "a" and serviceName "b", the string ends "a/b#1" when access$10100
            // returns true and "a/b#0" otherwise.
            if (!ActionManager.access$10100((String) params.get("pkgName"), (String) params.get("serviceName"))) {
                builder.append("0");
            } else {
                builder.append("1");
            }
            manager.sendFeedback(actionId,builder.toString(), (String) params.get("messageId"), (String) params.get("taskId"), (String) params.get("id"));
            Logger.log("feedback actionId=" + actionId + " result=" + builder.toString());
        } catch (Exception e) {
            // feedback failures are ignored
        }
    }
}
