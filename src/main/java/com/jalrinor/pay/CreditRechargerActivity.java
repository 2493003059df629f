/*
 * Drives a top-up: the user types an amount on a twelve-key pad, swipes a card, enters a PIN, and
 * the payment then goes on to ConsumeActivity. While the password frame is hidden, onResume
 * registers CreditRechargerReceiver for the reader's data, plug, unplug and timeout broadcasts,
 * and onPause drops it. The submit button checks the amount limit, encrypts the card data through
 * PosConfig and sends a card query through CardQueryTask. A RESULT_OK for request 1 switches
 * pinMode on, so the same keypad then edits the PIN instead of the amount. Request 2 carries
 * ConsumeActivity's outcome, including wrong-PIN retries.
 */
package com.jalrinor.pay;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 充值
 *
 */
public class CreditRechargerActivity extends BaseActivity implements
        View.OnClickListener, View.OnKeyListener, View.OnTouchListener {

    ViewGroup passwordFrame;
    ViewGroup cardDetectBox;
    ViewGroup noticeFrame;// 修改交易提示信息
    EditText cashInput;
    EditText descriptionInput;
    EditText cardPassword;
    EditText cardText;
    TextView notationSwipe;// 请刷卡
    // Keypad.
    View[] keypad;
    /**
     * While false, the keys edit cashInput; once request 1 succeeds it is true and the keys edit
     * cardPassword.
     */
    boolean pinMode = false;
    AlertDialog dialog = null;
    /**
     * Wrong-PIN attempts left; the fifth wrong answer from ConsumeActivity closes this screen.
     */
    int retries = 5;

    private CreditRechargerReceiver swipeReceiver;
    Button reswipeButton = null;
    ImageView imageView = null;
    String cardDataStandard = null;
    ProgressDialog progressDialog = null;
    public Handler handler = new ValidateLaunchHandler(this);

    /**
     * Passes the amount with its "¥" prefix, the PIN from formatUserPayPwd and card type "1", then
     * finishes this screen right after starting ConsumeActivity.
     */
    public final void startConsume() {
        Intent intent = new Intent(this, ConsumeActivity.class);
        intent.putExtra("card_type", "1");
        intent.putExtra("payamt", cashInput.getText().toString());
        intent.putExtra("pwd", PosConfig.getInstance().formatUserPayPwd());
        intent.putExtra("card_data_standard", this.cardDataStandard);
        startActivityForResult(intent, 2);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 with RESULT_OK moves from card swipe to PIN entry. The password frame fades in
        // over 200 ms, key 9 is relabelled, and pinMode switches the keypad to PIN entry.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                AlphaAnimation anim = new AlphaAnimation(0, 1);
                anim.setDuration(200);
                passwordFrame.startAnimation(anim);
                noticeFrame.setVisibility(View.GONE);
                passwordFrame.setVisibility(View.VISIBLE);
                cardPassword.requestFocus();
                ((TextView) keypad[9]).setText(R.string.ok_chg);

                pinMode = true;
                findViewById(R.id.submit_btn).setVisibility(View.GONE);
                notationSwipe.setVisibility(View.GONE);
                reswipeButton.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);
                cardText.setFocusable(false);

            }

        } else if (requestCode == 2) {
            // A result other than RESULT_OK leaves the screen as it is.
            if (resultCode == RESULT_OK) {
                Bundle bundle = null;
                if (data != null) {
                    bundle = data.getExtras();
                }
                if (bundle != null) {
                    // 1 means the PIN was rejected; any other value, or no extras at all, ends
                    // this screen.
                    int pwderrorResult = bundle.getInt("pwderr_result");
                    if (pwderrorResult == 1) {
                        // Starting from 5, the first error shows 4 chances left and clears the
                        // PIN; the fifth error reaches 0 and closes the screen.
                        retries--;
                        if (retries > 0) {
                            Toast.makeText(this,
                                    "输入密码错误,还有" + retries + "机会", Toast.LENGTH_SHORT)
                                    .show();
                            //重输密码
                            cardPassword.setText("");
                        } else {
                            Toast.makeText(this, "输入超过密码错误最大次数", Toast.LENGTH_SHORT).show();
                            this.finish();
                        }
                    } else {
                        this.finish();
                    }
                } else {
                    this.finish();
                }
            }
        }
    }

    // Click key.
    @Override
    public void onClick(View v) {
        // Returns the swipe area to waiting for a card, clearing the card number and calling
        // MyApplication.reset.
        if (v.getId() == R.id.reswipe) {
            //重刷
            reswipeButton.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
            notationSwipe.setText(R.string.hint1_reg);
            cardText.setText(null);
            MyApplication.getInstance().reset();

        } else if (v.getId() == R.id.submit_btn) {
            //先检查金额
            String amountString = cashInput.getText().toString();
            // checkAmount returns a message when the amount is refused and null when it passes; a
            // message is shown and nothing is sent.
            String limit = PosConfig.getInstance().feeRecords.checkAmount(amountString);
            if (limit != null) {
                Toast.makeText(this, limit, Toast.LENGTH_SHORT).show();
                return;
            }

            PosConfig.getInstance().checkIsSkCard(cardText.getText().toString());

            // A false return stops here before any card query is sent.
            if (!PosConfig.getInstance().encryptCardData(this, cardText.getText().toString(),
                    null, null)) {
                return;
            }

            Map<String, String> paraMap = new LinkedHashMap<String, String>();
            paraMap.put("ver_id", PosConfig.getInstance().productCode);
            paraMap.put("cust_id", PosConfig.getInstance().custId);
            paraMap.put("term_ksn", PosConfig.getInstance().ksn);
            paraMap.put("card_no", PosConfig.getInstance().maskedPan);
            paraMap.put("encry_type", PosConfig.getInstance().feeCode);
            paraMap.put("enc_tracks", PosConfig.getInstance().cardData);
            paraMap.put("card_owner", "0");
            paraMap.put("imei", PosConfig.getInstance().deviceImei);

            (new CardQueryTask(this, this)).execute(new Map[] { paraMap });
        } else {
            // While pinMode is false the keypad edits the amount; once a card is accepted it edits
            // the PIN.
            if (!pinMode) {
                String amountStr = cashInput.getText().toString();
                double cash = 0;
                // cashInput holds "¥" plus two decimals, so the first character is dropped before
                // parsing; an empty field leaves cash at 0.
                if (amountStr != null && amountStr.compareToIgnoreCase("") != 0) {
                    amountStr = amountStr.substring(1);
                    cash = Double.valueOf(amountStr);

                }

                // Delete shifts one digit out: "12.34" drops to "12.3", and dividing by 10 gives
                // "¥1.23". A result of zero or an empty string clears the field, and an empty
                // field is left alone.
                if (v.equals(keypad[11])) {
                    if (amountStr.length() > 0) {
                        String pString = amountStr.substring(0, amountStr.length() - 1);
                        if (pString.length() > 0 && Double.valueOf(pString) > 0) {
                            double amount = Double.valueOf(pString) / 10.0;
                            cashInput.setText("¥" + String.format("%.2f", amount));
                        } else {
                            cashInput.setText("");
                        }
                    }
                } else if (v.equals(keypad[9])) {
                    // Key 9 shifts two places at once: "¥1.23" becomes "¥123.00".
                    cashInput.setText("¥" + String.format("%.2f", cash * 100.0d));
                }
                else {
                    String digit = ((Button) v).getText().toString();
                    // Each digit shifts the amount one place left in cents: "¥1.23" followed by
                    // key 4 gives 12.30 + 0.04 = "¥12.34", and String.format rounds the double to
                    // two decimals.
                    double amount = cash * 10.0
                            + Integer.valueOf(digit).intValue() * 0.01;
                    cashInput.setText("¥" + String.format("%.2f", amount));
                }
            } else {
                //输入密码
                String pString = cardPassword.getText().toString();
                if (v.equals(keypad[11])) {
                    if (pString.length() > 0) {
                        cardPassword.setText(pString.substring(0,
                                pString.length() - 1));
                    }
                } else if (v.equals(keypad[9])) {
                    // OK
                    if (PosConfig.getInstance().checkPin(this, cardPassword.getText().toString())) {
                        // Reached only when checkPin accepts the PIN. This path sends only payamt
                        // and pwd, whereas startConsume also sends card_type and
                        // card_data_standard and finishes this screen.
                        Intent intent = new Intent(this, ConsumeActivity.class);
                        intent.putExtra("payamt", cashInput.getText().toString());
                        intent.putExtra("pwd", cardPassword.getText().toString());
                        startActivityForResult(intent, 2);
                    }
                } else {
                    // The PIN is capped at eight characters; further digits are ignored.
                    if (pString.length() < 8) {
                        cardPassword.setText(pString
                                + ((Button) v).getText().toString());
                    }
                }
            }
        }
    }

    // Activity.
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Super.
        super.onCreate(savedInstanceState);
        // Layout.
        setContentView(R.layout.recharger);
        setSignedVisible(View.VISIBLE);
        this.setTitle(R.string.charge_mgr);
        View submitButton = findViewById(R.id.submit_btn);
        submitButton.setOnClickListener(this);

        passwordFrame = (ViewGroup) findViewById(R.id.password_frame);
        passwordFrame.setVisibility(View.GONE);

        noticeFrame = (ViewGroup) findViewById(R.id.rechargernotice);

        // 显示输入金额，以分为单位输入
        cashInput = (EditText) findViewById(R.id.cash_input);
        cashInput.setLongClickable(false);
        // With no KeyListener and no long-press, the field takes no typed or pasted input; only
        // the on-screen keypad changes its text.
        cashInput.setKeyListener(null);
        cashInput.setOnKeyListener(this);
        // 不显示光标
        cashInput.setCursorVisible(false);

        descriptionInput = (EditText) findViewById(R.id.description_input);

        //输入密码
        cardPassword = (EditText) findViewById(R.id.card_password);
        cardPassword.setLongClickable(false);
        cardPassword.setKeyListener(null);
        cardPassword.setOnKeyListener(this);
        // 不显示光标
        cardPassword.setCursorVisible(false);

        cardDetectBox = (ViewGroup) findViewById(R.id.card_detect_box);

        cardText = (EditText) findViewById(R.id.card_text);
        imageView = (ImageView) findViewById(R.id.viewid);
        reswipeButton = (Button) findViewById(R.id.reswipe);
        //重刷
        reswipeButton.setOnClickListener(this);

        notationSwipe = (TextView) findViewById(R.id.notation_swipe);

        // Keypad.
        // 每个按钮点击 对EditText操作
        keypad = new View[12];
        int i = 0;
        ViewGroup keypadTable = (ViewGroup) findViewById(R.id.num_pad);
        // Row i / 3, column i % 3 of num_pad: keys 9 and 11 are the first and last cells of the
        // fourth row, the special keys in onClick.
        for (; i < 12; i++) {
            ViewGroup row = (ViewGroup) keypadTable.getChildAt(i / 3);
            keypad[i] = row.getChildAt(i % 3);
            keypad[i].setOnClickListener(this);
        }

    }

    // Activity.
    @Override
    public void onDestroy() {

        // Super.
        super.onDestroy();
    }

    /** Activity override key event. */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Returning false leaves key events to the default handling.
        return false;
    }

    /** Activity touch delegate. */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        return false;
    }

    /** Activity pause. */
    @Override
    protected void onPause() {

        // Super.
        super.onPause();

        // Unregistered and nulled so each onResume registers a fresh receiver; setSwipe(false)
        // mirrors that.
        if (swipeReceiver != null) {
            unregisterReceiver(swipeReceiver);
            swipeReceiver = null;
        }

        MyApplication.getInstance().setSwipe(false);
    }

    /** Activity restart. */
    @Override
    protected void onRestart() {

        // Super.
        super.onRestart();
    }

    /** Activity resume. */
    @Override
    protected void onResume() {

        // Super.
        super.onResume();

        // Registers only while the amount and card stage is shown; once the password frame is
        // visible, swipes are no longer listened for.
        if (passwordFrame.getVisibility() == View.GONE) {
            swipeReceiver = new CreditRechargerReceiver(this);
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.jalrinor.pay.ACTION_DATA");
            filter.addAction("com.jalrinor.pay.ACTION_PLUGGED");
            filter.addAction("com.jalrinor.pay.ACTION_UNPLUGGED");
            filter.addAction("com.jalrinor.pay.ACTION_TIMEOUT");
            registerReceiver(swipeReceiver, filter);
            MyApplication.getInstance().setSwipe(true);
        }
    }
}
