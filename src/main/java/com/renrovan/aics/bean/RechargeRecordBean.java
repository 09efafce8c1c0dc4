/*
 * Turns a recharge-record answer into a value object with final fields. parse reads the paging
 * limits, the query's message id and tips, and each entry of "records" into a RecordsList,
 * dropping any entry that is not an object. records2Json writes one RecordsList back under the
 * same seven keys that RecordsList.parse reads, so a record with non-null fields comes back
 * unchanged from parse(records2Json(r)).
 */
package com.renrovan.aics.bean;

import com.renrovan.aics.utils.ErrorUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** The answer to a recharge-record query, carried in a CHAT message's rechargeRecordsResult. */
public class RechargeRecordBean {
    /**
     * Rows per page; parse falls back to 10 when the answer has no pageSize.
     */
    private final int pageSize;
    /**
     * Zero when the answer omits it, because parse reads it with optInt and no fallback;
     * recentRecordInDays below behaves the same.
     */
    private final int maxRecordLimit;
    private final int recentRecordInDays;
    /**
     * The server's total, or, when absent, the number of records parse kept: an array of three
     * entries where one is not an object gives 2.
     */
    private final int totalCount;
    private final String queryMessageId;
    private final String queryTips;
    /**
     * Stored as passed in, not copied; parse always passes a fresh ArrayList, possibly empty but
     * never null.
     */
    private final List<RecordsList> recordsLists;

    public RechargeRecordBean(int pageSize, int maxRecordLimit, int recentRecordInDays, int totalCount,
                              String queryMessageId, String queryTips, List<RecordsList> recordsLists) {
        this.pageSize = pageSize;
        this.maxRecordLimit = maxRecordLimit;
        this.recentRecordInDays = recentRecordInDays;
        this.totalCount = totalCount;
        this.queryMessageId = queryMessageId;
        this.queryTips = queryTips;
        this.recordsLists = recordsLists;
    }

    /** null for a missing object. */
    public static RechargeRecordBean parse(JSONObject object) {
        if (object == null) {
            return null;
        }
        // Starts empty, so a missing or non-array "records" key yields an empty list rather than
        // null.
        List<RecordsList> records = new ArrayList<>();
        JSONArray array = object.optJSONArray("records");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                // optJSONObject returns null for an entry that is not an object, and
                // RecordsList.parse maps null to null, so such entries are skipped here.
                RecordsList record = RecordsList.parse(array.optJSONObject(i));
                if (record != null) {
                    records.add(record);
                }
            }
        }
        // The totalCount fallback uses records.size() after filtering, so the loop must run before
        // this call.
        return new RechargeRecordBean(object.optInt("pageSize", 10), object.optInt("maxRecordLimit"),
                object.optInt("recentRecordInDays"), object.optInt("totalCount", records.size()),
                object.optString("queryMessageId"), object.optString("queryTips"), records);
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getMaxRecordLimit() {
        return maxRecordLimit;
    }

    public int getRecentRecordInDays() {
        return recentRecordInDays;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public String getQueryMessageId() {
        return queryMessageId;
    }

    public String getQueryTips() {
        return queryTips;
    }

    public List<RecordsList> getRecordsLists() {
        // Returns the stored list itself, so changes made through it are seen by every holder of
        // this bean.
        return recordsLists;
    }

    /** One recharge: order, time, what was bought, price and currency, and its delivery state with that state's colour. */
    public static class RecordsList {
        private final String orderId;
        private final String rechargeTime;
        private final String giftName;
        private final String payPrice;
        private final String currency;
        private final String shipStatus;
        private final String shipStatusColor;

        public RecordsList(String orderId, String rechargeTime, String giftName, String payPrice, String currency,
                           String shipStatus, String shipStatusColor) {
            this.orderId = orderId;
            this.rechargeTime = rechargeTime;
            this.giftName = giftName;
            this.payPrice = payPrice;
            this.currency = currency;
            this.shipStatus = shipStatus;
            this.shipStatusColor = shipStatusColor;
        }

        /** null for a missing object. */
        public static RecordsList parse(JSONObject object) {
            if (object == null) {
                return null;
            }
            // Every field is read with optString, so a missing key becomes an empty string rather
            // than null.
            return new RecordsList(object.optString("orderId"), object.optString("rechargeTime"), object.optString("giftName"),
                    object.optString("payPrice"), object.optString("currency"), object.optString("shipStatus"),
                    object.optString("shipStatusColor"));
        }

        /** null for a null record (org.json then leaves the key out). */
        public static JSONObject records2Json(RecordsList record) {
            if (record == null) {
                return null;
            }
            try {
                JSONObject object = new JSONObject();
                // These keys mirror the ones parse reads, which lets a record written here be read
                // back by parse.
                object.put("orderId", record.orderId);
                object.put("rechargeTime", record.rechargeTime);
                object.put("giftName", record.giftName);
                object.put("payPrice", record.payPrice);
                object.put("currency", record.currency);
                object.put("shipStatus", record.shipStatus);
                object.put("shipStatusColor", record.shipStatusColor);
                return object;
            } catch (Exception e) {
                // On failure the error is logged and null is returned, which is also the result
                // for a null record, so callers cannot tell the two cases apart.
                ErrorUtils.printExceptionInfo(e);
                return null;
            }
        }

        public String getOrderId() {
            return orderId;
        }

        public String getRechargeTime() {
            return rechargeTime;
        }

        public String getGiftName() {
            return giftName;
        }

        public String getPayPrice() {
            return payPrice;
        }

        public String getCurrency() {
            return currency;
        }

        public String getShipStatus() {
            return shipStatus;
        }

        public String getShipStatusColor() {
            return shipStatusColor;
        }
    }
}
