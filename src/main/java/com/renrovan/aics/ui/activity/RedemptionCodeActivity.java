/*
 * Lets a player enter a redemption code and submit it. Startup makes sure the server address is
 * known, then fetches the page configuration for the config_id extra. The title, input,
 * instructions and button are styled from that configuration once their Glide image loads finish.
 * Submitting sends the code with the server_id, player_id and config_id extras, reports the result
 * by toast, and closes the page on success.
 */
package com.renrovan.aics.ui.activity;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.renrovan.aics.bean.BaseDataBean;
import com.renrovan.aics.bean.RedemptionCodePageBean;
import com.renrovan.aics.http.HttpApi;
import com.renrovan.aics.listener.IHttpRspDataListener;
import com.renrovan.aics.ui.dialog.LoadingDialog;
import com.renrovan.aics.utils.CommonUtil;
import com.renrovan.aics.utils.ConstantUtil;
import com.renrovan.aics.utils.ResourceUtil;
import com.renrovan.aics.utils.Utils;

/**
 * Description: 兑换码兑换页面
 */
public class RedemptionCodeActivity extends BaseActivity {

    /**
     * Root view of the form, made visible once the page configuration request returns, even
     * without data.
     */
    private View viewContainer;
    // 背景资源
    private ImageView titleBgImgView;
    private ImageView contentBgImgView;
    private ImageView exchangeBgImgView;

    // 文本控件
    private TextView titleView;
    private TextView redemptionCodeLabel;
    private TextView instructionsView;
    private TextView exchangeBtn;

    // 输入框
    private EditText redemptionCodeInput;
    private ImageView closeBtn;

    @Override
    protected String getViewName() {
        return "tgs_aics_activity_redemption_code";
    }

