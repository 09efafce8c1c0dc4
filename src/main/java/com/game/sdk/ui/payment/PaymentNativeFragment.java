/*
 * Opening the view requests the product list, and each product row then starts one of two flows.
 * Google Play goes through PaymentUtil, whose success closes the dialog and forwards the purchase.
 * A card runs two server calls in order, initialPurchase then verifyPurchase, and the second is
 * issued from success when the first answer arrives. success tells the three answers apart by
 * their response type, and any error message is shown in the dialog.
 */
package com.game.sdk.ui.payment;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldaza.R;
import com.game.sdk.comon.object.BaseObj;
import com.game.sdk.comon.object.PaymentItemObj;
import com.game.sdk.comon.object.PurchaseHistoryObj;
import com.game.sdk.comon.object.VerifyPurchaseObj;
import com.game.sdk.comon.object.request.InitalizePuchaseRequestObj;
import com.game.sdk.comon.object.request.VerifyPurchaseRequestObj;
import com.game.sdk.comon.object.response.InitialPurchaseResponseObj;
import com.game.sdk.comon.object.response.PaymentItemsResponseObj;
import com.game.sdk.comon.object.response.VerifyPurchaseResponseObj;
import com.game.sdk.comon.presenter.BaseView;
import com.game.sdk.comon.sharePref.PrefManager;
import com.game.sdk.comon.utils.DeviceUtils;
import com.game.sdk.comon.utils.Utils;

/**
 * The SDK's payment dialog for the player uid: the game server's products, each paid through Google Play
 * (PaymentUtil; the paid purchase goes to onIapPaymentSuccess for the server to verify) or with a prepaid card, which
 * the server checks itself (its verdict goes to onLocalPaymentSuccess).
 */
public class PaymentNativeFragment extends DialogFragment implements BaseView {
    private PaymentSuccess paymentSuccess;
    private EditText card;
    private TextView error;
    private LinearLayout items;
    /**
     * The card code read by payCard is kept until the order answer arrives, so the verify receipt
     * carries the same code even if the field is edited meanwhile.
     */
    private String cardCode;

    public interface PaymentSuccess {
        void onIapPaymentSuccess(PurchaseHistoryObj result);

        void onLocalPaymentSuccess(VerifyPurchaseObj responseObj);
    }

    /**
     * uid goes into the arguments and so survives re-creation, while paymentSuccess is only a
     * field and is null in a re-created dialog.
     */
    public static PaymentNativeFragment newInstance(String uid, PaymentSuccess paymentSuccess) {
        PaymentNativeFragment fragment = new PaymentNativeFragment();
        Bundle args = new Bundle();
        args.putString("uid", uid);
        fragment.setArguments(args);
        fragment.paymentSuccess = paymentSuccess;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_payment_native, container, false);
        card = view.findViewById(R.id.edt_card);
        error = view.findViewById(R.id.txt_error);
        items = view.findViewById(R.id.layout_items);
        view.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // A fresh presenter fetches the products; the rows appear when success gets the
        // PaymentItemsResponseObj.
        new PaymentPresenterImpl(this).getPaymentItems();
        return view;
    }

    /**
     * Rows are appended to the container without clearing it first, one per product, each with a
     * Google Play button and a card button bound to that product.
     */
    private void showItems(Iterable<PaymentItemObj> list) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        for (final PaymentItemObj item : list) {
            View row = inflater.inflate(R.layout.item_payment, items, false);
            ((TextView) row.findViewById(R.id.txt_item_name)).setText(getString(R.string.game_pay_item, item.getName(), item.getPrice()));
            row.findViewById(R.id.btn_pay_google).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    payGooglePlay(item);
                }
            });
            row.findViewById(R.id.btn_pay_card).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    payCard(item);
                }
            });
            items.addView(row);
        }
    }

    private void payGooglePlay(PaymentItemObj item) {
        // The product id, name and player uid go to PaymentUtil; on success the dialog closes
        // before the purchase is handed to onIapPaymentSuccess.
        PaymentUtil.getInstance().initialPayment(getActivity(), item.getProduct_id(), item.getName(),
                getArguments().getString("uid"), new PaymentUtil.PaymentResponse() {
                    @Override
                    public void onPaymentSuccess(String productId, PurchaseHistoryObj obj) {
                        dismiss();
                        paymentSuccess.onIapPaymentSuccess(obj);
                    }
                });
    }

    private void payCard(PaymentItemObj item) {
        cardCode = card.getText().toString().trim();
        // An empty code stops here with a local error and sends no request.
        if (cardCode.isEmpty()) {
            error.setText(R.string.game_pay_err_card);
            return;
        }
        error.setText("");
        Activity activity = getActivity();
        InitalizePuchaseRequestObj body = new InitalizePuchaseRequestObj();
        body.setRequest(PrefManager.getAppKey(activity));
        body.setDevice_id(DeviceUtils.getUniqueDeviceID(activity));
        // Method "1" is sent in both the order step and the verify step of the card flow.
        body.setMethod("1");
        // Character and area come from the values stored under MOB_ROLE_ID and MOB_AREA_ID, and
        // are empty when none were saved.
        body.setCharacter_id(PrefManager.getString(activity, "MOB_ROLE_ID", ""));
        body.setArea_id(PrefManager.getString(activity, "MOB_AREA_ID", ""));
        body.setItem_no(item.getName());
        body.setProduct_id(item.getProduct_id());
        body.setPayload(getArguments().getString("uid"));
        // The invoice number is the OS text with spaces removed followed by the current time in
        // milliseconds: OS text "x y" at 1700000000000 gives "xy1700000000000".
        body.setInvoice_no(DeviceUtils.getOSInfo().replace(" ", "") + System.currentTimeMillis());
        new PaymentPresenterImpl(this).initialPurchase(body);
    }

    @Override
    public void showProgress(String message) {
        // Utils keeps one loading dialog; a show while it is already showing is ignored.
        Utils.showLoading(getActivity(), true);
    }

    @Override
    public void hideProgress() {
        Utils.showLoading(getActivity(), false);
    }

    /**
     * Only the three known response types act; any other object is ignored.
     */
    @Override
    public void success(Object data) {
        if (data instanceof PaymentItemsResponseObj) {
            showItems(((PaymentItemsResponseObj) data).getData());
        } else if (data instanceof InitialPurchaseResponseObj) {
            // The second card step sends the server's order number plus the saved card code as a
            // receipt of type card.
            VerifyPurchaseRequestObj.Receipt receipt = new VerifyPurchaseRequestObj.Receipt();
            receipt.setData(cardCode);
            receipt.setItemType("card");
            VerifyPurchaseRequestObj body = new VerifyPurchaseRequestObj();
            body.setOrder_no(((InitialPurchaseResponseObj) data).getData().getOrder_no());
            body.setMethod("1");
            body.setReceipt(receipt);
            new PaymentPresenterImpl(this).verifyPurchase(body);
        } else if (data instanceof VerifyPurchaseResponseObj) {
            // Closing comes before the callback, as in the Google Play flow.
            dismiss();
            paymentSuccess.onLocalPaymentSuccess(((VerifyPurchaseResponseObj) data).getData());
        }
    }

    @Override
    public void error(Object data) {
        // Any failed step only shows the message. The dialog stays open, and paying again starts a
        // new order from payCard.
        error.setText(((BaseObj) data).getMessage());
    }
}
