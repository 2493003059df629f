/*
 * Runs the card payment screen: onCreate reads the amount, PIN and card data standard from the
 * intent or from saved state, builds a request from them and the PosConfig singleton, and hands it
 * to ConsumeTask at once. commitPay builds a fuller request that adds an app sequence number, the
 * SMS code and the card expiry. showVerifyDialog reaches commitPay either directly or through a
 * dialog whose buttons run getCodeListener and cancelCodeListener. showReceipt fills the receipt
 * views from a result map and keeps ord_id in orderId, which the finish button's onClick passes to
 * SignNameActivity after trying to save a screenshot. commitState decides whether inputs are
 * saved, and blockBack decides whether the back key is swallowed.
 */
package com.jalrinor.pay;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

/**
 * 支付界面
 *
 *
 */
public class ConsumeActivity extends BaseActivity implements View.OnClickListener {

    String pendingOrderId;
    String orderId;
    Button finishButton;// 完成
    TextView loadingView;// 正在提交
    LinearLayout resultLayout;// 支付结果

    TextView terminalNoView;// 终端号
    TextView cardNoView;// 卡号/支付账户
    TextView voucherNoView;// 凭证号
    TextView authNoView;// 授权码
    TextView referNoView;// 参考号
    TextView dateView;// 日期
    TextView timeView;// 时间
    TextView amountView;// 金额
    TextView batchNoView;// 批次号

    // Input data.
    String amountText = null;
    String password = null;

    /**
     * Set to 1 by commitPay; onSaveInstanceState keeps the inputs only while it is still 0.
     */
    int commitState = 0;// 提交状态：0未提交 1已提交支付

    // 锁住返回键
    volatile boolean blockBack;

    // Args.
    int maxCodeRetry = 5;// 发送短信验证码最大次数
    int codeRequestLimit = 2;// 验证码请求次数上限

    // Resources.
    int retryCount = 0;// 限制验证码请求次数
    /**
     * Taken from the intent or saved state in onCreate, and sent as card_data_standard only by
     * commitPay.
     */
    private String cardDataStandard = null;

    // UI.
    EditText validateEdit = null;// 卡有效期输入框
    EditText verifyCodeEdit = null;// 短信验证码输入框
    Button getCodeButton = null;// 获取短信验证码按钮
    Button cancelCodeButton = null;// 取消按钮
    AlertDialog verifyDialog;

    // Local data.
    String cachedExpiry = null;

    /**
     * When false, the SMS code row is hidden, and if PosConfig already holds an expiry no dialog
     * is shown at all.
     */
    boolean useSmsCode = true;

    Handler handler = new OrderQueryHandler(this);
    public View.OnClickListener getCodeListener = new ConfirmClickListener(this);
    public View.OnClickListener cancelCodeListener = new ResultFinishClickListener(this);

    /**
     * Static bridge that lets other classes in the package run the private commitPay on a given
     * activity.
     */
    static void doCommitPay(ConsumeActivity activity, String codeString, String validateDate) {
        activity.commitPay(codeString, validateDate);
    }

