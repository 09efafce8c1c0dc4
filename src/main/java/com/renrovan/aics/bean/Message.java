/*
 * Builds the player's outgoing chat-protocol messages, parses incoming JSON frames into the same
 * Message model, and turns outgoing messages back into JSON. The public factories go through
 * createCommonMessage, which takes the game id, message id, timestamp and content type from a
 * freshly built OriginalMessageContent, or through createCommonMessageWithoutMessageContent for
 * control frames that carry no nested content. parseJSON reads the snake_case top-level keys and
 * branches on "type" to fill a receipt, the nested content, a history list, work-order info or a
 * rating id. message2JsonStr writes the top level, and OriginalMessageContent with its FormDetail,
 * Rating and Files types handles the camelCase nested payload in both directions. Factories read
 * ConstantUtil.InitParams when they run, so messages take whatever those fields hold at that
 * moment.
 */
package com.renrovan.aics.bean;

import android.text.TextUtils;

import com.renrovan.aics.utils.ConstantUtil;
import com.renrovan.aics.utils.ErrorUtils;
import com.renrovan.aics.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 返回数据结构和发送数据结构的解析
 */

public class Message extends BaseBean {

    /**
     * 上传日志名称
     */
    public static final String FILE_TYPE_UPLOAD_USER_LOG = "玩家端日志";
    public static final String FILE_TYPE_UPLOAD_DIAGNOSE_LOG = "网络诊断日志";

    //MessageType类别
    public enum MessageType {
        /**
         * Each name, lower-cased, becomes the outgoing "type" value. parse2MessageType maps back
         * only eight of these strings, so "chat", "create_workorder", "ip", "faq_tap" and any
         * unknown value all parse as CHAT.
         */
        CHAT,      //聊天消息
        CHAT_RECORD,  //聊天记录
        CHAT_READ,    //已读消息
        CHAT_READ_ALL,   //已读所有消息
        PING,
        FEEDBACK,       //消息回执
        CHAT_WITHDRAW,
        CREATE_WORKORDER,//创建工单
        IP,
        FAQ_TAP,
        STATUS,         //工单状态
        RATING_REQUEST  //评价请求

    }


    /**
     * Names are sent unchanged as "content_type" and in the nested "messageType".
     * parse2MessageContentType has no case for PLAYER_ISSUE, so an incoming PLAYER_ISSUE comes
     * back as CHAT_MESSAGE.
     */
    public enum MessageContentType {
        CHAT_MESSAGE,   //文本消息
        PIC,           //图片
        VIDEO,         //视频
        RATING_SCORE,  //评分
        RATING_REQUEST,   //评价请求
        FORM,          //表单
        FORM_REQUEST,  //表单邀请
        CLIENT_APP_LOG_REQUEST, //向用户请求日志文件
        CLIENT_TYPE_LOG_FILE_UPLOAD,   //用户上传的日志文件
        PLAYER_RECHARGE_RECORD_REQUEST, //玩家用户查询充值记录
        PLAYER_RECHARGE_RECORD_RESULT, //玩家用户充值记录查询结果
        PLAYER_RECHARGE_RECORD_FEEDBACK, //玩家用户反馈充值记录
        PLAYER_ISSUE,           //玩家问题

    }

    /**
     * Sent by name as "source". parse2MessageSource maps only SYSTEM, CUSTOMER and AI, so
     * "PLAYER", "EXTRA" or an empty value parse as PLAYER. EXTRA is set only by the relabeling
     * inside Message.parseJSON.
     */
    public enum MessageSource {
        PLAYER,
        CUSTOMER, //客服
        SYSTEM,
        AI,
        EXTRA,     //扩展来源，表单、评分、日志上传类消息使用
    }


    /**
     * Held on the client only: message2JsonStr never writes it and parseJSON never reads it. The
     * factories start it at NONE, and a parsed message keeps it null.
     */
    public enum MessageSendStatus {
        NONE,    //初始状态
        SENDING, //消息正在发送
        FAILED,  //消息发送失败
        SENT,     //消息已发送
    }

    /**
     * Starts as "" so the string switch in message2JsonStr gets a value even for messages whose
     * factory sets no provider. Only "ai" and "human" produce a non-empty appoint_provider on the
     * wire.
     */
    private String appointProvider = ""; //接待方：ai、human 或 none
    /**
     * Filled only by parseJSON for a RATING_REQUEST frame with no error markers, and it then holds
     * the raw "content" string.
     */
    private String ratingMessageId;

    public String getRatingMessageId() {
        return ratingMessageId;
    }

    public String getAppointProvider() {
        return appointProvider;
    }

    private String gameId;        //游戏id
    private MessageType messageType; //消息类型
    private MessageSource messageSource; //消息来源
    private MessageContentType contentType; //消息内容类型
    private OriginalMessageContent messageContent; //消息内容
    private String messageId;        //消息id
    private String characterId;      //角色id
    /**
     * Factories with content copy the content's timestamp. createHistoryMessage uses the caller's
     * value, which message2JsonStr then hands to HistoryMessageBean to build the record request.
     */
    private long timestamp;          //时间戳
    /**
     * Not serialized or parsed here, so it is purely display state that callers set.
     */
    private boolean isTimestampShown;   //是否显示时间
    /**
     * Travels as "form_id" both ways. Log-file uploads store the form id here, and form replies
     * store the id of the form-request message they answer.
     */
    private String messageIdWithForm;    //关联已发送的接待表单
    private boolean isFormCommitted;     //表单是否已回复
    /**
     * Only read from an incoming "is_read"; outgoing frames never carry it.
     */
    private boolean isRead;          //是否已读
    private MessageSendStatus sendStatus;  //发送状态
    /**
     * parseJSON sets this for FEEDBACK, and for STATUS and RATING_REQUEST frames, where a success
     * receipt is built when the content has no error markers.
     */
    private MessageReceiptBean messageReceiptBean; //消息回执
    private WorkOrderInfo workOrderInfo;        //工单状态
    /**
     * Set only when a CHAT_RECORD frame is parsed, always to a list, which may be empty. For every
     * other type it stays null.
     */
    private List<Message> historyMessageList;   //历史消息
    /**
     * message2JsonStr walks this list for CHAT_READ, so a CHAT_READ message needs it set, as
     * createChatReadMessage does.
     */
    private List<Message> readMessageList;      //已读消息
    /**
     * Written as the raw "content" of an IP frame. It is never parsed back.
     */
    private String ip;
    /**
     * Written as the raw "content" of a FAQ_TAP frame. It is never parsed back.
     */
    private String faqId;


