package com.renrovan.aics.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.renrovan.aics.bean.MediaInfo;
import com.renrovan.aics.bean.Message;
import com.renrovan.aics.bean.RechargeRecordBean;
import com.renrovan.aics.selecttext.SelectTextHelper;
import com.renrovan.aics.thirdtool.htmlspanner.ViewUtil;
import com.renrovan.aics.thirdtool.htmltextview.HtmlTextView;
import com.renrovan.aics.ui.activity.FAQDetailActivity;
import com.renrovan.aics.ui.activity.FAQListActivity;
import com.renrovan.aics.ui.activity.FormCreateActivity;
import com.renrovan.aics.ui.activity.IMActivity;
import com.renrovan.aics.ui.activity.ImageAndVideoPreviewActivity;
import com.renrovan.aics.utils.ConstantUtil;
import com.renrovan.aics.utils.ResourceUtil;
import com.renrovan.aics.utils.RoundedImageView;
import com.renrovan.aics.utils.UrlParseUtil;
import com.renrovan.aics.utils.Utils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class MessageRecyclerAdapter extends RecyclerView.Adapter<MessageRecyclerAdapter.MessageRecyclerAdapterViewHolder> {

    /**
     * These values are both view types and the viewType argument passed to the holder.
     */
    private static final int MESSAGE_RECEIVER = 0;
    private static final int MESSAGE_SENDER = 1;
    private static final int MESSAGE_MIDDLE = 2;

    /**
     * Used to inflate rows, read resources, drive Glide and start activities, and cast to
     * IMActivity for the comment, log-upload, resend and keyboard callbacks; most of those
     * callbacks are skipped when it is not an IMActivity.
     */
    private final Context mContext;
    /**
     * Passed to startActivityForResult for the FAQ and form screens so the hosting activity can
     * match their results.
     */
    private final int IM_REQUEST_CODE;
    /**
     * Holds the caller's list itself, not a copy. setData replaces it and addHistoryData inserts
     * at index 0, so a list passed in must allow insertion at its front.
     */
    private List<Message> messages;

    /**
     * The adapter stores the list by reference; any change the caller makes to it shows only after
     * a notify call.
     */
    public MessageRecyclerAdapter(Context context, List<Message> messageList, int requestCode) {
        this.mContext = context;
        this.messages = messageList;
        this.IM_REQUEST_CODE = requestCode;
    }

    /**
     * Returns the live list that selectText adds to. One helper is appended every time a row with
     * a text view is bound, so the list holds helpers for rows that have since been recycled as
     * well.
     */
    public ArrayList<SelectTextHelper> getSelectableTextHelperList() {
        return selectTextHelperArrayList;
    }

    @Override
    public int getItemViewType(int position) {
        // A null source matches neither comparison and falls to the incoming layout.
        if (messages.get(position).getMessageSource() == Message.MessageSource.EXTRA) {
            return MESSAGE_MIDDLE;

        } else if (messages.get(position).getMessageSource() == Message.MessageSource.PLAYER) {
            return MESSAGE_SENDER;

        } else {
            return MESSAGE_RECEIVER;
        }
    }

    @Override
    public MessageRecyclerAdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View messageItem;
        // Any other value falls through to the incoming layout.
        if (viewType == MESSAGE_SENDER) {
            messageItem = View.inflate(mContext, ResourceUtil.getLayout(mContext, "tgs_aics_item_outcoming_message"), null);
        } else if (viewType == MESSAGE_MIDDLE) {
            messageItem = View.inflate(mContext, ResourceUtil.getLayout(mContext, "tgs_aics_item_system_message"), null);
        } else {
            messageItem = View.inflate(mContext, ResourceUtil.getLayout(mContext, "tgs_aics_item_incoming_message"), null);
        }

        // Inflating with a null parent leaves the root without layout params, so they are set here
        // to make each row span the list's width and wrap its content height.
        messageItem.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                , ViewGroup.LayoutParams.WRAP_CONTENT));

        // The view type tells the holder which set of view ids to look up, since each layout uses
        // different ids.
        return new MessageRecyclerAdapterViewHolder(messageItem, viewType, mContext);
    }

    @Override
    public void onBindViewHolder(MessageRecyclerAdapterViewHolder holder, int position) {
        // The type is recomputed from the message rather than read from the holder, so it always
        // matches the message at this position.
        int viewType = getItemViewType(position);
        Message message = messages.get(position);

        // System rows show a fixed localized line per content type plus the optional timestamp;
        // they have no avatar, content, media or status views.
        if (viewType == MESSAGE_MIDDLE) {
            Message.MessageContentType messageContentType = message.getContentType();
            if (messageContentType == Message.MessageContentType.FORM) {
                // A timestamp is shown for the first row, for a row more than 300,000 ms (5
                // minutes) after the previous one, or when the message is already flagged. Because
                // && binds tighter than ||, position > 0 guards the lookup of position - 1.
                // Example: previous 10:00:00, this 10:04:59 gives 299,000 ms, so it stays hidden
                // unless flagged. Once the flag is true it stays true on later binds.
                if (position == 0 || position > 0 && message.getTimestamp() - messages.get(position - 1).getTimestamp() > 5 * 60 * 1000 || message.isTimestampShown()) {
                    if (holder.messageTime != null) {
                        // The flag is stored on the message only when the row has a time view, so
                        // it depends on the layout as well as on the timing.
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
                // A submitted form appears in the system row as a success notice rather than as a
                // bubble.
                if (holder.txtSystemMessage != null) {
                    holder.txtSystemMessage.setVisibility(View.VISIBLE);
                    holder.txtSystemMessage.setText(ResourceUtil.getString(mContext, "tgs_aics_submit_success"));
                }
            } else if (messageContentType == Message.MessageContentType.RATING_SCORE) {
                if (position == 0 || position > 0 && message.getTimestamp() - messages.get(position - 1).getTimestamp() > 5 * 60 * 1000 || message.isTimestampShown()) {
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
            } else if (messageContentType == Message.MessageContentType.CLIENT_TYPE_LOG_FILE_UPLOAD) {
                if (position == 0 || position > 0 && message.getTimestamp() - messages.get(position - 1).getTimestamp() > 5 * 60 * 1000 || message.isTimestampShown()) {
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
                // Any other content type on a system row hides the notice text; the timestamp is
                // not touched in this branch.
                if (holder.txtSystemMessage != null) {
                    holder.txtSystemMessage.setVisibility(View.GONE);
                }
            }

        } else {
            // Only incoming rows load an avatar: the configured customer service URL if one is
            // set, otherwise ConstantUtil.gameCSAvatar, cropped to a circle. Outgoing rows keep
            // whatever their layout shows.
            if (ConstantUtil.customDefineParams != null && !TextUtils.isEmpty(ConstantUtil.customDefineParams.getCustomerServiceAvatarUrl())) {
                if (viewType == MESSAGE_RECEIVER) {
                    Glide.with(mContext).load(ConstantUtil.customDefineParams.getCustomerServiceAvatarUrl()).transform(new CircleCrop()).into(holder.avatar);
                }
            } else {
                if (viewType == MESSAGE_RECEIVER) {
                    Glide.with(mContext).load(ConstantUtil.gameCSAvatar).transform(new CircleCrop()).into(holder.avatar);
                }
            }

            String fileUrl = "";
            String fileName = "";
            // Assumes getMessageContent() is non-null for incoming and outgoing rows; for text
            // types the content string is the text itself.
            String caption = message.getMessageContent().getContent();
            List<Message.OriginalMessageContent.Files> files = message.getMessageContent().getFiles();
            // fileName is always the localized video label, and fileUrl becomes the caption
            // whenever files are attached. The PIC branch may later replace fileUrl with a remote
            // URL, and the VIDEO branch shows fileUrl in its size field.
            fileName = ResourceUtil.getString(mContext, "tgs_aics_video_file");
            if (files != null && files.size() > 0) {
                fileUrl = caption;
            }

            // Same five-minute timestamp rule as for system rows, applied to incoming and outgoing
            // bubbles.
            if (position == 0 || position > 0 && message.getTimestamp() - messages.get(position - 1).getTimestamp() > 5 * 60 * 1000 || message.isTimestampShown()) {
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

            Message.MessageContentType messageContentType = message.getContentType();
            // These six content types all render as an HTML text bubble; media and recharge
            // records take the branches below.
            if (messageContentType == Message.MessageContentType.CHAT_MESSAGE ||
                    messageContentType == Message.MessageContentType.RATING_REQUEST ||
                    messageContentType == Message.MessageContentType.FORM ||
                    messageContentType == Message.MessageContentType.FORM_REQUEST ||
                    messageContentType == Message.MessageContentType.CLIENT_APP_LOG_REQUEST ||
                    messageContentType == Message.MessageContentType.PLAYER_ISSUE) {

                if (holder.content != null) {
                    holder.content.setVisibility(View.VISIBLE);
                    String text = caption.replace("\n", "<br/>");
                    if (text.equals("go_to_evaluate")) {
                        text = "<p>" + ResourceUtil.getString(mContext, "tgs_aics_evaluate_dialog_title") + "</p>\n" +
                                "<a href=\"aics://comment\">" + ResourceUtil.getString(mContext, "tgs_aics_go_to_evaluate") + "</a>";

                    } else if (text.equals("go_to_upload_client_log")) {
                        // After the form is committed, the upload link is replaced by a plain
                        // "sent" paragraph, so the bubble no longer offers the action.
                        if (message.isFormCommitted()) {
                            text = "<p>" + ResourceUtil.getString(mContext, "tgs_aics_upload_log_and_help_us_optimize") + "</p>\n" +
                                    "<p>" + ResourceUtil.getString(mContext, "tgs_aics_sent") + "</p>";
                        } else {
                            text = "<p>" + ResourceUtil.getString(mContext, "tgs_aics_upload_log_and_help_us_optimize") + "</p>\n" +
                                    "<a href=\"aics://log_upload\">" + ResourceUtil.getString(mContext, "tgs_aics_click_to_send") + "</a>";
                        }
                    }
                    // Paragraph tags are flattened: "<p>A</p><p>B</p>" becomes "A<br/>B<br/>". The
                    // image getter reads each img source as a path in the app's assets and sizes
                    // it to 22 dp square. Any exception is printed and the getter returns the
                    // drawable as it stands, which is null if opening or decoding failed.
                    holder.content.setHtml(text.replaceAll("<p>", "").replaceAll("</p>", "<br/>"), source -> {
                        AssetManager manager = mContext.getAssets();
                        InputStream is = null;
                        Drawable drawable = null;
                        try {
                            is = manager.open(source);
                            drawable = Drawable.createFromStream(is, null);
                            int width = ViewUtil.dpToPixel(22);
                            int height = ViewUtil.dpToPixel(22);
                            drawable.setBounds(0, 0, width, height);
                            is.close();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return drawable;
                    });
                    holder.content.setOnClickATagListener((widget, spannedText, href) -> {
                        if (href != null && href.contains("aics://comment")) {
                            if (mContext instanceof IMActivity) {
                                ((IMActivity) mContext).showBottomDialog(message);
                            }
                        } else if (href != null && href.contains("aics://log_upload")) {
                            if (mContext instanceof IMActivity) {
                                ((IMActivity) mContext).uploadClientLogFile(message);
                            }
                        } else {
                            if (mContext instanceof IMActivity) {
                                handleUrl(((IMActivity) mContext), href, message.getMessageId(), message.isFormCommitted(), !Utils.isTheSameWorkOrderIdentity(message));
                            }
                        }
                        return true;
                    });
                }
                if (holder.img != null) {
                    holder.img.setVisibility(View.GONE);
                }
                if (holder.videoLayout != null) {
                    holder.videoLayout.setVisibility(View.GONE);
                }
                if (holder.sendStatusLayout != null) {
                    // Only outgoing rows have this container. Its params are cast to
                    // RelativeLayout's, so the container must sit in a RelativeLayout, and it is
                    // anchored to the left of the text bubble.
                    RelativeLayout.LayoutParams sendStatusLayoutParams = (RelativeLayout.LayoutParams) holder.sendStatusLayout.getLayoutParams();
                    sendStatusLayoutParams.addRule(RelativeLayout.LEFT_OF, ResourceUtil.getId(mContext, "tgs_aics_outcoming_message_content"));
                    holder.sendStatusLayout.setLayoutParams(sendStatusLayoutParams);
                }
            } else if (messageContentType == Message.MessageContentType.PIC) {
                if (holder.content != null) {
                    holder.content.setVisibility(View.GONE);
                }
                if (holder.img != null) {
                    holder.img.setVisibility(View.VISIBLE);
                    if (files != null && files.size() > 0) {
                        String imageUrl;
                        // A non-empty local path is used first. Otherwise the thumbnail comes from
                        // the domestic or the default URL set, chosen by ConstantUtil.isDomestic,
                        // while fileUrl takes the full-size URL from the same set.
                        if (!TextUtils.isEmpty(files.get(0).getLocalUrl())) {
                            imageUrl = files.get(0).getLocalUrl();
                        } else {
                            imageUrl = (ConstantUtil.isDomestic ? files.get(0).getThumbnailUrlCn() : files.get(0).getThumbnailUrl());
                            fileUrl = ConstantUtil.isDomestic ? files.get(0).getUrlCn() : files.get(0).getUrl();
                        }
                        Glide.with(mContext).load(imageUrl).into(holder.img);
                    }
                    // Tapping sends the preview screen every image and video in the conversation
                    // plus this message's id, so the preview can open at this item.
                    holder.img.setOnClickListener(v -> mContext.startActivity(new Intent(mContext, ImageAndVideoPreviewActivity.class)
                            .putParcelableArrayListExtra("aics_media_info_list", buildMediaInfo())
                            .putExtra("aics_current_media_unique_id", message.getMessageId())));
                    // Rounds all four corners of the image by the same radius, 20.
                    holder.img.setCorners(20, 20, 20, 20);
                }
                if (holder.videoLayout != null) {
                    holder.videoLayout.setVisibility(View.GONE);
                }
                if (holder.sendStatusLayout != null) {
                    RelativeLayout.LayoutParams sendStatusLayoutParams = (RelativeLayout.LayoutParams) holder.sendStatusLayout.getLayoutParams();
                    sendStatusLayoutParams.addRule(RelativeLayout.LEFT_OF, ResourceUtil.getId(mContext, "tgs_aics_outcoming_message_img"));
                    holder.sendStatusLayout.setLayoutParams(sendStatusLayoutParams);
                }

            } else if (messageContentType == Message.MessageContentType.VIDEO) {
                if (holder.content != null) {
                    holder.content.setVisibility(View.GONE);
                }
                if (holder.img != null) {
                    holder.img.setVisibility(View.GONE);
                }
                if (holder.videoLayout != null) {
                    if (files != null && files.size() > 0) {
                        String videoUrl;
                        if (!TextUtils.isEmpty(files.get(0).getLocalUrl())) {
                            videoUrl = files.get(0).getLocalUrl();
                        } else {
                            videoUrl = ConstantUtil.isDomestic ? files.get(0).getUrlCn() : files.get(0).getUrl();
                        }
                    }
                    // The video card is shown even when no files are attached; tapping it opens
                    // the same preview as images.
                    holder.videoLayout.setVisibility(View.VISIBLE);
                    holder.videoLayout.setOnClickListener(v -> mContext.startActivity(new Intent(mContext, ImageAndVideoPreviewActivity.class)
                            .putParcelableArrayListExtra("aics_media_info_list", buildMediaInfo())
                            .putExtra("aics_current_media_unique_id", message.getMessageId())));
                }
                // The name field always shows the localized video label. The size field shows
                // fileUrl, which is empty when no files are attached.
                if (holder.videoName != null) {
                    holder.videoName.setText(fileName);
                }
                if (holder.videoSize != null) {
                    holder.videoSize.setText(fileUrl);
                }
                if (holder.sendStatusLayout != null) {
                    RelativeLayout.LayoutParams sendStatusLayoutParams = (RelativeLayout.LayoutParams) holder.sendStatusLayout.getLayoutParams();
                    sendStatusLayoutParams.addRule(RelativeLayout.LEFT_OF, ResourceUtil.getId(mContext, "tgs_aics_outcoming_message_video_layout"));
                    holder.sendStatusLayout.setLayoutParams(sendStatusLayoutParams);
                }
            } else if (messageContentType == Message.MessageContentType.PLAYER_RECHARGE_RECORD_FEEDBACK) {
                if (holder.content != null) {
                    holder.content.setVisibility(View.VISIBLE);
                    // Recharge feedback is rendered only when a feedback record exists; otherwise
                    // the bubble is shown and keeps its earlier text.
                    if (message.getMessageContent() != null && message.getMessageContent().getFeedRechargeRecord() != null) {
                        RechargeRecordBean.RecordsList feedRechargeRecord = message.getMessageContent().getFeedRechargeRecord();
                        // Lines in order: a ">>>" bold header, the formatted pay time, the order
                        // id, "gift - currency+price" and the ship status. Example: gift "Gems",
                        // currency "USD", price "4.99" gives "Gems - USD4.99".
                        String text = String.format("<p><strong>>>> %s</strong></p>" +
                                        "<p></p>" +
                                        "<p>%s</p>" +
                                        "<p>%s</p>" +
                                        "<p>%s - %s%s</p>" +
                                        "<p><span>%s</span></p>",
                                ResourceUtil.getString(mContext, "tgs_aics_recharge_query_purchase_feedback"),
                                String.format(ResourceUtil.getString(mContext, "tgs_aics_recharge_query_pay_time"), feedRechargeRecord.getRechargeTime()),
                                feedRechargeRecord.getOrderId(),
                                feedRechargeRecord.getGiftName(),
                                feedRechargeRecord.getCurrency(),
                                feedRechargeRecord.getPayPrice(),
                                feedRechargeRecord.getShipStatus());
                        // With an empty order id the text is rebuilt without the order-id line, so
                        // no blank paragraph is left in its place.
                        if (TextUtils.isEmpty(feedRechargeRecord.getOrderId())) {
                            text = String.format("<p><strong>>>> %s</strong></p>" +
                                            "<p></p>" +
                                            "<p>%s</p>" +
                                            "<p>%s - %s%s</p>" +
                                            "<p><span>%s</span></p>",
                                    ResourceUtil.getString(mContext, "tgs_aics_recharge_query_purchase_feedback"),
                                    String.format(ResourceUtil.getString(mContext, "tgs_aics_recharge_query_pay_time"), feedRechargeRecord.getRechargeTime()),
                                    feedRechargeRecord.getGiftName(),
                                    feedRechargeRecord.getCurrency(),
                                    feedRechargeRecord.getPayPrice(),
                                    feedRechargeRecord.getShipStatus());
                        }
                        // Same paragraph flattening as for chat text; no image getter is passed
                        // because this HTML has no images.
                        holder.content.setHtml(text.replaceAll("<p>", "").replaceAll("</p>", "<br/>"));
                    }
                }
                if (holder.img != null) {
                    holder.img.setVisibility(View.GONE);
                }
                if (holder.videoLayout != null) {
                    holder.videoLayout.setVisibility(View.GONE);
                }
                if (holder.sendStatusLayout != null) {
                    RelativeLayout.LayoutParams sendStatusLayoutParams = (RelativeLayout.LayoutParams) holder.sendStatusLayout.getLayoutParams();
                    sendStatusLayoutParams.addRule(RelativeLayout.LEFT_OF, ResourceUtil.getId(mContext, "tgs_aics_outcoming_message_content"));
                    holder.sendStatusLayout.setLayoutParams(sendStatusLayoutParams);
                }
            }

            // All three status views exist only in the outgoing layout, so incoming rows skip this
            // block. A null status hides the container, SENT hides it, FAILED shows the retry icon
            // and SENDING shows the spinner.
            if (holder.sendStatusLayout != null && holder.sendProgressBar != null && holder.loadFailIcon != null) {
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

            if (holder.loadFailIcon != null) {
                // On retry, the status is set to SENDING before resending, so the refresh at the
                // end redraws the row with a spinner. Images and videos are uploaded again from
                // the first file's local path, which assumes at least one file; every other type
                // is resent with handleMessageSendResult as the callback.
                holder.loadFailIcon.setOnClickListener(view -> {
                    message.setSendStatus(Message.MessageSendStatus.SENDING);
                    if (mContext instanceof IMActivity) {
                        IMActivity imActivity = (IMActivity) mContext;
                        Message.MessageContentType messageType = message.getContentType();
                        if (messageType == Message.MessageContentType.PIC || messageType == Message.MessageContentType.VIDEO) {
                            imActivity.uploadFile(message.getMessageContent().getFiles().get(0).getLocalUrl(), message);
                        } else {
                            imActivity.sendMessage(message, imActivity::handleMessageSendResult);
                        }
                    }
                    // Refreshes every row, not just this one, so the new status is drawn whatever
                    // the row's current position.
                    notifyDataSetChanged();
                });
            }
        }

        // Runs for every row that has a text view, including image and video rows whose text view
        // is hidden, and adds a new helper on each bind.
        if (holder.content != null) {
            holder.selectText(message);
        }
    }

    /**
     * Walks the whole list in order and adds one entry per PIC or VIDEO message, even when that
     * message has no files, in which case the URL is empty. Example: [text, image A, video B]
     * gives two entries, A with video false and B with video true. The list is rebuilt on every
     * tap, so it reflects the messages at that moment.
     */
    private ArrayList<MediaInfo> buildMediaInfo() {
        ArrayList<MediaInfo> mediaInfoList = new ArrayList<>();

        for (Message message : messages) {
            if (message.getContentType() == Message.MessageContentType.VIDEO || message.getContentType() == Message.MessageContentType.PIC) {
                String url = "";
                List<Message.OriginalMessageContent.Files> files = message.getMessageContent().getFiles();
                if (files != null && files.size() > 0) {
                    if (!TextUtils.isEmpty(files.get(0).getLocalUrl())) {
                        url = files.get(0).getLocalUrl();
                    } else {
                        url = ConstantUtil.isDomestic ? files.get(0).getUrlCn() : files.get(0).getUrl();
                    }
                }

                MediaInfo mediaInfo = new MediaInfo();
                mediaInfo.setUniqueId(message.getMessageId());
                mediaInfo.setUrl(url);
                mediaInfo.setVideo(message.getContentType() == Message.MessageContentType.VIDEO);
                mediaInfoList.add(mediaInfo);
            }
        }
        return mediaInfoList;
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    private void handleUrl(Activity context, String url, String messageId, boolean isFormCommitted, boolean isHistory) {
        if (mContext instanceof IMActivity) {
            Utils.hideKeyboard(mContext, ((IMActivity) mContext).messageRecyclerView);
        }

        String hrefHostAndPath = UrlParseUtil.getUrlHostAndPath(url);
        if (hrefHostAndPath.startsWith("aics://detail")) {
            Intent intent = new Intent(context, FAQDetailActivity.class);
            intent.putExtra("url", url);
            context.startActivityForResult(intent, IM_REQUEST_CODE);

        } else if (hrefHostAndPath.startsWith("aics://list")) {
            Intent intent = new Intent(context, FAQListActivity.class);
            intent.putExtra("url", url);
            context.startActivityForResult(intent, IM_REQUEST_CODE);

        } else if (hrefHostAndPath.startsWith("aics://form")) {
            // A form from a message outside the current work order only shows a toast and is never
            // opened.
            if (isHistory) {
                Utils.showToast(context, ResourceUtil.getString(context, "tgs_aics_form_can_not_open_and_resend"));
                return;
            }
            Intent intent = new Intent(context, FormCreateActivity.class);
            intent.putExtra("url", url);
            // The message id is added only when non-empty, so the form screen can link the
            // submission back to its message; the committed flag and origin marker are always
            // sent.
            if (!TextUtils.isEmpty(messageId)) {
                intent.putExtra("message_id_with_form", messageId);
            }
            intent.putExtra("form_is_committed", isFormCommitted);
            intent.putExtra("is_from_im_activity", true);
            context.startActivityForResult(intent, IM_REQUEST_CODE);

        } else {
            Utils.openBrowser(context, url);
        }
    }

    /**
     * Shared by every holder. Each bind that reaches selectText appends to it and nothing in this
     * class removes entries.
     */
    private final ArrayList<SelectTextHelper> selectTextHelperArrayList = new ArrayList<>();

    /**
     * An inner, non-static class, so holders can reach the adapter's helper list and handleUrl.
     */
    public class MessageRecyclerAdapterViewHolder extends RecyclerView.ViewHolder {
        public ImageView avatar;
        public TextView messageTime;
        public TextView txtSystemMessage;
        public HtmlTextView content;
        public RoundedImageView img;
        public LinearLayout videoLayout;
        private final Context mContext;
        /**
         * Written by onTextSelected and read by the copy action, so copy puts the most recently
         * selected text on the clipboard.
         */
        private String currentSelectedText;
        private SelectTextHelper mSelectableTextHelper;
        public TextView videoName;
        public TextView videoSize;
        public ImageView loadFailIcon;
        public ProgressBar uploadProgressBar;
        public FrameLayout sendStatusLayout;
        public ProgressBar sendProgressBar;

        /**
         * Each view type looks up its own ids, and anything its layout lacks stays null. System
         * holders get only the text and time views; incoming holders have no send-status, retry or
         * progress views, which is why the bind code checks each view.
         */
        public MessageRecyclerAdapterViewHolder(View itemView, int viewType, Context context) {
            super(itemView);
            this.mContext = context;
            if (viewType == MESSAGE_SENDER) {
                avatar = itemView.findViewById(ResourceUtil.getId(context, "tgs_aics_outcoming_message_avatar"));
                messageTime = itemView.findViewById(ResourceUtil.getId(context, "tgs_aics_outcoming_message_time"));
                content = itemView.findViewById(ResourceUtil.getId(context, "tgs_aics_outcoming_message_content"));
                img = itemView.findViewById(ResourceUtil.getId(context, "tgs_aics_outcoming_message_img"));
                videoLayout = itemView.findViewById(ResourceUtil.getId(context, "tgs_aics_outcoming_message_video_layout"));
                videoName = itemView.findViewById(ResourceUtil.getId(context, "tgs_aics_outcoming_message_video_name"));
                videoSize = itemView.findViewById(ResourceUtil.getId(context, "tgs_aics_outcoming_message_video_size"));
                loadFailIcon = itemView.findViewById(ResourceUtil.getId(context, "tgs_aics_outcoming_message_send_fail"));
                uploadProgressBar = itemView.findViewById(ResourceUtil.getId(context, "tgs_aics_outcoming_message_img_send_progress"));
                sendStatusLayout = itemView.findViewById(ResourceUtil.getId(context, "tgs_aics_outcoming_message_send_status_container"));
                sendProgressBar = itemView.findViewById(ResourceUtil.getId(context, "tgs_aics_outcoming_message_send_progress"));
            } else if (viewType == MESSAGE_MIDDLE) {
                txtSystemMessage = itemView.findViewById(ResourceUtil.getId(context, "tgs_aics_system_message_textview"));
                messageTime = itemView.findViewById(ResourceUtil.getId(context, "tgs_aics_system_message_timestamp"));
            } else {
                avatar = itemView.findViewById(ResourceUtil.getId(context, "tgs_aics_incoming_message_avatar"));
                messageTime = itemView.findViewById(ResourceUtil.getId(context, "tgs_aics_incoming_message_time"));
                content = itemView.findViewById(ResourceUtil.getId(context, "tgs_aics_incoming_message_content"));
                img = itemView.findViewById(ResourceUtil.getId(context, "tgs_aics_incoming_message_img"));
                videoLayout = itemView.findViewById(ResourceUtil.getId(context, "tgs_aics_incoming_message_video_layout"));
                videoName = itemView.findViewById(ResourceUtil.getId(context, "tgs_aics_incoming_message_video_name"));
                videoSize = itemView.findViewById(ResourceUtil.getId(context, "tgs_aics_incoming_message_video_size"));
            }
        }

        /**
         * Builds a new selection helper on every call for the bubble's text view, with blue
         * handles 22 dp wide, a translucent highlight, select-all, magnifier, a 100 ms pop delay
         * and a single copy action.
         */
        public void selectText(Message message) {
            mSelectableTextHelper = new SelectTextHelper.Builder(content)
                    .setCursorHandleColor(Color.parseColor("#39A6FF"))
                    .setCursorHandleSizeInDp(22)
                    .setSelectedColor(Color.parseColor("#4D39A6FF"))
                    .setSelectAll(true)
                    .setScrollShow(true)
                    .setSelectedAllNoPop(false)
                    .setMagnifierShow(true)
                    .setSelectTextLength(2)
                    .setPopDelay(100)
                    .addItem(ResourceUtil.getString(mContext, "tgs_aics_text_selection_option_copy"), () -> {
                        // Copies the stored selection, then resets the helper so the highlight and
                        // pop-up are cleared after copying.
                        Utils.copy2Clipboard(mContext, currentSelectedText);
                        if (mSelectableTextHelper != null) {
                            mSelectableTextHelper.reset();
                        }
                    })
                    .setPopSpanCount(5)
                    .setPopStyle(ResourceUtil.getResourceId(mContext, "tgs_aics_text_select_pop_shape", "drawable"),
                            ResourceUtil.getResourceId(mContext, "tgs_aics_text_select_pop_arrow", "mipmap")).build();

            // The helper is registered with the adapter's list before its listener is set; the
            // listener routes links the same way as the tag listener in onBindViewHolder.
            if (mSelectableTextHelper != null) {
                selectTextHelperArrayList.add(mSelectableTextHelper);
                mSelectableTextHelper.setSelectListener(new SelectTextHelper.OnSelectListenerImpl() {
                    @Override
                    public void onTextSelected(CharSequence content) {
                        currentSelectedText = content.toString();
                    }

                    @Override
                    public void onClickUrl(String url) {
                        if (url != null && url.contains("aics://comment")) {
                            if (mContext instanceof IMActivity) {
                                ((IMActivity) mContext).showBottomDialog(message);
                            }
                        } else if (url != null && url.contains("aics://log_upload")) {
                            if (mContext instanceof IMActivity) {
                                ((IMActivity) mContext).uploadClientLogFile(message);
                            }
                        } else {
                            if (mContext instanceof IMActivity) {
                                handleUrl(((IMActivity) mContext), url, message.getMessageId(), message.isFormCommitted(), !Utils.isTheSameWorkOrderIdentity(message));
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Assumes all three status views are non-null; the only caller checks this first.
     */
    private void showSendingStatus(MessageRecyclerAdapterViewHolder holder) {
        holder.sendStatusLayout.setVisibility(View.VISIBLE);
        holder.sendProgressBar.setVisibility(View.VISIBLE);
        holder.loadFailIcon.setVisibility(View.GONE);
    }

    /**
     * Shows the retry icon in place of the spinner; its click listener is set in onBindViewHolder.
     */
    private void showSendFailStatus(MessageRecyclerAdapterViewHolder holder) {
        holder.sendStatusLayout.setVisibility(View.VISIBLE);
        holder.sendProgressBar.setVisibility(View.GONE);
        holder.loadFailIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Null data keeps the current list but still refreshes every row.
     */
    public void setData(List<Message> data) {
        if (data != null) {
            this.messages = data;
        }
        notifyDataSetChanged();
    }

    //进入 im 界面过后，获取历史消息成功，添加历史数据到adapter，并使列表自动滚动到最开始，即当前消息列表状态
    //historyData: 最新的历史消息数据
    public void addHistoryData(List<Message> historyData, int visibleTopHeadHeight) {
        // Inserts from last to first at index 0, so the history keeps its order. Example: messages
        // [C], history [A, B]: i=0 inserts B giving [B, C]; i=1 inserts A giving [A, B, C].
        for (int i = 0; i < historyData.size(); i++) {
            this.messages.add(0, historyData.get(historyData.size() - i - 1));
        }
        notifyDataSetChanged();
        // Casts the context to IMActivity and the layout manager to LinearLayoutManager without
        // checks. It scrolls to historyData.size() + 1 with offset visibleTopHeadHeight + 28; for
        // 20 history items and a 100-pixel head that is position 21 at offset 128.
        RecyclerView.LayoutManager layoutManager = ((IMActivity) mContext).messageRecyclerView.getLayoutManager();
        if (layoutManager != null) {
            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(historyData.size() + 1, visibleTopHeadHeight + 28);
        }
    }

}