    /**
     * @Method: commitPay
     * @Description: 提交交易
     * @param codeString:验证码
     * @param validateDate:卡有效期
     */
    private void commitPay(String codeString, String validateDate) {

        // Marked before the request is built, so a later onSaveInstanceState no longer stores the
        // inputs.
        commitState = 1;

        // LinkedHashMap keeps insertion order, so the parameters reach ConsumeTask in the order
        // they are put.
        Map<String, String> paraMap = new LinkedHashMap<String, String>();
        paraMap.put("ver_id", PosConfig.getInstance().productCode);
        paraMap.put("cust_id", PosConfig.getInstance().custId);
        paraMap.put("term_ksn", PosConfig.getInstance().ksn);
        paraMap.put("card_type", getIntent().getStringExtra("card_type"));
        paraMap.put("card_no", PosConfig.getInstance().maskedPan);
        paraMap.put("encry_type", PosConfig.getInstance().feeCode);
        paraMap.put("enc_tracks", PosConfig.getInstance().cardData);

        paraMap.put("ord_amt", PosConfig.toCents(this.amountText));
        // Sets the process-wide default zone to UTC+8, so ord_date is the calendar date there
        // rather than in the device's zone; the change outlives this method.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+08"));
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        String dateTest = dateFormat.format(Calendar.getInstance().getTime());
        paraMap.put("ord_date", dateTest);

        // Three characters of custId, ending one before its last: "6000060012" (length 10) gives
        // substring(6, 9) = "001". An id shorter than 5 keeps all but its last character, and a
        // null id gives "nact".
        String adder = PosConfig.getInstance().custId == null ? "nact" : PosConfig.getInstance().custId
                .substring(PosConfig.getInstance().custId.length() < 5 ? 0
                                : PosConfig.getInstance().custId.length() - 4,
                PosConfig.getInstance().custId.length() - 1);
        String randomString = randomSuffix();
        // Keeps at most the last five characters of the amount: "1234.50" becomes "34.50", while
        // "12.50" stays as it is.
        String payamt = this.amountText.length() > 5 ? amountText.substring(
                amountText.length() - 5, amountText.length()) : amountText;

        // The middle field is empty, so the value looks like "001--12.50-a3kz".
        paraMap.put("app_seq_no", adder + "-" + "" + "-" + payamt + "-"
                + randomString);
        // The PIN is concatenated with userPayKey before it goes through CryptoHelper.encode.
        paraMap.put(
                "card_passwd",
                CryptoHelper.encode(password + PosConfig.getInstance().userPayKey));
        // Receives the literal "nocode" when showVerifyDialog commits without asking the user.
        paraMap.put("verif_code", codeString);
        paraMap.put("validate_date", validateDate);
        paraMap.put("card_data_standard", this.cardDataStandard);
        // 提交支付
        (new ConsumeTask(this)).execute(paraMap);
    }

    /**
     * @Method: randomSuffix
     * @Description: 生成四位的随机字母加数字的字符串
     */
    private static String randomSuffix() {
        // 62 symbols, but after toLowerCase the result holds only digits and lowercase letters,
        // and each letter is twice as likely (2/62) as each digit (1/62).
        StringBuffer buffer = new StringBuffer(
                "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ");
        StringBuffer sb = new StringBuffer();
        Random r = new Random();
        int range = buffer.length();
        for (int i = 0; i < 4; i++) {
            sb.append(buffer.charAt(r.nextInt(range)));
        }
        return sb.toString().toLowerCase();
    }

