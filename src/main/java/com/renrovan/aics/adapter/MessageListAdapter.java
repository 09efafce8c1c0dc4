/*
 * Shows a chat conversation in a list, as three kinds of row: messages the player sent, messages
 * received from support, and centred notices. getView builds a row layout for the row's kind, with
 * layouts and view ids looked up by name through ResourceUtil, and keeps the found views in a
 * ViewHolder stored as the row's tag. It then fills the row from the Message: when to show the
 * timestamp, HTML text with emoji images, a picture, a video, or a recharge record. Clicks on
 * links, pictures, videos and the retry icon open other activities or call back into the hosting
 * IMActivity. The message list is shared with callers: setData swaps it, addHistoryData adds to
 * the front of it, and getView writes each message's timestamp flag back into it.
 */
package com.renrovan.aics.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.renrovan.aics.bean.Message;
import com.renrovan.aics.bean.RechargeRecordBean;
import com.renrovan.aics.thirdtool.htmlspanner.ViewUtil;
import com.renrovan.aics.thirdtool.htmltextview.HtmlTextView;
import com.renrovan.aics.ui.activity.FAQDetailActivity;
import com.renrovan.aics.ui.activity.FAQListActivity;
import com.renrovan.aics.ui.activity.FormCreateActivity;
import com.renrovan.aics.ui.activity.IMActivity;
import com.renrovan.aics.ui.activity.PhotoPreviewActivity;
import com.renrovan.aics.ui.activity.VideoPlayerActivity;
import com.renrovan.aics.utils.ConstantUtil;
import com.renrovan.aics.utils.ResourceUtil;
import com.renrovan.aics.utils.RoundedImageView;
import com.renrovan.aics.utils.UrlParseUtil;
import com.renrovan.aics.utils.Utils;

import java.io.InputStream;
import java.util.List;

@Deprecated
public class MessageListAdapter extends BaseAdapter {

    /**
     * Row kind ids. BaseAdapter needs every kind to be in the range 0 to getViewTypeCount() - 1,
     * so these three values must stay 0, 1 and 2.
     */
    private static final int MESSAGE_RECEIVER = 0;
    private static final int MESSAGE_SENDER = 1;
    private static final int MESSAGE_MIDDLE = 2;

    /**
     * Used to build views, look up resources by name, load images with Glide and start activities;
     * it is also cast to IMActivity where a click must reach the chat screen.
     */
    private final Context mContext;
    /**
     * Passed to every startActivityForResult call in handleUrl, so the hosting activity can tell
     * which results came back from the FAQ and form screens.
     */
    private final int IM_REQUEST_CODE;

    /**
     * The caller's list object is kept, not a copy, so addHistoryData changes the caller's list
     * too; that method needs a list that supports add.
     */
    private List<Message> messages;

