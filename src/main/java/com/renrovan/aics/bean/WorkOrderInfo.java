/*
 * Parses a work-order status answer into the order id, its status and whether chat is still
 * allowed.
 */
package com.renrovan.aics.bean;

import com.renrovan.aics.utils.ErrorUtils;

import org.json.JSONObject;

/** The player's work order as a STATUS answer tells it; a closed order takes no more chat. */
public class WorkOrderInfo {
    private String workOrderId;
    private String status;
    private boolean canChat;

    public static WorkOrderInfo parseJSON(String jsonString) {
        WorkOrderInfo info = new WorkOrderInfo();
        try {
            JSONObject object = new JSONObject(jsonString);
            info.workOrderId = object.optString("work_order_id");
            info.status = object.optString("status");
            // Chat stays allowed unless the answer explicitly sets can_chat to false.
            info.canChat = object.optBoolean("can_chat", true);
        } catch (Exception e) {
            ErrorUtils.printExceptionInfo(e);
            // Text that cannot be parsed also leaves chat allowed, while id and status stay null.
            info.canChat = true;
        }
        return info;
    }

    public String getWorkOrderId() {
        return workOrderId;
    }

    public String getStatus() {
        return status;
    }

    public boolean isCanChat() {
        return canChat;
    }
}