    public String getGameId() {
        return gameId;
    }

    public MessageType getMessageType() {
        return messageType;
    }

    public void setMessageType(MessageType messageType) {
        this.messageType = messageType;
    }

    public MessageSource getMessageSource() {
        return messageSource;
    }

    public void setMessageSource(MessageSource messageSource) {
        this.messageSource = messageSource;
    }

    public MessageContentType getContentType() {
        return contentType;
    }

    public OriginalMessageContent getMessageContent() {
        return messageContent;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getCharacterId() {
        return characterId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public boolean isTimestampShown() {
        return isTimestampShown;
    }

    public void setTimestampShown(boolean timestampShown) {
        isTimestampShown = timestampShown;
    }

    public String getMessageIdWithForm() {
        return messageIdWithForm;
    }

    public boolean isFormCommitted() {
        return isFormCommitted;
    }

    public void setFormCommitted(boolean formCommitted) {
        isFormCommitted = formCommitted;
    }

    public boolean isRead() {
        return isRead;
    }

    public MessageSendStatus getSendStatus() {
        return sendStatus;
    }

    public void setSendStatus(MessageSendStatus sendStatus) {
        this.sendStatus = sendStatus;
    }

    public MessageReceiptBean getMessageReceiptBean() {
        return messageReceiptBean;
    }

    public void setMessageReceiptBean(MessageReceiptBean messageReceiptBean) {
        this.messageReceiptBean = messageReceiptBean;
    }

    public WorkOrderInfo getWorkOrderInfo() {
        return workOrderInfo;
    }

    /**
     * Returns the list object parseJSON built, not a copy. It is null unless this message came
     * from a CHAT_RECORD frame.
     */
    public List<Message> getHistoryMessageList() {
        return historyMessageList;
    }

    public List<Message> getReadMessageList() {
        return readMessageList;
    }

    // 0. 创建消息

    public static Message createMessageWithText(String text) {
        // The content gets a fresh UUID and timestamp. createCommonMessage copies both up, so the
        // top-level message_id and the nested messageId are equal.
        OriginalMessageContent content = OriginalMessageContent.createMessageContentWithText(text);
        return createCommonMessage(MessageType.CHAT, content);
    }

    public static Message createMessageWithIssue(String text, String label) {
        // The label goes into the content's extInfo and the content type is PLAYER_ISSUE. Forcing
        // the provider to "ai" makes message2JsonStr send appoint_provider "AI".
        OriginalMessageContent content = OriginalMessageContent.createMessageContentWithIssue(text, label);
        Message message = createCommonMessage(MessageType.CHAT, content);
        message.appointProvider = "ai";
        return message;
    }

    public static Message createMessageWithTextAppointProvider(String text, String appointProvider) {
        OriginalMessageContent content = OriginalMessageContent.createMessageContentWithText(text);
        // The caller's provider string is kept as given. At send time "ai" becomes "AI", "human"
        // becomes "CUSTOMER", and any other value, including "none", becomes "".
        Message message = createCommonMessage(MessageType.CHAT, content);
        message.appointProvider = appointProvider;
        return message;
    }

    public static Message createMessageWithImage(String name, String fileSize, String localPath, String thumbnailUrl, String url, String thumbnailUrlCn, String urlCn) {
        // Wraps one Files entry holding both the standard and the "Cn" URL sets. files2Json never
        // writes fileSize or localPath, so those two stay on the device.
        OriginalMessageContent content = OriginalMessageContent.createMessageContentWitImage(name, fileSize, localPath, thumbnailUrl, url, thumbnailUrlCn, urlCn);
        return createCommonMessage(MessageType.CHAT, content);
    }

    public static Message createMessageWithVideo(String name, String time, String localPath, String thumbnailUrl, String url, String thumbnailUrlCn, String urlCn) {
        // The duration string is used twice: as the content text, which is sent, and in the Files
        // entry's fileSize slot, which is not sent.
        OriginalMessageContent content = OriginalMessageContent.createMessageContentWithVideo(name, time, localPath, thumbnailUrl, url, thumbnailUrlCn, urlCn);
        return createCommonMessage(MessageType.CHAT, content);
    }

    public static Message createMessageWithFile(String formId, String name, String fileSize, String localPath, String type) {
        // The content type is CLIENT_TYPE_LOG_FILE_UPLOAD. The form id becomes the top-level
        // form_id, which ties the upload to the log request it answers.
        OriginalMessageContent content = OriginalMessageContent.createMessageContentWithFile(name, fileSize, localPath, type);
        Message message = createCommonMessage(MessageType.CHAT, content);
        message.messageIdWithForm = formId;
        return message;
    }

    public static Message createRatingWithScore(String style, int[] ratingTagId, String ratingContent, int ratingScore) {
        // Carries the Rating only. The tag-id array is stored as passed, so later changes to the
        // caller's array show up in the message.
        OriginalMessageContent content = OriginalMessageContent.createMessageContentWithRating(style, ratingTagId, ratingContent, ratingScore);
        return createCommonMessage(MessageType.CHAT, content);
    }

    public static Message createRatingWithFormId(String messageIdWithForm, String formId, String title, String formShowId, String language, String formReplyContent, String appointProvider) {
        // The provider is stored twice, as FormDetail's selfServiceProvider inside the content and
        // as the top-level appointProvider mapped by message2JsonStr. messageIdWithForm points at
        // the form-request message being answered.
        OriginalMessageContent content = OriginalMessageContent.createMessageContentWithFormDetail(formId, title, formShowId, language, formReplyContent, appointProvider);
        Message message = createCommonMessage(MessageType.CHAT, content);
        message.appointProvider = appointProvider;
        message.messageIdWithForm = messageIdWithForm;
        return message;
    }

    public static Message createHistoryMessage(long timestamp) {
        // Uses the caller's timestamp instead of the current time. message2JsonStr passes it to
        // HistoryMessageBean to form the CHAT_RECORD content.
        return createCommonMessageWithoutMessageContent(MessageType.CHAT_RECORD, timestamp);
    }

    public static Message createWorkOrderMessage() {
        // CREATE_WORKORDER has no branch in message2JsonStr, so the frame goes out with type, ids
        // and timestamp but no "content" key.
        return createCommonMessageWithoutMessageContent(MessageType.CREATE_WORKORDER, Utils.getRealTimeStamp());
    }

    public static Message createStatusMessage() {
        // STATUS requests also go out without content. The reply is parsed into workOrderInfo or
        // an error receipt.
        return createCommonMessageWithoutMessageContent(MessageType.STATUS, Utils.getRealTimeStamp());
    }

    public static Message createRatingRequestMessage() {
        // Sent without content. A successful reply puts the rating message id into
        // ratingMessageId.
        return createCommonMessageWithoutMessageContent(MessageType.RATING_REQUEST, Utils.getRealTimeStamp());
    }

    public static Message createIpUploadMessage(String ip) {
        // The address is kept only in the ip field and goes out as the plain "content" string.
        Message message = createCommonMessageWithoutMessageContent(MessageType.IP, Utils.getRealTimeStamp());
        message.ip = ip;
        return message;
    }

    public static Message createPingMessage() {
        // A bare keep-alive frame. parseJSON ignores the body of an incoming PING.
        return createCommonMessageWithoutMessageContent(MessageType.PING, Utils.getRealTimeStamp());
    }

    public static Message createChatReadMessage(List<Message> readMessageList) {
        // message2JsonStr turns the list into {"messageIds":[...]} using each child's messageId,
        // in list order.
        Message message = createCommonMessageWithoutMessageContent(MessageType.CHAT_READ, Utils.getRealTimeStamp());
        message.readMessageList = readMessageList;
        return message;
    }

    public static Message createChatReadAllMessage() {
        // No branch in message2JsonStr, so no content goes out; it is marked only by its
        // "chat_read_all" type.
        return createCommonMessageWithoutMessageContent(MessageType.CHAT_READ_ALL, Utils.getRealTimeStamp());
    }

    public static Message createFaqTapMessage(String faqId) {
        // The FAQ id is sent as the raw "content" string.
        Message message = createCommonMessageWithoutMessageContent(MessageType.FAQ_TAP, Utils.getRealTimeStamp());
        message.faqId = faqId;
        return message;
    }

    public static Message createRechargeRecordQueryMessage(String rechargeRecordUrl, String appointProvider) {
        // The query URL lives in the content's selfServiceUrl and is sent as
        // PLAYER_RECHARGE_RECORD_REQUEST.
        OriginalMessageContent content = OriginalMessageContent.createMessageContentWithRechargeRecordQuery(rechargeRecordUrl);
        Message message = createCommonMessage(MessageType.CHAT, content);
        message.appointProvider = appointProvider;
        return message;
    }

    public static Message createFeedbackRechargeRecordMessage(RechargeRecordBean.RecordsList recordsList, String appointProvider) {
        // The chosen record list is serialized by RechargeRecordBean.RecordsList.records2Json
        // under "feedbackRechargeRecord".
        OriginalMessageContent content = OriginalMessageContent.createMessageContentWithFeedbackRechargeRecord(recordsList);
        Message message = createCommonMessage(MessageType.CHAT, content);
        message.appointProvider = appointProvider;
        return message;
    }


    /**
     * Used for control frames. messageContent stays null, contentType defaults to CHAT_MESSAGE,
     * and the message id is a fresh UUID unrelated to any content. None of its callers produce a
     * CHAT message, so the CHAT branch of message2JsonStr never meets this null content.
     */
    private static Message createCommonMessageWithoutMessageContent(MessageType messageType, long timestamp) {
        Message message = new Message();
        message.gameId = ConstantUtil.InitParams.gameId;
        message.messageType = messageType;
        message.messageSource = MessageSource.PLAYER;
        message.contentType = MessageContentType.CHAT_MESSAGE;
        message.messageId = String.valueOf(UUID.randomUUID());
        message.timestamp = timestamp;
        message.sendStatus = MessageSendStatus.NONE;
        return message;
    }

    /**
     * Takes the game id, content type, id and timestamp from the content instead of reading them
     * again, so the two layers agree. The source is always PLAYER for these outgoing messages.
     */
    private static Message createCommonMessage(MessageType messageType, OriginalMessageContent content) {
        Message message = new Message();
        message.gameId = content.getGameId();
        message.messageType = messageType;
        message.messageSource = MessageSource.PLAYER;
        message.contentType = content.getMessageType();
        message.messageContent = content;
        message.messageId = content.getMessageId();
        message.timestamp = content.getTimestamp();
        message.sendStatus = MessageSendStatus.NONE;
        return message;
    }

    // 1. 解析返回数据

    public static Message parseJSON(String jsonString) {
        // Always returns a Message object. If a JSONException is thrown part-way, the fields
        // filled so far are kept and the rest keep their defaults, so a bad frame gives a mostly
        // empty message rather than null.
        Message message = new Message();
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            message.gameId = jsonObject.optString("game_id");
            message.messageType = parse2MessageType(jsonObject.optString("type"));
            message.messageSource = parse2MessageSource(jsonObject.optString("source"));
            message.contentType = parse2MessageContentType(jsonObject.optString("content_type"));

            // For FEEDBACK the content is a receipt, and messageContent stays null. System
            // receipts for form, rating or log-upload messages are relabeled EXTRA so they can be
            // told apart from ordinary system messages.
            if (message.messageType == MessageType.FEEDBACK) {
                message.messageReceiptBean = MessageReceiptBean.parseJSON(jsonObject.optString("content"));
                if ((message.contentType == MessageContentType.FORM || message.contentType == MessageContentType.RATING_SCORE
                        || message.contentType == MessageContentType.CLIENT_TYPE_LOG_FILE_UPLOAD) && message.messageSource == MessageSource.SYSTEM) {
                    message.messageSource = MessageSource.EXTRA;
                }
            } else if (message.messageType == MessageType.CHAT || message.messageType == MessageType.CHAT_WITHDRAW) {
                // Here the relabeling targets PLAYER-sourced frames. A missing or unknown source
                // also parses as PLAYER, so {"type":"chat","content_type":"FORM"} with no source
                // ends up EXTRA. All other content types keep their parsed source.
                if ((message.contentType == MessageContentType.FORM || message.contentType == MessageContentType.RATING_SCORE
                        || message.contentType == MessageContentType.CLIENT_TYPE_LOG_FILE_UPLOAD) && message.messageSource == MessageSource.PLAYER) {
                    message.messageSource = MessageSource.EXTRA;
                }
                message.messageContent = OriginalMessageContent.parseJSON(jsonObject.optString("content"));
            } else if (message.messageType == MessageType.CHAT_RECORD) {
                // 聊天记录返回数据为原消息列表
                List<Message> historyMessageList = new ArrayList<>();
                // A missing array leaves the list empty, not null. Each entry is turned back into
                // a string and parsed by this same method, so history entries get the same
                // branching and relabeling as live frames.
                JSONArray array = jsonObject.optJSONArray("chat_records");
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject childJsonObject = array.optJSONObject(i);
                        Message childMessage = Message.parseJSON(childJsonObject.toString());
                        historyMessageList.add(childMessage);
                    }
                }
                message.historyMessageList = historyMessageList;
            } else if (message.messageType == MessageType.CHAT_READ || message.messageType == MessageType.CHAT_READ_ALL
                    || message.messageType == MessageType.PING) {
                //do nothing
            } else if (message.messageType == MessageType.STATUS) {
                // Failure is detected by a substring check on the raw content. Any content
                // containing "error_msg" or "error_code" is read as a receipt; anything else
                // counts as success with code 0 and is parsed as WorkOrderInfo.
                String messageContent = jsonObject.optString("content");
                if (messageContent.contains("error_msg") || messageContent.contains("error_code")) {
                    // 消息发送失败
                    message.messageReceiptBean = MessageReceiptBean.parseJSON(jsonObject.optString("content"));
                } else {
                    MessageReceiptBean receiptBean = new MessageReceiptBean();
                    receiptBean.setSuccess(true);
                    receiptBean.setErrCode(0);
                    receiptBean.setErrorMsg("");
                    message.messageReceiptBean = receiptBean;
                    //消息发送成功，返回工单状态
                    message.workOrderInfo = WorkOrderInfo.parseJSON(jsonObject.optString("content"));
                }
            } else if (message.messageType == MessageType.RATING_REQUEST) {
                // Same substring test as STATUS. On success the whole content string, not a parsed
                // field, becomes ratingMessageId.
                String messageContent = jsonObject.optString("content");
                if (messageContent.contains("error_msg") || messageContent.contains("error_code")) {
                    // 消息发送失败
                    message.messageReceiptBean = MessageReceiptBean.parseJSON(jsonObject.optString("content"));
                } else {
                    MessageReceiptBean receiptBean = new MessageReceiptBean();
                    receiptBean.setSuccess(true);
                    receiptBean.setErrCode(0);
                    receiptBean.setErrorMsg("");
                    message.messageReceiptBean = receiptBean;
                    //消息发送成功，返回评价消息id
                    message.ratingMessageId = messageContent;
                }
            }

            // Runs for every type. Any content containing "error_msg" is parsed again as JSON and
            // its error text is copied into the base bean's message. If that content is not valid
            // JSON the exception skips the field reads below.
            if (jsonObject.optString("content").contains("error_msg")) {
                JSONObject msgObject = new JSONObject(jsonObject.optString("content"));
                message.setMsg(msgObject.optString("error_msg", ""));
            }

            // Top-level fields are read last. Absent keys give "" for strings, 0 for the timestamp
            // and false for the flags.
            message.messageId = jsonObject.optString("message_id");
            message.characterId = jsonObject.optString("character_id");
            message.timestamp = jsonObject.optLong("timestamp");
            message.messageIdWithForm = jsonObject.optString("form_id");
            message.isFormCommitted = jsonObject.optBoolean("is_committed");
            message.isRead = jsonObject.optBoolean("is_read");
        } catch (JSONException e) {
            ErrorUtils.printExceptionInfo(e);
        }
        return message;
    }

    /**
     * Matches lower-case type strings exactly. optString never yields null, so the switch is
     * always safe to enter, and every unmatched value, for example "ip" or "", falls to CHAT.
     */
    private static MessageType parse2MessageType(String str) {
        switch (str) {
            case "chat_record":
                return MessageType.CHAT_RECORD;
            case "chat_read":
                return MessageType.CHAT_READ;
            case "chat_read_all":
                return MessageType.CHAT_READ_ALL;
            case "ping":
                return MessageType.PING;
            case "feedback":
                return MessageType.FEEDBACK;
            case "status":
                return MessageType.STATUS;
            case "rating_request":
                return MessageType.RATING_REQUEST;
            case "chat_withdraw":
                return MessageType.CHAT_WITHDRAW;
        }

        return MessageType.CHAT;
    }

    /**
     * Case-sensitive: "ai" in lower case does not match and becomes PLAYER, as do "EXTRA" and "".
     */
    private static MessageSource parse2MessageSource(String str) {
        switch (str) {
            case "SYSTEM":
                return MessageSource.SYSTEM;
            case "CUSTOMER":
                return MessageSource.CUSTOMER;
            case "AI":
                return MessageSource.AI;
        }
        return MessageSource.PLAYER;
    }

    /**
     * Case-sensitive, with CHAT_MESSAGE as the fallback. "CHAT_MESSAGE", "PLAYER_ISSUE" and any
     * unknown value all land there.
     */
    private static MessageContentType parse2MessageContentType(String str) {
        switch (str) {
            case "PIC":
                return MessageContentType.PIC;
            case "VIDEO":
                return MessageContentType.VIDEO;
            case "RATING_SCORE":
                return MessageContentType.RATING_SCORE;
            case "RATING_REQUEST":
                return MessageContentType.RATING_REQUEST;
            case "FORM":
                return MessageContentType.FORM;
            case "FORM_REQUEST":
                return MessageContentType.FORM_REQUEST;
            case "CLIENT_APP_LOG_REQUEST":
                return MessageContentType.CLIENT_APP_LOG_REQUEST;
            case "CLIENT_TYPE_LOG_FILE_UPLOAD":
                return MessageContentType.CLIENT_TYPE_LOG_FILE_UPLOAD;
            case "PLAYER_RECHARGE_RECORD_REQUEST":
                return MessageContentType.PLAYER_RECHARGE_RECORD_REQUEST;
            case "PLAYER_RECHARGE_RECORD_FEEDBACK":
                return MessageContentType.PLAYER_RECHARGE_RECORD_FEEDBACK;
            case "PLAYER_RECHARGE_RECORD_RESULT":
                return MessageContentType.PLAYER_RECHARGE_RECORD_RESULT;
        }
        return MessageContentType.CHAT_MESSAGE;
    }

    // 2. 解析原消息内容

    public static class OriginalMessageContent {

        /**
         * The nested payload carried as the "content" of CHAT frames, using camelCase keys, unlike
         * the snake_case top level. Outgoing instances come from createCommonMessageContent;
         * incoming ones come from parseJSON.
         */
        private String avatarUrl;
        private String content;           //消息内容
        private MessageContentType messageType;  //消息内容数据类型
        private MessageSource sender;     //消息来源
        private String gameId;            //游戏id
        private String accountType;       //账户类型
        /**
         * Filled only when no account token is set. With a token, characterId is set to "" instead
         * and this stays null.
         */
        private String udid;              //设备id
        private String characterId;       //角色id
        private String inGameLanguage;    //游戏语言
        private long timestamp;           //时间戳
        private String messageId;         //消息id
        /**
         * Written by messageContent2JsonStr but not read by parseJSON. Issue messages put their
         * label here.
         */
        private String extInfo;                //消息扩展信息
        private FormDetail formDetail;        //表单内容
        private Rating rating;               //满意度评分
        private List<Files> files;            //图片或文件
        /**
         * Sent with recharge-record queries; parseJSON does not read it back.
         */
        private String selfServiceUrl;        //充值记录自助查询链接
        /**
         * Only ever parsed from incoming "rechargeRecordsResult"; it is never sent.
         */
        private RechargeRecordBean rechargeRecordBean;  //充值记录结果
        /**
         * The one recharge field that goes both ways, under the key "feedbackRechargeRecord".
         */
        private RechargeRecordBean.RecordsList feedRechargeRecord;  //玩家用户反馈的充值记录


        public String getAvatarUrl() {
            return avatarUrl;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public MessageContentType getMessageType() {
            return messageType;
        }

        public MessageSource getSender() {
            return sender;
        }

        public String getGameId() {
            return gameId;
        }

        public String getAccountType() {
            return accountType;
        }

        public String getUdid() {
            return udid;
        }

        public String getCharacterId() {
            return characterId;
        }

        public String getInGameLanguage() {
            return inGameLanguage;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public String getMessageId() {
            return messageId;
        }

        public FormDetail getFormDetail() {
            return formDetail;
        }

        public Rating getRating() {
            return rating;
        }

        public List<Files> getFiles() {
            return files;
        }

        public String getSelfServiceUrl() {
            return selfServiceUrl;
        }

        public RechargeRecordBean getRechargeRecordBean() {
            return rechargeRecordBean;
        }

        public RechargeRecordBean.RecordsList getFeedRechargeRecord() {
            return feedRechargeRecord;
        }

        public String getExtInfo() {
            return extInfo;
        }

        public void setExtInfo(String extInfo) {
            this.extInfo = extInfo;
        }

        public static OriginalMessageContent createMessageContentWithText(String text) {
            // Plain text goes in the content field; no files, form or rating are attached.
            OriginalMessageContent content = createCommonMessageContent(MessageContentType.CHAT_MESSAGE);
            content.content = text;
            return content;
        }

        public static OriginalMessageContent createMessageContentWithIssue(String text, String label) {
            // The label rides in extInfo, which only the outgoing serializer writes.
            OriginalMessageContent content = createCommonMessageContent(MessageContentType.PLAYER_ISSUE);
            content.content = text;
            content.extInfo = label;
            return content;
        }

        public static OriginalMessageContent createMessageContentWitImage(String name, String fileSize, String localPath, String thumbnailUrl, String url, String thumbnailUrlCn, String urlCn) {
            // Builds a one-element files list. The JSON keeps the order of this list.
            OriginalMessageContent content = createCommonMessageContent(MessageContentType.PIC);
            List<Files> list = new ArrayList<>();
            Files files = new Files(name, fileSize, localPath, thumbnailUrl, url, thumbnailUrlCn, urlCn);
            list.add(files);
            content.files = list;
            return content;
        }

        public static OriginalMessageContent createMessageContentWithVideo(String name, String time, String localPath, String thumbnailUrl, String url, String thumbnailUrlCn, String urlCn) {
            // The time string is both the visible content and the Files entry's size slot.
            OriginalMessageContent content = createCommonMessageContent(MessageContentType.VIDEO);
            content.content = time;
            List<Files> list = new ArrayList<>();
            Files files = new Files(name, time, localPath, thumbnailUrl, url, thumbnailUrlCn, urlCn);
            list.add(files);
            content.files = list;
            return content;
        }

        public static OriginalMessageContent createMessageContentWithFile(String name, String fileSize, String localPath, String type) {
            // Every URL slot gets the local path, so the sent "thumbnailUrl", "url" and their "Cn"
            // variants all carry that path. A null type becomes "", so files2Json always sends a
            // type string.
            OriginalMessageContent content = createCommonMessageContent(MessageContentType.CLIENT_TYPE_LOG_FILE_UPLOAD);
            List<Files> list = new ArrayList<>();
            Files files = new Files(name, fileSize, localPath, localPath, localPath, localPath, localPath);
            files.setType(type == null ? "" : type);
            list.add(files);
            content.files = list;
            return content;
        }

        public static OriginalMessageContent createMessageContentWithRating(String style, int[] ratingTagId, String ratingContent, int ratingScore) {
            // Holds a Rating built from the four given values; rating2Json later writes the tag
            // ids as a JSON array.
            OriginalMessageContent content = createCommonMessageContent(MessageContentType.RATING_SCORE);
            content.rating = new Rating(style, ratingTagId, ratingContent, ratingScore);
            return content;
        }

        public static OriginalMessageContent createMessageContentWithFormDetail(String formId, String title, String formShowId, String language, String formReplyContent, String selfServiceProvider) {
            // The content type is FORM, so a parsed echo of this message from the player is
            // relabeled EXTRA.
            OriginalMessageContent content = createCommonMessageContent(MessageContentType.FORM);
            content.formDetail = new FormDetail(formId, title, formShowId, language, formReplyContent, selfServiceProvider);
            return content;
        }

        public static OriginalMessageContent createMessageContentWithRechargeRecordQuery(String urlStr) {
            // Only selfServiceUrl is set beyond the common fields.
            OriginalMessageContent content = createCommonMessageContent(MessageContentType.PLAYER_RECHARGE_RECORD_REQUEST);
            content.selfServiceUrl = urlStr;
            return content;
        }

        public static OriginalMessageContent createMessageContentWithFeedbackRechargeRecord(RechargeRecordBean.RecordsList list) {
            // Holds the given record list as is; records2Json serializes it when sent.
            OriginalMessageContent content = createCommonMessageContent(MessageContentType.PLAYER_RECHARGE_RECORD_FEEDBACK);
            content.feedRechargeRecord = list;
            return content;
        }

        /**
         * Identity depends on the account token. With none, accountType is "device" and udid is
         * set; with one, accountType is "character" and characterId is "". The unset one of the
         * pair stays null, and org.json's put drops null values, so that key is left out of the
         * output.
         */
        private static OriginalMessageContent createCommonMessageContent(MessageContentType messageType) {
            OriginalMessageContent content = new OriginalMessageContent();
            content.messageType = messageType;
            content.sender = MessageSource.PLAYER;
            content.gameId = ConstantUtil.InitParams.gameId;
            content.accountType = TextUtils.isEmpty(ConstantUtil.InitParams.accountToken) ? "device" : "character";//无账号token时按设备标识，否则按角色
            if (TextUtils.isEmpty(ConstantUtil.InitParams.accountToken)) {
                content.udid = ConstantUtil.InitParams.udid;
            } else {
                content.characterId = ""; //角色id留空
            }
            content.inGameLanguage = ConstantUtil.InitParams.gameLanguage;
            // Each call takes a new timestamp and a random UUID, so two contents built back to
            // back never share an id.
            content.timestamp = Utils.getRealTimeStamp();
            content.messageId = String.valueOf(UUID.randomUUID());
            return content;
        }

        /**
         * A null or empty string returns a content with every field null or zero, including
         * messageType. Any exception, not just JSONException, is caught, and the partly filled
         * object is returned.
         */
        public static OriginalMessageContent parseJSON(String jsonString) {
            OriginalMessageContent content = new OriginalMessageContent();
            try {
                if (TextUtils.isEmpty(jsonString)) {
                    return content;
                }
                JSONObject object = new JSONObject(jsonString);
                content.content = object.optString("content");
                content.messageType = parse2MessageContentType(object.optString("messageType"));

                // 待评价或请求日志的消息不展示原content，替换为对应的操作标识
                if (content.messageType == MessageContentType.RATING_REQUEST) {
                    // The original text is replaced with an action marker that the rest of the app
                    // can test for instead of showing the text.
                    content.content = "go_to_evaluate";
                } else if (content.messageType == MessageContentType.CLIENT_APP_LOG_REQUEST) {
                    content.content = "go_to_upload_client_log";
                }

                content.sender = parse2MessageSource(object.optString("sender"));
                content.gameId = object.optString("gameId");
                content.accountType = object.optString("accountType");
                content.udid = object.optString("udid");
                // The key "charateId" is the same one messageContent2JsonStr writes, so a content
                // written and then parsed keeps its value. Renaming one key means renaming the
                // other.
                content.characterId = object.optString("charateId");
                content.inGameLanguage = object.optString("inGameLanguage");
                content.timestamp = object.optLong("timestamp");
                content.messageId = object.optString("messageId");

                // Nested objects are parsed only when present as JSON objects; otherwise
                // formDetail, rating and files stay null.
                JSONObject formDetailObject = object.optJSONObject("formDetail");
                if (formDetailObject != null) {
                    content.formDetail = FormDetail.parseJSON(formDetailObject);
                }

                JSONObject ratingObject = object.optJSONObject("rating");
                if (ratingObject != null) {
                    content.rating = Rating.parseJSON(ratingObject);
                }

                JSONArray filesArray = object.optJSONArray("files");
                if (filesArray != null) {
                    content.files = Files.parseJSON(filesArray);
                }

                // optJSONObject returns null for a missing key, and that null goes to the recharge
                // parsers unchanged.
                content.rechargeRecordBean = RechargeRecordBean.parse(object.optJSONObject("rechargeRecordsResult"));
                content.feedRechargeRecord = RechargeRecordBean.RecordsList.parse(object.optJSONObject("feedbackRechargeRecord"));

            } catch (Exception e) {
                ErrorUtils.printExceptionInfo(e);
            }
            return content;
        }

        /**
         * Returns the nested JSON as a string, which becomes the string value of the outer
         * "content". If the content or its messageType is null, the exception is caught and "" is
         * returned.
         */
        public static String messageContent2JsonStr(OriginalMessageContent messageContent) {
            try {
                JSONObject jsonObject = new JSONObject();

                jsonObject.put("content", messageContent.getContent());
                jsonObject.put("messageType", messageContent.getMessageType().toString());
                jsonObject.put("sender", messageContent.getSender());
                jsonObject.put("gameId", messageContent.getGameId());
                jsonObject.put("accountType", messageContent.getAccountType());
                jsonObject.put("udid", messageContent.getUdid());
                jsonObject.put("charateId", messageContent.getCharacterId());
                jsonObject.put("inGameLanguage", messageContent.getInGameLanguage());
                jsonObject.put("timestamp", messageContent.getTimestamp());
                jsonObject.put("messageId", messageContent.getMessageId());
                jsonObject.put("extInfo", messageContent.getExtInfo());

                // Only non-null form details are written; parseJSON treats a missing "formDetail"
                // as null.
                if (messageContent.getFormDetail() != null) {
                    jsonObject.put("formDetail", FormDetail.formDetail2Json(messageContent.getFormDetail()));
                }

                if (messageContent.getRating() != null) {
                    jsonObject.put("rating", Rating.rating2Json(messageContent.getRating()));
                }

                List<Files> filesList = messageContent.getFiles();
                // A null list and an empty list both leave out the "files" key, which parseJSON
                // then reads back as a null list.
                if (filesList != null && filesList.size() > 0) {
                    JSONArray jsonArray = new JSONArray();
                    for (int i = 0; i < filesList.size(); i++) {
                        jsonArray.put(Files.files2Json(filesList.get(i)));
                    }
                    jsonObject.put("files", jsonArray);
                }
                // Written on every call; org.json's put leaves out the key when the value is null.
                jsonObject.put("selfServiceUrl", messageContent.getSelfServiceUrl());
                jsonObject.put("feedbackRechargeRecord", RechargeRecordBean.RecordsList.records2Json(messageContent.getFeedRechargeRecord()));

                return jsonObject.toString();
            } catch (Exception e) {
                ErrorUtils.printExceptionInfo(e);
            }
            return "";
        }

        /**
         * Immutable once built. The same class serves outgoing form replies and incoming parsed
         * details.
         */
        public static class FormDetail {

            private final String formId;         //表单id
            private final String title;          //表单标题
            private final String formShowId;     //表单展示id
            private final String language;       //游戏语言
            private final String formReplyContent;       //回复内容
            private final String selfServiceProvider;    //接待方

            public FormDetail(String formId, String title, String formShowId, String language, String formReplyContent, String selfServiceProvider) {
                this.formId = formId;
                this.title = title;
                this.formShowId = formShowId;
                this.language = language;
                this.formReplyContent = formReplyContent;
                this.selfServiceProvider = selfServiceProvider;
            }

            public String getFormId() {
                return formId;
            }

            public String getTitle() {
                return title;
            }

            public String getFormShowId() {
                return formShowId;
            }

            public String getLanguage() {
                return language;
            }

            public String getFormReplyContent() {
                return formReplyContent;
            }

            public String getSelfServiceProvider() {
                return selfServiceProvider;
            }


            /**
             * Missing keys become "" rather than null, so parsed details never hold null strings.
             */
            public static FormDetail parseJSON(JSONObject jsonObject) {
                return new FormDetail(jsonObject.optString("formId"), jsonObject.optString("title"),
                        jsonObject.optString("formShowId"), jsonObject.optString("language"),
                        jsonObject.optString("formReplyContent"), jsonObject.optString("selfServiceProvider"));
            }

            /**
             * Returns null for a null detail or on an exception. The caller checks for null before
             * calling, so the null return is a second guard.
             */
            public static JSONObject formDetail2Json(FormDetail detail) {
                if (detail == null) {
                    return null;
                }

                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("formId", detail.getFormId());
                    jsonObject.put("title", detail.getTitle());
                    jsonObject.put("formShowId", detail.getFormShowId());
                    jsonObject.put("language", detail.getLanguage());
                    jsonObject.put("formReplyContent", detail.getFormReplyContent());
                    jsonObject.put("selfServiceProvider", detail.getSelfServiceProvider());
                    return jsonObject;
                } catch (Exception e) {
                    ErrorUtils.printExceptionInfo(e);
                }
                return null;
            }
        }


        /**
         * Immutable apart from the tag-id array, which is shared with whoever passed it in.
         */
        public static class Rating {

            private final String style;          //评价样式
            private final int[] ratingTagId;         //评价标签id
            private final String ratingContent;  //评价内容
            private final int ratingScore;       //评分

            public Rating(String style, int[] ratingTagId, String ratingContent, int ratingScore) {
                this.style = style;
                this.ratingTagId = ratingTagId;
                this.ratingContent = ratingContent;
                this.ratingScore = ratingScore;
            }

            public String getStyle() {
                return style;
            }

            public int[] getRatingTagId() {
                return ratingTagId;
            }

            public String getRatingContent() {
                return ratingContent;
            }

            public int getRatingScore() {
                return ratingScore;
            }


            /**
             * Reads "ratingTagId" as the array rating2Json writes, or as one int when a single
             * value is given.
             */
            public static Rating parseJSON(JSONObject jsonObject) {
                JSONArray tagArray = jsonObject.optJSONArray("ratingTagId");
                int[] tagIds;
                if (tagArray != null) {
                    tagIds = new int[tagArray.length()];
                    for (int i = 0; i < tagArray.length(); i++) {
                        tagIds[i] = tagArray.optInt(i);
                    }
                } else {
                    // When the key is absent, optInt gives 0, so a rating without tags parses as
                    // {0} rather than an empty array. {"ratingTagId":3} gives {3}.
                    tagIds = new int[]{jsonObject.optInt("ratingTagId")};
                }
                return new Rating(jsonObject.optString("style"), tagIds,
                        jsonObject.optString("ratingContent"), jsonObject.optInt("ratingScore"));
            }

            /**
             * Always writes the tag ids as an array, for example {1,4} as [1,4], which the array
             * branch of parseJSON reads back. If the rating or its array is null, the method
             * returns null.
             */
            public static JSONObject rating2Json(Rating rating) {
                try {
                    if (rating == null) {
                        return null;
                    }

                    JSONObject jsonObject = new JSONObject();
                    JSONArray index = new JSONArray();
                    for (int i = 0; i < rating.getRatingTagId().length; i++) {
                        index.put(rating.getRatingTagId()[i]);
                    }
                    jsonObject.put("style", rating.getStyle());
                    jsonObject.put("ratingTagId", index);
                    jsonObject.put("ratingContent", rating.getRatingContent());
                    jsonObject.put("ratingScore", rating.getRatingScore());
                    return jsonObject;
                } catch (Exception e) {
                    ErrorUtils.printExceptionInfo(e);
                }
                return null;
            }

        }

        /**
         * Holds one attachment. The URL fields and the type travel over the network; fileSize and
         * localUrl are only kept locally.
         */
        public static class Files {

            private String name;
            private String fileSize;
            private String localUrl;      // 本地路径
            private String thumbnailUrl;  // 缩略图地址
            private String url;           // 文件地址
            private String thumbnailUrlCn;
            private String urlCn;
            private String type;

            public Files(String name, String fileSize, String localUrl, String thumbnailUrl, String url, String thumbnailUrlCn, String urlCn) {
                this.name = name;
                this.fileSize = fileSize;
                this.localUrl = localUrl;
                this.thumbnailUrl = thumbnailUrl;
                this.url = url;
                this.thumbnailUrlCn = thumbnailUrlCn;
                this.urlCn = urlCn;
            }

            public void setType(String type) {
                this.type = type;
            }

            public String getType() {
                return type;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setFileSize(String fileSize) {
                this.fileSize = fileSize;
            }

            public void setLocalUrl(String localUrl) {
                this.localUrl = localUrl;
            }

            public void setThumbnailUrl(String thumbnailUrl) {
                this.thumbnailUrl = thumbnailUrl;
            }

            public void setUrl(String url) {
                this.url = url;
            }

            public void setThumbnailUrlCn(String thumbnailUrlCn) {
                this.thumbnailUrlCn = thumbnailUrlCn;
            }

            public void setUrlCn(String urlCn) {
                this.urlCn = urlCn;
            }

            public String getName() {
                return name;
            }

            public String getFileSize() {
                return fileSize;
            }

            public String getLocalUrl() {
                return localUrl;
            }

            public String getThumbnailUrl() {
                return thumbnailUrl;
            }

            public String getUrl() {
                return url;
            }

            public String getThumbnailUrlCn() {
                return thumbnailUrlCn;
            }

            public String getUrlCn() {
                return urlCn;
            }


            /**
             * Entries that are not JSON objects are skipped, so the result can be shorter than the
             * array. fileSize and localUrl are set to "" because the wire form has no such keys.
             */
            public static List<Files> parseJSON(JSONArray jsonArray) {
                List<Files> list = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.optJSONObject(i);
                    if (object != null) {
                        Files files = new Files(object.optString("name"), "",
                                "", object.optString("thumbnailUrl"), object.optString("url"),
                                object.optString("thumbnailUrlCn"), object.optString("urlCn"));
                        files.setType(object.optString("type"));
                        list.add(files);
                    }
                }
                return list;
            }

            /**
             * Writes only name, the four URLs and type, so fileSize and localUrl are lost in a
             * round trip. A null type is written as "" so the key is always present.
             */
            public static JSONObject files2Json(Files files) {
                try {
                    if (files == null) {
                        return null;
                    }

                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("name", files.getName());
                    jsonObject.put("thumbnailUrl", files.getThumbnailUrl());
                    jsonObject.put("url", files.getUrl());
                    jsonObject.put("thumbnailUrlCn", files.getThumbnailUrlCn());
                    jsonObject.put("urlCn", files.getUrlCn());

                    String type = files.getType();
                    jsonObject.put("type", type == null ? "" : type);

                    return jsonObject;
                } catch (Exception e) {
                    ErrorUtils.printExceptionInfo(e);
                }
                return null;
            }
        }
    }


    /**
     * Serializes the top level for sending. Which "content" is written depends on the type, and
     * types with no branch send none.
     */
    public static String message2JsonStr(Message message) {
        try {
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("game_id", message.getGameId());
            // Lower-casing with Locale.US avoids locale-specific letter changes, so CHAT_READ_ALL
            // always becomes "chat_read_all", which parse2MessageType recognises.
            jsonObject.put("type", message.getMessageType().toString().toLowerCase(Locale.US));
            jsonObject.put("source", message.getMessageSource().toString());
            jsonObject.put("content_type", message.getContentType().toString());

            if (message.getMessageType() == MessageType.CHAT_RECORD) {
                // The history request content is built only from the timestamp, through
                // HistoryMessageBean.
                jsonObject.put("content", HistoryMessageBean.createHistoryMessageStr(message.getTimestamp()));
            } else if (message.getMessageType() == MessageType.CHAT) {
                // The nested content is placed as a JSON string, not an object, so receivers
                // decode it twice, just as parseJSON reads it with optString and parses it again.
                jsonObject.put("content", OriginalMessageContent.messageContent2JsonStr(message.getMessageContent()));
            } else if (message.getMessageType() == MessageType.CHAT_READ) {
                // Ids are taken in list order.
                JSONArray array = new JSONArray();
                for (int i = 0; i < message.getReadMessageList().size(); i++) {
                    Message childMessage = message.getReadMessageList().get(i);
                    array.put(childMessage.getMessageId());
                }

                JSONObject object = new JSONObject();
                object.put("messageIds", array);
                // This content is also sent as a string of JSON.
                jsonObject.put("content", object.toString());
            } else if (message.getMessageType() == MessageType.FEEDBACK) {
                // A FEEDBACK frame always reports success, and unlike the other branches its
                // content is a real JSON object rather than a string.
                JSONObject object = new JSONObject();
                object.put("success", true);
                object.put("error_code", 0);
                object.put("error_msg", "");
                jsonObject.put("content", object);
            } else if (message.getMessageType() == MessageType.IP) {
                jsonObject.put("content", message.ip);
            } else if (message.getMessageType() == MessageType.FAQ_TAP) {
                jsonObject.put("content", message.faqId);
            }

            jsonObject.put("message_id", message.getMessageId());
            jsonObject.put("timestamp", message.getTimestamp());
            // form_id and is_committed are always written. A null form id leaves the key out.
            jsonObject.put("form_id", message.getMessageIdWithForm());
            jsonObject.put("is_committed", message.isFormCommitted());
            // Maps the local provider words to wire values: "ai" to "AI", "human" to "CUSTOMER",
            // and "none", "" or anything else to "".
            String str = message.getAppointProvider();
            switch (str) {
                case "ai":
                    str = "AI";
                    break;
                case "human":
                    str = "CUSTOMER";
                    break;
                case "none":
                default:
                    str = "";
                    break;
            }
            jsonObject.put("appoint_provider", str);

            return jsonObject.toString();
        } catch (Exception e) {
            ErrorUtils.printExceptionInfo(e);
        }
        // Any exception during building, such as a null type or content, gives an empty string
        // instead of a partial frame.
        return "";
    }
}