    public MessageListAdapter(Context context, List<Message> messages, int im_request_code) {
        this.mContext = context;
        this.messages = messages;
        this.IM_REQUEST_CODE = im_request_code;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Message getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so adding history at the front gives every existing row a
        // new id.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the three row kind constants above, or ListView could hand a row of one kind
        // to getView for another kind.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // EXTRA messages become centred notices and PLAYER messages become sent rows; any other
        // source, null included, is shown as a received row.
        if (messages.get(position).getMessageSource() == Message.MessageSource.EXTRA) {
            return MESSAGE_MIDDLE;
        } else if (messages.get(position).getMessageSource() == Message.MessageSource.PLAYER) {
            return MESSAGE_SENDER;
        } else {
            return MESSAGE_RECEIVER;
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View itemView;
        // The kind is worked out before a recycled view is used. ListView only passes in a
        // convertView of the same kind, so the cached holder always has the right views for this
        // row.
        int type = getItemViewType(position);
        final Message message = getItem(position);
        if (convertView == null) {
            holder = new ViewHolder();
            if (type == MESSAGE_SENDER) {
                //发送消息
                itemView = View.inflate(mContext, ResourceUtil.getLayout(mContext, "tgs_aics_item_outcoming_message"), null);
                // Only the sent layout has the send status container, its spinner and the fail
                // icon. For received rows these holder fields stay null, and the null checks
                // further down let one binding path serve both kinds.
                holder.avatar = (ImageView) itemView.findViewById(ResourceUtil.getId(mContext, "tgs_aics_outcoming_message_avatar"));
                holder.messageTime = (TextView) itemView.findViewById(ResourceUtil.getId(mContext, "tgs_aics_outcoming_message_time"));
                holder.content = itemView.findViewById(ResourceUtil.getId(mContext, "tgs_aics_outcoming_message_content"));
                holder.img = itemView.findViewById(ResourceUtil.getId(mContext, "tgs_aics_outcoming_message_img"));
                holder.videoLayout = (LinearLayout) itemView.findViewById(ResourceUtil.getId(mContext, "tgs_aics_outcoming_message_video_layout"));
                holder.videoName = (TextView) itemView.findViewById(ResourceUtil.getId(mContext, "tgs_aics_outcoming_message_video_name"));
                holder.videoSize = (TextView) itemView.findViewById(ResourceUtil.getId(mContext, "tgs_aics_outcoming_message_video_size"));
                holder.loadFailIcon = (ImageView) itemView.findViewById(ResourceUtil.getId(mContext, "tgs_aics_outcoming_message_send_fail"));
                holder.uploadProgressBar = (ProgressBar) itemView.findViewById(ResourceUtil.getId(mContext, "tgs_aics_outcoming_message_img_send_progress"));
                holder.sendStatusLayout = (FrameLayout) itemView.findViewById(ResourceUtil.getId(mContext, "tgs_aics_outcoming_message_send_status_container"));
                holder.sendProgressBar = (ProgressBar) itemView.findViewById(ResourceUtil.getId(mContext, "tgs_aics_outcoming_message_send_progress"));

            } else if (type == MESSAGE_MIDDLE) {
                //中间消息
                itemView = View.inflate(mContext, ResourceUtil.getLayout(mContext, "tgs_aics_item_system_message"), null);
                // Centred rows have only the notice text and a timestamp; every other holder field
                // stays null for them.
                holder.txtSystemMessage = (TextView) itemView.findViewById(ResourceUtil.getId(mContext, "tgs_aics_system_message_textview"));
                holder.messageTime = (TextView) itemView.findViewById(ResourceUtil.getId(mContext, "tgs_aics_system_message_timestamp"));
            } else {
                //接收消息
                itemView = View.inflate(mContext, ResourceUtil.getLayout(mContext, "tgs_aics_item_incoming_message"), null);
                holder.avatar = (ImageView) itemView.findViewById(ResourceUtil.getId(mContext, "tgs_aics_incoming_message_avatar"));
                holder.messageTime = (TextView) itemView.findViewById(ResourceUtil.getId(mContext, "tgs_aics_incoming_message_time"));
                holder.content = itemView.findViewById(ResourceUtil.getId(mContext, "tgs_aics_incoming_message_content"));
                holder.img = itemView.findViewById(ResourceUtil.getId(mContext, "tgs_aics_incoming_message_img"));
                holder.videoLayout = (LinearLayout) itemView.findViewById(ResourceUtil.getId(mContext, "tgs_aics_incoming_message_video_layout"));
                holder.videoName = (TextView) itemView.findViewById(ResourceUtil.getId(mContext, "tgs_aics_incoming_message_video_name"));
                holder.videoSize = (TextView) itemView.findViewById(ResourceUtil.getId(mContext, "tgs_aics_incoming_message_video_size"));
            }

            // The holder is saved as the tag so later calls that reuse this view skip the
            // findViewById lookups.
            itemView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            itemView = convertView;
        }

        if (type == MESSAGE_MIDDLE) {
            // Centred rows get a fixed notice that depends on the content type: form submitted,
            // rating given, or log file sent.
            if (message.getContentType() == Message.MessageContentType.FORM) {
                //展示平台表单已提交
                if (position == 0 || (position > 0 && (message.getTimestamp() - messages.get(position - 1).getTimestamp() > 300000L)) || message.isTimestampShown()) {
                    if (holder.messageTime != null) {
                        message.setTimestampShown(true);
                        holder.messageTime.setVisibility(View.VISIBLE);
                        holder.messageTime.setText(Utils.messageTimeFormat(mContext, message.getTimestamp()));
                    }
                } else {
                    if (holder.messageTime != null) {
                        message.setTimestampShown(false);
                        holder.messageTime.setVisibility(View.GONE);
                    }
                }
                if (holder.txtSystemMessage != null) {
                    holder.txtSystemMessage.setVisibility(View.VISIBLE);
                    holder.txtSystemMessage.setText(ResourceUtil.getString(mContext, "tgs_aics_submit_success"));
                }
            } else if (message.getContentType() == Message.MessageContentType.RATING_SCORE) {
                if (position == 0 || (position > 0 && (message.getTimestamp() - messages.get(position - 1).getTimestamp() > 300000L)) || message.isTimestampShown()) {
                    if (holder.messageTime != null) {
                        message.setTimestampShown(true);
                        holder.messageTime.setVisibility(View.VISIBLE);
                        holder.messageTime.setText(Utils.messageTimeFormat(mContext, message.getTimestamp()));
                    }
                } else {
                    if (holder.messageTime != null) {
                        message.setTimestampShown(false);
                        holder.messageTime.setVisibility(View.GONE);
                    }
                }
                if (holder.txtSystemMessage != null) {
                    holder.txtSystemMessage.setVisibility(View.VISIBLE);
                    holder.txtSystemMessage.setText(ResourceUtil.getString(mContext, "tgs_aics_evaluated"));
                }
            } else if (message.getContentType() == Message.MessageContentType.CLIENT_TYPE_LOG_FILE_UPLOAD) {
                if (position == 0 || (position > 0 && (message.getTimestamp() - messages.get(position - 1).getTimestamp() > 300000L)) || message.isTimestampShown()) {
                    if (holder.messageTime != null) {
                        message.setTimestampShown(true);
                        holder.messageTime.setVisibility(View.VISIBLE);
                        holder.messageTime.setText(Utils.messageTimeFormat(mContext, message.getTimestamp()));
                    }
                } else {
                    if (holder.messageTime != null) {
                        message.setTimestampShown(false);
                        holder.messageTime.setVisibility(View.GONE);
                    }
                }
                if (holder.txtSystemMessage != null) {
                    holder.txtSystemMessage.setVisibility(View.VISIBLE);
                    holder.txtSystemMessage.setText(ResourceUtil.getString(mContext, "tgs_aics_send_success_tip"));
                }
            } else {
                // For other centred content only the notice text is hidden; the timestamp view is
                // not changed in this branch.
                if (holder.txtSystemMessage != null) {
                    holder.txtSystemMessage.setVisibility(View.GONE);
                }
            }
        } else {
            // Only received rows get an avatar here. The configured support avatar URL is used
            // when it is set and non-empty; otherwise the built-in gameCSAvatar is used.
            if (ConstantUtil.customDefineParams != null && !TextUtils.isEmpty(ConstantUtil.customDefineParams.getCustomerServiceAvatarUrl())) {
                if (type == MESSAGE_RECEIVER) {
                    Glide.with(mContext).load(ConstantUtil.customDefineParams.getCustomerServiceAvatarUrl()).transform(new CircleCrop()).into(holder.avatar);
                }
            } else {
                if (type == MESSAGE_RECEIVER) {
                    Glide.with(mContext).load(ConstantUtil.gameCSAvatar).transform(new CircleCrop()).into(holder.avatar);
                }
            }
            // getMessageContent() is called without a null check, so every sent or received
            // message must carry a message content object.
            String content = message.getMessageContent().getContent();
            List<Message.OriginalMessageContent.Files> files = message.getMessageContent().getFiles();
            String videoFileName = ResourceUtil.getString(mContext, "tgs_aics_video_file");
            String videoSize = "";
            // When the message has files, its content text is treated as the video size label used
            // by the VIDEO branch below.
            if (files != null && files.size() > 0) {
                videoSize = content;
            }

            // Same timestamp rule as the centred rows: first row, a gap over five minutes, or
            // already shown.
            if (position == 0 || (position > 0 && (message.getTimestamp() - messages.get(position - 1).getTimestamp() > 300000L)) || message.isTimestampShown()) {
                if (holder.messageTime != null) {
                    message.setTimestampShown(true);
                    holder.messageTime.setVisibility(View.VISIBLE);
                    holder.messageTime.setText(Utils.messageTimeFormat(mContext, message.getTimestamp()));
                }
            } else {
                if (holder.messageTime != null) {
                    message.setTimestampShown(false);
                    holder.messageTime.setVisibility(View.GONE);
                }
            }
            // These content types are shown as HTML text; rating and log upload requests get their
            // links built below.
            if (message.getContentType() == Message.MessageContentType.CHAT_MESSAGE
                    || message.getContentType() == Message.MessageContentType.RATING_REQUEST
                    || message.getContentType() == Message.MessageContentType.FORM
                    || message.getContentType() == Message.MessageContentType.FORM_REQUEST
                    || message.getContentType() == Message.MessageContentType.CLIENT_APP_LOG_REQUEST) {
                if (holder.content != null) {
                    holder.content.setVisibility(View.VISIBLE);
                    // Newlines become <br/> before HTML parsing, because the parser would
                    // otherwise merge them into spaces. The placeholder checks below then need an
                    // exact match, so a placeholder with extra text around it is shown as it is.
                    content = content.replace("\n", "<br/>");
                    if (content.equals("go_to_evaluate")) {
                        content = "<p>" + ResourceUtil.getString(mContext, "tgs_aics_evaluate_dialog_title") + "</p>" + "\n" + "<a href=\"aics://comment\">" + ResourceUtil.getString(mContext, "tgs_aics_go_to_evaluate") + "</a>";
                    } else if (content.equals("go_to_upload_client_log")) {
                        // After the form is committed the link is replaced by plain sent text, so
                        // the log upload cannot be started again from this row.
                        if (message.isFormCommitted()) {
                            content = "<p>" + ResourceUtil.getString(mContext, "tgs_aics_upload_log_and_help_us_optimize") + "</p>" + "\n" + "<p>" + ResourceUtil.getString(mContext, "tgs_aics_sent") + "</p>";
                        } else {
                            content = "<p>" + ResourceUtil.getString(mContext, "tgs_aics_upload_log_and_help_us_optimize") + "</p>" + "\n" + "<a href=\"aics://log_upload\">" + ResourceUtil.getString(mContext, "tgs_aics_click_to_send") + "</a>";
                        }
                    }
                    // Paragraphs are flattened to line breaks, then emoji codes are turned into
                    // img tags. For example, "<p>Hi</p><p>there</p>" becomes "Hi<br/>there<br/>"
                    // before the emoji step.
                    content = Utils.parseEmoji2HtmlImg(content.replaceAll("<p>", "").replaceAll("</p>", "<br/>"));
                    // emoji images are loaded from assets
                    holder.content.setHtml(content, source -> {
                        // The image getter reads each img source as a path inside the app assets.
                        // On any failure it logs the error and returns null, so that image is not
                        // drawn.
                        Drawable drawable = null;
                        try {
                            InputStream stream = mContext.getAssets().open(source);
                            drawable = Drawable.createFromStream(stream, null);
                            // The bounds are set to 22 dp square, turned into pixels. A Drawable
                            // starts with empty bounds and would not show without them.
                            drawable.setBounds(0, 0, ViewUtil.dpToPixel(22.0f), ViewUtil.dpToPixel(22.0f));
                            stream.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return drawable;
                    });
                    Message finalMessage = message;
                    holder.content.setOnClickATagListener((widget, spannedText, href) -> {
                        if (href != null && href.contains("aics://comment")) {
                            if (mContext instanceof IMActivity) {
                                ((IMActivity) mContext).showBottomDialog(finalMessage);
                            }
                        } else if (href != null && href.contains("aics://log_upload")) {
                            if (mContext instanceof IMActivity) {
                                ((IMActivity) mContext).uploadClientLogFile(finalMessage);
                            }
                        } else {
                            if (mContext instanceof IMActivity) {
                                handleUrl((IMActivity) mContext, href, finalMessage.getMessageId(), finalMessage.isFormCommitted());
                            }
                        }
                        return true;
                    });
                }
                // Picture and video views are hidden so a recycled row from a media message does
                // not show old media next to the text.
                if (holder.img != null) {
                    holder.img.setVisibility(View.GONE);
                }
                if (holder.videoLayout != null) {
                    holder.videoLayout.setVisibility(View.GONE);
                }
                // Only sent rows have the status container. It is anchored to the left of the text
                // bubble; addRule replaces any LEFT_OF anchor set when this view showed a picture
                // or video.
                if (holder.sendStatusLayout != null) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
                            holder.sendStatusLayout.getLayoutParams();
                    layoutParams.addRule(RelativeLayout.LEFT_OF, ResourceUtil.getId(mContext, "tgs_aics_outcoming_message_content"));
                    holder.sendStatusLayout.setLayoutParams(layoutParams);
                }
            } else if (message.getContentType() == Message.MessageContentType.PIC) {
                if (holder.content != null) {
                    holder.content.setVisibility(View.GONE);
                }

                // A non-empty local path is used first, for both the thumbnail and the full image,
                // so a picture the player just picked shows before upload. Otherwise
                // ConstantUtil.isDomestic chooses between the Cn and the default thumbnail and
                // full URLs.
                String url = "";
                if (holder.img != null) {
                    holder.img.setVisibility(View.VISIBLE);
                    if (files != null && files.size() > 0) {
                        String urlSmall;
                        if (!TextUtils.isEmpty(files.get(0).getLocalUrl())) {
                            url = files.get(0).getLocalUrl();
                            urlSmall = url;
                        } else {
                            urlSmall = ConstantUtil.isDomestic ? files.get(0).getThumbnailUrlCn() : files.get(0).getThumbnailUrl();
                            url = ConstantUtil.isDomestic ? files.get(0).getUrlCn() : files.get(0).getUrl();
                        }
                        // Only the thumbnail is loaded into the row; the full URL is kept for the
                        // preview screen.
                        Glide.with(mContext).load(urlSmall).into(holder.img);
                    }
                    // With no files the URL stays empty and the preview screen gets an empty
                    // image_url.
                    String finalUrl = url;
                    holder.img.setOnClickListener(v -> {
                        mContext.startActivity(new Intent(mContext, PhotoPreviewActivity.class).putExtra("image_url", finalUrl));
                    });
                    // All four corners of the picture get the same radius of 20.
                    holder.img.setCorners(20.0f, 20.0f, 20.0f, 20.0f);
                }
                if (holder.videoLayout != null) {
                    holder.videoLayout.setVisibility(View.GONE);
                }
                if (holder.sendStatusLayout != null) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
                            holder.sendStatusLayout.getLayoutParams();
                    // For pictures the status container sits to the left of the image instead of
                    // the text bubble.
                    layoutParams.addRule(RelativeLayout.LEFT_OF, ResourceUtil.getId(mContext, "tgs_aics_outcoming_message_img"));
                    holder.sendStatusLayout.setLayoutParams(layoutParams);
                }
            } else if (message.getContentType() == Message.MessageContentType.VIDEO) {
                if (holder.content != null) {
                    holder.content.setVisibility(View.GONE);
                }
                if (holder.img != null) {
                    holder.img.setVisibility(View.GONE);
                }
                // Videos choose their URL the same way as pictures: local path first, then the Cn
                // or default URL. No thumbnail is loaded; the row shows a fixed file label and the
                // size text taken from the content.
                String url = "";
                if (holder.videoLayout != null) {
                    if (files != null && files.size() > 0) {
                        if (!TextUtils.isEmpty(files.get(0).getLocalUrl())) {
                            url = files.get(0).getLocalUrl();
                        } else {
                            url = ConstantUtil.isDomestic ? files.get(0).getUrlCn() : files.get(0).getUrl();
                        }
                    }
                    holder.videoLayout.setVisibility(View.VISIBLE);
                    // The URL is copied into a local variable so the click lambda can capture it;
                    // the lambda needs a variable that is effectively final.
                    String finalUrl = url;
                    holder.videoLayout.setOnClickListener(v -> {
                        mContext.startActivity(new Intent(mContext, VideoPlayerActivity.class).putExtra("video_url", finalUrl));
                    });
                }
                if (holder.videoName != null) {
                    holder.videoName.setText(videoFileName);
                }
                if (holder.videoSize != null) {
                    holder.videoSize.setText(videoSize);
                }

                if (holder.sendStatusLayout != null) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
                            holder.sendStatusLayout.getLayoutParams();
                    // For videos the status container sits to the left of the video block.
                    layoutParams.addRule(RelativeLayout.LEFT_OF, ResourceUtil.getId(mContext, "tgs_aics_outcoming_message_video_layout"));
                    holder.sendStatusLayout.setLayoutParams(layoutParams);
                }
            } else if (message.getContentType() == Message.MessageContentType.PLAYER_RECHARGE_RECORD_FEEDBACK) {
                if (holder.content != null) {
                    holder.content.setVisibility(View.VISIBLE);
                    if (message.getMessageContent() != null && message.getMessageContent().getFeedRechargeRecord() != null) {
                        RechargeRecordBean.RecordsList recordsList = message.getMessageContent().getFeedRechargeRecord();
                        // The currency and price are joined with no space in between. For example,
                        // gift "Gems", currency "USD" and price "4.99" give "Gems - USD4.99".
                        String htmlText = String.format("<p><strong>>>> %s</strong></p><p></p><p>%s</p><p>%s</p><p>%s - %s%s</p><p><span>%s</span></p>",
                                ResourceUtil.getString(mContext, "tgs_aics_recharge_query_purchase_feedback"),
                                String.format(ResourceUtil.getString(mContext, "tgs_aics_recharge_query_pay_time"), recordsList.getRechargeTime()),
                                recordsList.getOrderId(),
                                recordsList.getGiftName(),
                                recordsList.getCurrency(),
                                recordsList.getPayPrice(),
                                recordsList.getShipStatus());
                        // When the order id is empty, a second format without the order id line
                        // replaces the first, so no blank line is left in its place.
                        if (TextUtils.isEmpty(recordsList.getOrderId())) {
                            htmlText = String.format("<p><strong>>>> %s</strong></p><p></p><p>%s</p><p>%s - %s%s</p><p><span>%s</span></p>",
                                    ResourceUtil.getString(mContext, "tgs_aics_recharge_query_purchase_feedback"),
                                    String.format(ResourceUtil.getString(mContext, "tgs_aics_recharge_query_pay_time"), recordsList.getRechargeTime()),
                                    recordsList.getGiftName(),
                                    recordsList.getCurrency(),
                                    recordsList.getPayPrice(),
                                    recordsList.getShipStatus());
                        }
                        // Same paragraph flattening as for chat text, so both render with matching
                        // line breaks.
                        htmlText = htmlText.replaceAll("<p>", "").replaceAll("</p>", "<br/>");
                        holder.content.setHtml(htmlText);
                    }
                }
                if (holder.img != null) {
                    holder.img.setVisibility(View.GONE);
                }
                if (holder.videoLayout != null) {
                    holder.videoLayout.setVisibility(View.GONE);
                }
                if (holder.sendStatusLayout != null) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
                            holder.sendStatusLayout.getLayoutParams();
                    layoutParams.addRule(RelativeLayout.LEFT_OF, ResourceUtil.getId(mContext, "tgs_aics_outcoming_message_content"));
                    holder.sendStatusLayout.setLayoutParams(layoutParams);
                }
            }