    @Override
    protected void initView() {
        viewContainer = findViewById("redemptionCodeContainer");

        titleBgImgView = (ImageView) findViewById("titleBgImgView");
        contentBgImgView = (ImageView) findViewById("contentBgImgView");
        exchangeBgImgView = (ImageView) findViewById("exchangeBgImgView");

        titleView = (TextView) findViewById("titleView");
        closeBtn = (ImageView) findViewById("closeBtn");
        redemptionCodeLabel = (TextView) findViewById("redemptionCodeLabel");
        redemptionCodeInput = (EditText) findViewById("redemptionCodeInput");
        instructionsView = (TextView) findViewById("redemptionCodeTip");
        exchangeBtn = (TextView) findViewById("exchangeBtn");

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Empty input shows the placeholder text as a toast and sends nothing; the code is sent as
        // typed, without trimming.
        exchangeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String redemptionCode = redemptionCodeInput.getText().toString();
                if (TextUtils.isEmpty(redemptionCode)) {
                    Utils.showToast(v.getContext(), getString("tgs_aics_redemption_placeholder"));
                } else {
                    doExchange(redemptionCode);
                }
            }
        });
        initData();
    }

    /**
     * When no server address is stored yet, it is fetched first. The page request then runs on the
     * UI thread once that call returns, whatever its result.
     */
    private void initData() {
        if (TextUtils.isEmpty(ConstantUtil.InitParams.aicsUrl)) {
            CommonUtil.getAicsServerAddress(responseDataBean -> runOnUiThread(this::requestPageData));
        } else {
            requestPageData();
        }
    }

    /**
     * The result may be null; refreshUI handles that case.
     */
    private void requestPageData() {
        String configId = getIntent().getStringExtra("config_id");
        HttpApi.getInstance().getRedemptionCodePageData(this, configId, new IHttpRspDataListener<RedemptionCodePageBean>() {
            @Override
            public void onResult(final RedemptionCodePageBean data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshUI(data);
                    }
                });
            }
        });
    }

    private void refreshUI(RedemptionCodePageBean pageBean) {
        // Skips UI work when the reply arrives after the page is closing or already gone.
        if (isDestroyed() || isFinishing()) {
            return;
        }
        hideLoading();
        // The container is shown before the null check, so a failed request leaves the layout's
        // default look.
        viewContainer.setVisibility(View.VISIBLE);
        if (pageBean != null) {
            refreshTitleView(pageBean.titleConfig);
            refreshContentView(pageBean.contentConfig);
        }
    }

    /**
     * Expects a non-null title config. Title text styling is applied only inside onResourceReady,
     * so if the background URL is empty or the image fails to load, the title keeps its layout
     * text and style.
     */
    private void refreshTitleView(RedemptionCodePageBean.TitleConfig titleBean) {
        String titleBgUrl = titleBean.backgroundImg;
        if (!TextUtils.isEmpty(titleBgUrl)) {
            // The placeholder drawable is looked up by name at runtime and shown until the remote
            // image loads.
            int resourceId = ResourceUtil.getResourceId(this,"tgs_aics_redemption_code_bg", "drawable");
            RequestBuilder<Drawable> requestBuilder = Glide.with(titleBgImgView).load(titleBgUrl).placeholder(resourceId);
            requestBuilder.addListener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    // Returning false from both callbacks lets Glide go on to set the image or
                    // error state on the target itself.
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    refreshTextView(titleView, titleBean);
                    return false;
                }
            }).into(titleBgImgView);
        }
        // The close icon is replaced only when a URL is given.
        String closeImgUrl = titleBean.cancelImg;
        if (!TextUtils.isEmpty(closeImgUrl)) {
            Glide.with(closeBtn).load(closeImgUrl).into(closeBtn);
        }
        String cancelPosition = titleBean.cancelPosition;
        // 关闭按钮在左侧
        if ("left".equals(cancelPosition)) {
           FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) closeBtn.getLayoutParams();
           lp.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
           closeBtn.setLayoutParams(lp);
        }
    }

    /**
     * As with the title, the label, input and instructions are styled only after the content
     * background loads. The redeem button is handled separately, and only when its config and
     * background URL are both present.
     */
    private void refreshContentView(RedemptionCodePageBean.ContentConfig contentBean) {
        String contentBgUrl = contentBean.backgroundImg;
        if (!TextUtils.isEmpty(contentBgUrl)) {
            int resourceId = ResourceUtil.getResourceId(this,"tgs_aics_redemption_code_bg", "drawable");
            RequestBuilder<Drawable> requestBuilder = Glide.with(contentBgImgView).load(contentBgUrl).placeholder(resourceId);
            requestBuilder.addListener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    refreshTextView(redemptionCodeLabel, contentBean.contentTitle);

                    RedemptionCodePageBean.InputBean inputBean = contentBean.inputBean;
                    refreshTextView(redemptionCodeInput, inputBean);
                    if (inputBean != null) {
                        // An empty placeholder keeps the layout's hint, while hint color and input
                        // background are applied whenever an input config exists.
                        if (!TextUtils.isEmpty(inputBean.placeHolderText)) {
                            redemptionCodeInput.setHint(inputBean.placeHolderText);
                        }
                        redemptionCodeInput.setHintTextColor(inputBean.convertPhTextColor());
                        redemptionCodeInput.setBackground(inputBean.convertInputBackground());
                    }
                    refreshTextView(instructionsView, contentBean.instructions);
                    return false;
                }
            }).into(contentBgImgView);
        }
        RedemptionCodePageBean.RedeemButtonBean redeemBtnBean = contentBean.redeemButton;
        if (redeemBtnBean != null) {
            String btnBgUrl = redeemBtnBean.backgroundImg;
            if (!TextUtils.isEmpty(btnBgUrl)) {
                int resourceId = ResourceUtil.getResourceId(this,"tgs_aics_form_btn_submit_style", "drawable");
                RequestBuilder<Drawable> requestBuilder = Glide.with(exchangeBgImgView).load(btnBgUrl).placeholder(resourceId);
                requestBuilder.addListener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        refreshTextView(exchangeBtn, redeemBtnBean);
                        return false;
                    }
                }).into(exchangeBgImgView);
            }
        }
    }

    /**
     * Shared by all the text views, including the EditText, and a null config leaves the view
     * untouched. A font size of 0 or less keeps the layout size; otherwise setTextSize uses scaled
     * pixels. Color, typeface and text are always set.
     */
    private void refreshTextView(TextView view, RedemptionCodePageBean.TextConfigBean textBean) {
        if (textBean != null) {
            float fontSize = textBean.convertFontSize();
            if (fontSize > 0)
                view.setTextSize(fontSize);
            view.setTextColor(textBean.convertTextColor());
            view.setTypeface(textBean.convertTypeface());
            view.setText(textBean.text);
        }
    }

    /**
     * Shows a loading dialog while the code is submitted together with the ids taken from the
     * intent extras.
     */
    private void doExchange(String redemptionCode) {
        LoadingDialog dialog = new LoadingDialog(this);
        dialog.show();
        String serverId = getIntent().getStringExtra("server_id");
        String playerId = getIntent().getStringExtra("player_id");
        String configId = getIntent().getStringExtra("config_id");
        HttpApi.getInstance().commitRedemptionCode(this, redemptionCode, serverId, playerId, configId, new IHttpRspDataListener<BaseDataBean>() {
            @Override
            public void onResult(final BaseDataBean data) {
                runOnUiThread(() -> {
                    if (isDestroyed() || isFinishing()) {
                        return;
                    }
                    dialog.dismiss();
                    // A null reply is reported as a network error. A failed reply shows
                    // data.message, or data.errorMsg when message is empty; for example, an empty
                    // message with errorMsg "Expired" shows "Expired".
                    if (data == null) {
                        Utils.showToast(RedemptionCodeActivity.this, getString("tgs_aics_network_error_retry_later"));
                    } else {
                        if (data.isSuccess()) {
                            Utils.showToast(RedemptionCodeActivity.this, getString("tgs_aics_redemption_succeed"));
                            // Success closes the page after the toast.
                            finish();
                        } else {
                            Utils.showToast(RedemptionCodeActivity.this, TextUtils.isEmpty(data.message) ? data.errorMsg : data.message);
                        }
                    }
                });
            }
        });
    }

}