    /**
     * @Method: showVerifyDialog
     * @Description: 输入卡有效期及短信确认码，不需要时直接提交交易
     */
    static void showVerifyDialog(ConsumeActivity activity) {
        // Skips the dialog only when SMS codes are off and an expiry is already stored; "nocode"
        // is then sent as the code.
        if (!activity.useSmsCode && PosConfig.getInstance().hasValidExpiry()) {
            activity.commitPay("nocode", PosConfig.getInstance().expiryDate);
        } else {
            View view = ((LayoutInflater) activity.getSystemService(LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.input_verifycode, (ViewGroup) activity.findViewById(R.id.layout_root));
            LinearLayout validateLayout = (LinearLayout) view.findViewById(R.id.curcard_validate_layout);
            LinearLayout verifyCodeLayout = (LinearLayout) view.findViewById(R.id.verify_code_layout);
            activity.validateEdit = (EditText) view.findViewById(R.id.curcard_validate);
            activity.verifyCodeEdit = (EditText) view.findViewById(R.id.verify_code);
            // The expiry row is shown only when PosConfig has no expiry date. It is pre-filled with
            // cachedExpiry from an earlier attempt.
            if (!PosConfig.getInstance().hasValidExpiry()) {
                validateLayout.setVisibility(View.VISIBLE);
                if (activity.cachedExpiry != null) {
                    activity.validateEdit.setText(activity.cachedExpiry);
                }
            }
            if (!activity.useSmsCode) {
                verifyCodeLayout.setVisibility(View.GONE);
            }
            activity.getCodeButton = (Button) view.findViewById(R.id.button_getcode);
            activity.getCodeButton.setOnClickListener(activity.getCodeListener);
            activity.cancelCodeButton = (Button) view.findViewById(R.id.button_cacelcode);
            activity.cancelCodeButton.setOnClickListener(activity.cancelCodeListener);
            // Four titles: expiry only when SMS is off; expiry plus code when no expiry is stored;
            // code only otherwise. The latter two switch to re-entry wording once retryCount is
            // above 0.
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            if (!activity.useSmsCode) {
                builder.setTitle("输入卡有效期");
            } else if (!PosConfig.getInstance().hasValidExpiry()) {
                if (activity.retryCount > 0) {
                    builder.setTitle("再次输入卡有效期及短信确认码");
                } else {
                    builder.setTitle("输入卡有效期及短信确认码");
                }
            } else if (activity.retryCount > 0) {
                builder.setTitle("再次输入短信确认码");
            } else {
                builder.setTitle("输入短信确认码");
            }
            // Back presses and outside taps do not dismiss the dialog; SearchKeyListener receives
            // its key events.
            builder.setCancelable(false);
            builder.setOnKeyListener(new SearchKeyListener(activity));
            builder.setView(view);
            activity.verifyDialog = builder.create();
            activity.verifyDialog.show();
        }
    }

    /**
     * ord_id feeds both the authorisation and batch views and is kept in orderId for onClick;
     * third_seq_no feeds both the voucher and reference views.
     */
    final void showReceipt(Map<String, String> result) {
        terminalNoView.setText(result.get("cid"));
        cardNoView.setText(result.get("card_no"));
        voucherNoView.setText(result.get("third_seq_no"));
        orderId = result.get("ord_id");
        authNoView.setText(orderId);

        referNoView.setText(result.get("third_seq_no"));
        dateView.setText(result.get("ord_date"));
        timeView.setText(result.get("ord_time"));
        // ord_amt is formatted by PosConfig.formatAmount and given the 元 suffix.
        amountView.setText(String.valueOf(PosConfig.formatAmount(result.get("ord_amt"))) + "元");
        batchNoView.setText(result.get("ord_id"));

    }


    @Override
    public void onClick(View view) {
        // The screenshot is taken only when external storage is mounted; either way the signature
        // screen is opened below.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {// 保存当前界面截图

            try {
                String sdcard = Environment.getExternalStorageDirectory().toString();
                String pathString = sdcard + PosConfig.getInstance().getPathPrefix();
                // Same directory as pathString plus the file name; an existing file there is
                // deleted first and then replaced.
                String namestr = sdcard + PosConfig.getInstance().getPathPrefix() + "signture.png";

                File file = new File(pathString);
                if (!file.exists()) {
                    file.mkdirs();
                }
                File file1 = new File(namestr);
                if (file1.exists()) {
                    file1.delete();
                }
                FileOutputStream out = new FileOutputStream(file1);

                Window window = getWindow();

                View mView = window.getDecorView();
                mView.buildDrawingCache();

                Rect rect = new Rect();
                mView.getWindowVisibleDisplayFrame(rect);
                // Top of the visible frame, which is the status bar height, used to offset the
                // layout before capture.
                int statusH = rect.top;

                Display display = getWindowManager().getDefaultDisplay();
                int width = display.getWidth();
                int height = display.getHeight();
                // Lays the decor view out from below the status bar to the display size minus that
                // height, then reads its drawing cache.
                mView.layout(0, statusH, width, height - statusH);
                mView.setDrawingCacheEnabled(true);

                Bitmap bitmap = Bitmap.createBitmap(mView.getDrawingCache());
                // The bitmap is written as JPEG at quality 40 into the file opened above.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 40, out);
                out.flush();
                out.close();
                bitmap.recycle();
                System.gc();

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Runs after the capture attempt even if it threw; orderId stays null unless showReceipt
        // ran first.
        Intent intent = new Intent(ConsumeActivity.this, SignNameActivity.class);
        intent.putExtra("payOrdNo", orderId);


        startActivity(intent);
        // RESULT_OK goes back to the starting activity before this screen closes.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.consume);

        setSignedVisible(View.VISIBLE);
        this.setTitle(R.string.title_cos);
        finishButton = (Button) findViewById(R.id.charge_finish);
        terminalNoView = (TextView) findViewById(R.id.terminano_ticket);
        cardNoView = (TextView) findViewById(R.id.cardno_ticket);
        voucherNoView = (TextView) findViewById(R.id.voucherno_ticket);
        authNoView = (TextView) findViewById(R.id.authno_ticket);
        referNoView = (TextView) findViewById(R.id.referno_ticket);
        dateView = (TextView) findViewById(R.id.transactiondate_ticket);
        timeView = (TextView) findViewById(R.id.transactiontime_ticket);
        amountView = (TextView) findViewById(R.id.amountticket);
        resultLayout = (LinearLayout) findViewById(R.id.recharge_result);
        batchNoView = (TextView) findViewById(R.id.batchno_ticket);
        finishButton.setOnClickListener(this);
        loadingView = (TextView) findViewById(R.id.consume_loading);
        // receive data
        if (savedInstanceState != null) {
            // Drops the first character, the "¥" prefix of the amount field: "¥12.50" becomes
            // "12.50". onSaveInstanceState writes these keys only before the payment is sent; a
            // missing payamt throws NullPointerException.
            amountText = savedInstanceState.getString("payamt").substring(1);
            password = savedInstanceState.getString("pwd");
            cardDataStandard = savedInstanceState.getString("card_data_standard");
        } else {
            amountText = getIntent().getStringExtra("payamt").substring(1);
            password = getIntent().getStringExtra("pwd");
            cardDataStandard = getIntent().getStringExtra("card_data_standard");
        }

        // This first request has no app_seq_no, verif_code, validate_date or card_data_standard,
        // which only commitPay adds. It is sent whenever the screen is created, including after a
        // state restore.
        Map<String, String> paraMap = new LinkedHashMap<String, String>();
        paraMap.put("ver_id", PosConfig.getInstance().productCode);
        paraMap.put("cust_id", PosConfig.getInstance().custId);
        paraMap.put("term_ksn", PosConfig.getInstance().ksn);
        paraMap.put("card_type", getIntent().getStringExtra("card_type"));
        paraMap.put("card_no", PosConfig.getInstance().maskedPan);
        paraMap.put("encry_type", PosConfig.getInstance().feeCode);
        paraMap.put("enc_tracks", PosConfig.getInstance().cardData);

        paraMap.put("ord_amt", PosConfig.toCents(this.amountText));
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+08"));
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        String dateTest = dateFormat.format(Calendar.getInstance().getTime());
        paraMap.put("ord_date", dateTest);
        // Same PIN encoding as in commitPay.
        paraMap.put("card_passwd",
                CryptoHelper.encode(password + PosConfig.getInstance().userPayKey));

        // 提交支付
        (new ConsumeTask(this)).execute(paraMap);

    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only before the payment is sent: onCreate starts the flow again from its first step, so a
        // screen rebuilt after that would pay a second time. The amount keeps the intent's "¥".
        if (commitState == 0) {
            outState.putString("payamt", "¥" + amountText);
            outState.putString("pwd", password);
            outState.putString("card_data_standard", cardDataStandard);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // blockBack is volatile, so a value set on another thread is seen here; while it is
            // true the back key is consumed.
            if (blockBack) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

}