            // 消息发送状态
            if (holder.sendStatusLayout != null && holder.sendProgressBar != null
                    && holder.loadFailIcon != null) {
                // A null status hides the container, as SENT does. FAILED shows the retry icon and
                // SENDING shows the spinner. Received rows lack these views, so this whole block
                // is skipped for them.
                if (message.getSendStatus() == null) {
                    holder.sendStatusLayout.setVisibility(View.GONE);
                } else {
                    switch (message.getSendStatus()) {
                        case SENT:
                            holder.sendStatusLayout.setVisibility(View.GONE);
                            break;
                        case FAILED:
                            showSendFailStatus(holder);
                            break;
                        case SENDING:
                            showSendingStatus(holder);
                            break;
                    }
                }
            }

            // Tapping the fail icon first sets the message to SENDING, so the refresh at the end
            // shows the spinner at once. Pictures and videos are uploaded again from the first
            // file's local path, so they need a non-empty file list. Other types are sent again
            // with IMActivity's result handler as the callback. The refresh runs even when the
            // context is not an IMActivity.
            if (holder.loadFailIcon != null) {
                holder.loadFailIcon.setOnClickListener(v -> {
                    // 修改状态为发送中
                    message.setSendStatus(Message.MessageSendStatus.SENDING);
                    if (mContext instanceof IMActivity) {
                        IMActivity im = (IMActivity) mContext;
                        if (message.getContentType() == Message.MessageContentType.PIC
                                || message.getContentType() == Message.MessageContentType.VIDEO) {
                            String localUrl = message.getMessageContent().getFiles().get(0).getLocalUrl();
                            im.uploadFile(localUrl, message);
                        } else {
                            im.sendMessage(message, im::handleMessageSendResult);
                        }

                    }
                    notifyDataSetChanged();
                });
            }
        }

        return itemView;
    }

    /**
     * 处理消息中的html元素链接
     */
    private void handleUrl(Activity context, String url, String messageId, boolean formCommitted) {
        // The keyboard is hidden before any new screen opens, using the IMActivity's message list
        // view.
        if (mContext instanceof IMActivity) {
            Utils.hideKeyboard(mContext, ((IMActivity) mContext).messageRecyclerView);
        }

        // Only the host and path are compared, by prefix, but the full URL with its query is
        // passed on to the next screen. FAQ detail, FAQ list and form links open screens inside
        // the app; anything else opens in the browser.
        String link = UrlParseUtil.getUrlHostAndPath(url);
        if (link.startsWith("aics://detail")) {
            Intent intent = new Intent(context, FAQDetailActivity.class);
            intent.putExtra("url", url);
            context.startActivityForResult(intent, IM_REQUEST_CODE);
        } else if (link.startsWith("aics://list")) {
            Intent intent = new Intent(context, FAQListActivity.class);
            intent.putExtra("url", url);
            context.startActivityForResult(intent, IM_REQUEST_CODE);
        } else if (link.startsWith("aics://form")) {
            Intent intent = new Intent(context, FormCreateActivity.class);
            intent.putExtra("url", url);
            // The message id is only added when it is non-empty. The committed flag and the
            // from-IM flag tell the form screen which state and caller it was opened from.
            if (!TextUtils.isEmpty(messageId)) {
                intent.putExtra("message_id_with_form", messageId);
            }
            intent.putExtra("form_is_committed", formCommitted);
            intent.putExtra("is_from_im_activity", true);
            context.startActivityForResult(intent, IM_REQUEST_CODE);
        } else {
            Utils.openBrowser(context, url);
        }
    }

    /**
     * Shows the container with only the spinner; used for SENDING.
     */
    private void showSendingStatus(ViewHolder holder) {
        holder.sendStatusLayout.setVisibility(View.VISIBLE);
        holder.sendProgressBar.setVisibility(View.VISIBLE);
        holder.loadFailIcon.setVisibility(View.GONE);
    }

    /**
     * Shows the container with only the retry icon; used for FAILED.
     */
    private void showSendFailStatus(ViewHolder holder) {
        holder.sendStatusLayout.setVisibility(View.VISIBLE);
        holder.sendProgressBar.setVisibility(View.GONE);
        holder.loadFailIcon.setVisibility(View.VISIBLE);
    }

    /**
     * A null list keeps the current data, but the list is still refreshed.
     */
    public void setData(List<Message> data) {
        if (data != null) {
            this.messages = data;
        }

        notifyDataSetChanged();
    }

    /**
     * Goes through the batch from its last item to its first and inserts each at index 0, so the
     * batch stays in order ahead of the old rows. For example, with the old list [C] and the batch
     * [A, B]: B goes in first, giving [B, C], then A, giving [A, B, C].
     */
    public void addHistoryData(List<Message> messages) {
        for (int i = 0; i < messages.size(); i++) {
            this.messages.add(0, messages.get(messages.size() - i - 1));
        }
        notifyDataSetChanged();
        IMActivity activity = (IMActivity) mContext;
    }

    /**
     * One holder per inflated row. Views that the row's layout lacks stay null, which is why
     * getView checks each field for null before using it.
     */
    private static class ViewHolder {

        public ImageView avatar;
        public TextView messageTime;
        /**
         * Text view that renders HTML, with the image getter and link click listener set in
         * getView.
         */
        public HtmlTextView content;
        /**
         * Image view whose corner radii are set in getView for picture messages.
         */
        public RoundedImageView img;
        public ProgressBar uploadProgressBar;
        public LinearLayout videoLayout;
        public TextView videoName;
        public TextView videoSize;
        public ImageView loadFailIcon;
        public TextView txtSystemMessage;
        public FrameLayout sendStatusLayout;
        public ProgressBar sendProgressBar;
    }
}
