/*
 * Holds the point-of-sale client's shared state in one lazily created instance: swiped card data,
 * terminal serial, bound phone IMEI, merchant account and status, server-issued keys, fee records,
 * and text such as bank lists and agreements. loadData reads persisted values from one private
 * SharedPreferences file, with fallbacks. syncKeys and syncPactConfig send the stored revision
 * strings to the PayService, adopt the returned values and write them back to the same file, so
 * loadData should run before either sync. Static helpers check form input, showing a Toast and
 * returning false on rejection, and convert amounts between yuan text and cents.
 */
package com.jalrinor.pay;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 配置信息维护类
 */
public final class PosConfig {

	/**
	 * Single preferences file used by savePref, loadData and both sync methods; renaming it means
	 * values already stored are no longer read.
	 */
	public static String PREFS_NAME = "com.jalrinor.pay.datas";

	/** 存储卡号 */
	String maskedPan;

	/**
	 * 有效期(加密后)
	 */
	String expiryDate;

	/** 保存PPP数据使用的密钥编号 */
	String ksn;

	public String oldMaskedPan;

	/**
	 * Set to true by syncPactConfig only when the reply carries pos_pact_rev.
	 */
	public boolean posPactLoaded = false;

	/**
	 * isT0FeeType compares this with 7, so with the default 1 it reports false until something
	 * assigns another value.
	 */
	public int defaultFeeType = 1;

	/**
	 * isFeeSettable is true only when this equals 1; the default 0 means fees cannot be set.
	 */
	public int canSetFee = 0;

	/** 结算通道说明(应答中的def_fee_type_tft_str) */
	public String feeTypeText = null;

	/**
	 * One client created with the instance; both sync methods send their requests through it, and
	 * getServiceApi hands out this same object.
	 */
	private PayService serviceApi = new TransactionClient();

	/** 存储平台给商户分配的服务号 */
	String custId = "";

	/** 存储上次登录或注册的商户帐号 */
	public String custIdKey = "_CUST_ID_";
	/** 商户认证状态 **/
	int custStatus = 0;
	/**
	 * Status is persisted as decimal text and parsed back with Integer.valueOf in loadData.
	 */
	public String custStatusKey = "_CUST_STATUS_";
	/** 存储终端序列号(正常为唯一) */
	String realKsn = "";

	/** 用于对比存储本地的ksn */
	private String useKsnKey = "_USE_KSN_TAG_";

	/**
	 * Preference key for bindImei, written by saveRealKsn and checkKsnCustId and read by loadData.
	 */
	private String useImeiKey = "_USE_IMEI_TAG_";

	/** 存储商户所绑定手机的IMEI号(不能变动) */
	String bindImei = "";

	/** 实时获取手机的IMEI号,用于登录时判断 */
	String deviceImei = null;

	/**
	 * Set by isPhoneBound to explain a false result; a true result leaves the previous message in
	 * place.
	 */
	String statusMessage = "";

	/** 实际卡号 */
	String realCardNo = "";

	public String testCardNo = "444444444444";

	/** 终端类型 */
	public String productCode = "38";

	/** 操作员号 */
	public String operatorId = "43";

	/**
	 * First path segment in getPathPrefix; with custId "C01" the prefix is "/quanpay_n_t/C01/".
	 */
	public String pathSegment = "quanpay_n_t";

	public String secretKey = "YOUR_SECRET_KEY";

	/** 用户支付密钥 */
	public String userPayKey = null;

	/**Md5Key*/
	public String md5Key = null;

	/**OperKey*/
	public String operKey = null;

	/**
	 * Replaced by updateKsnInfo and updateKsnInfoByString whenever KsnCache returns a code that is
	 * non-null and not failCode.
	 */
	public String feeCode = "8";

	/** 默认编码 */
	public String defaultCode = "0";

	/**打开程序自动加载的注册协议和POS协议以及帮助信息*/
	public String regPact = null;
	/**
	 * Shown until loadData finds a stored agreement or syncPactConfig receives one.
	 */
	public String posPact = "暂无公告!";
	public String helpInfo = "帮助信息";
	/**默认的银行列表*/
	public String debitBanks = "工行银行|农行银行|兴业银行|深圳发展银行|中信银行|平安银行|光大银行|邮政储蓄银行|浦发银行";
	/**
	 * Both bank lists are '|'-separated names; loadData keeps these defaults when nothing is
	 * stored, and syncKeys replaces them from the reply's banks entries.
	 */
	public String creditBanks = "中国银行|工商银行|农业银行|建设银行|交通银行|民生银行|招商银行|平安银行|兴业银行|光大银行|广发银行|华夏银行|浦发银行|上海银行|中信银行|邮政储蓄银行";

	/**
	 * 程序版本信息
	 */
	public String versionDate = "20120902";
	
	/** fee_rev */
	private String feeRevKey = "_FEE_REV_";
	/** bank_rev */
	private String bankRevKey = "_BANK_REV_";
	/** bank_1_debitBanks */
	private String bank1Key = "_BANK_1_";
	/** bank_1_creditBanks */
	private String bank2Key = "_BANK_2_";
	/** reg_pact_rev */
	private String regPactRevKey = "_REG_PACT_REV_";
	/** reg_pact */
	private String regPactKey = "_REG_PACT_";
	/** pos_pact_rev */
	private String posPactRevKey = "_POS_PACT_REV_";
	/** pos_pact */
	private String posPactKey = "_POS_PACT_";
	/** help_info_rev */
	private String helpInfoRevKey = "_HELP_INFO_REV_";
	/** help_info */
	private String helpInfoKey = "_HELP_INFO_";
	/** md5key_rev */
	private String md5KeyRevKey = "_MD5KEY_REV_";
	/** md5Key */
	private String md5KeyKey = "_MD5KEY_";
	/** mOper_key_rev */
	private String operKeyRevKey = "_OPER_KEY_REV_";
	/** mOper_key */
	private String operKeyKey = "_OPER_KEY_";
	/** mUser_Pay_key_rev */
	private String userPayKeyRevKey = "_USER_PAY_KEY_REV_";
	/** mUser_Pay_key */
	private String userPayKeyKey = "_USER_PAY_KEY_";

	/** 手机号key */
	private String mobileKey = "_MOBILE_";

	/**
	 * Fallback for every revision read in loadData, so a first run reports this date as each
	 * revision it sends to the server.
	 */
	private String defaultDate = "20000101";
	/** 费率信息版本号 */
	private String feeRev = null;
	/** 银行卡信息版本号 */
	private String bankRev = null;
	/** 用户注册协议版本号 */
	private String regPactRev = null;
	/** POS使用协议版本号 */
	private String posPactRev = null;
	/** 帮助信息版本号 */
	private String helpInfoRev = null;
	/** 交易数据MD5KEY信息版本号 */
	private String md5KeyRev = null;
	/** Oper_KEY信息版本号 */
	private String operKeyRev = null;
	/** 用户加密KEY信息版本号 */
	private String userPayKeyRev = null;

	/** 费率信息记录 */
	public FeeChecker feeRecords = new FeeChecker();
	/** 费率key */
	public String feeTagKey = "_FEE_TAG_";

	/** 终端信息记录 */
	public KsnCache ksnList = new KsnCache();
	/** 终端key */
	public String ksnTagKey = "_KSN_TAG_";

	/** ckey */
	public String cKey = null;
	/** HtKey */
	public String htKey = null;

	/** 失败码 */
	public String failCode = "99989";

	/** 单例模式,构造函数私有 */
	private PosConfig() {

	}

	/**
	 * 验证参数是否为空
	 * 
	 * @param param测试参数容器
	 *            {key, value} 的 pair
	 * @return 错误时的处理，NULL表示测试成功，未发生错误；NOT NULL 包含错误信息的响应容器
	 */
	public static Map checkParams(Map param) {
		// A null or empty map counts as an error without checking entries.
		boolean err = false;
		if (param == null || param.isEmpty())
			err = true;
		// 检查是否有错误
		if (!err) {
			// Stops at the first entry whose value is null or empty; values are cast to String, so
			// a non-String value throws ClassCastException.
			for (Iterator it = param.entrySet().iterator(); it.hasNext();) {
				Map.Entry entry = (Map.Entry) it.next();
				String value = (String) entry.getValue();
				if (value == null || value.length() <= 0) {
					err = true;
					break;
				}
			}
		}
		// Returns null on success, otherwise a new map with RspCod 99991 in the same shape as the
		// server replies read by the sync methods.
		Map res = null;
		if (err) {
			res = new LinkedHashMap();
			res.put("RspCod", "99991");
			res.put("RspMsg", "参数错误01");
		}
		return res;
	}

	/**
	 * 保存单项数据
	 * 
	 * @param ctx
	 * @param sName
	 * @param sValue
	 */
	public static void savePref(Context ctx, String sName, String sValue) {
		// A null name or value skips the write without any message.
		if (sName != null && sValue != null) {
			SharedPreferences settings = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString(sName, sValue);
			// commit writes synchronously and returns a success flag, which is not checked here.
			editor.commit();
		}
	}

	/**
	 * 检查密码是否为空和密码是否为6位或8位数字
	 * 
	 * @param ctx
	 * @param pinDig
	 * @return
	 */
	public static boolean checkPin(Context ctx, String pinDig) {
		boolean res = true;
		// Accepts exactly 6 or 8 digits; && binds tighter than ||, so the length test reads
		// "neither 6 nor 8". "12345" fails on length, "12ab56" fails isDigits.
		if (pinDig == null || pinDig.length() <= 0 || pinDig.length() != 6 && pinDig.length() != 8 || !isDigits(pinDig)) {
			Toast.makeText(ctx, "密码不正确01", Toast.LENGTH_LONG).show();
			res = false;
		}
		return res;
	}

	/**
	 * 检查交易报文返回码是否成功
	 * 
	 * @param tcode
	 * @return
	 */
	protected static boolean isSuccess(String tcode) {
		// A null code throws NullPointerException; only "00000" counts as success.
		return tcode.equalsIgnoreCase("00000");
	}

	/**
	 * 将以分为单位的金额格式化为两位小数
	 * 
	 * @return String 存储的返回值
	 */
	public static String formatAmount(String amount) {
		// Parses whole cents, so "12.5" or non-numeric text throws NumberFormatException; "1234"
		// becomes 12.34 and is formatted "12.34". String.format uses the default locale, which
		// decides the decimal separator.
		double data = Integer.parseInt(amount);
		data = data / 100;
		String str = String.format("%.2f", data);
		return str;
	}

	/**
	 * 检查银行卡格式是否正确
	 * 
	 * @param ctx
	 * @param bankCardNo
	 * @return
	 */
	public static boolean checkBankCard(Context ctx, String bankCardNo) {
		boolean res = true;
		// Only the length is checked, 15 to 19 inclusive; the characters are not required to be
		// digits.
		if (bankCardNo == null || bankCardNo.length() <= 0 || bankCardNo.length() < 15 || bankCardNo.length() > 19) {
			Toast.makeText(ctx, "银行卡号格式错误01", Toast.LENGTH_LONG).show();
			res = false;
		}
		return res;
	}

	/**
	 * 判断密码和密码确认是否一致,且为8位数字
	 * 
	 * @param pinEditData
	 * @return boolean
	 */
	public static boolean checkPinConfirm(Context ctx, String pinEditData, String pinEdit2Confirm) {
		boolean res = true;// true为正确
		// The mismatch check comes first, so a mismatched pair always reports the mismatch message
		// even if neither entry is 8 digits.
		if (pinEditData == null || pinEditData.length() <= 0 || pinEdit2Confirm == null || pinEdit2Confirm.length() <= 0
				|| pinEditData.compareTo(pinEdit2Confirm) != 0) {
			Toast.makeText(ctx, "两次密码不匹配01", Toast.LENGTH_LONG).show();
			res = false;
		} else if (pinEditData == null || pinEditData.length() <= 0 || pinEditData.length() != 8 || !isDigits(pinEditData)) {
			Toast.makeText(ctx, "密码必须为8为数字01", Toast.LENGTH_LONG).show();
			res = false;
		}
		return res;
	}

	/**
	 * 转换金额为分为单位
	 * 
	 * @param amount
	 * @return 返回的分为单位的金额
	 */
	public static String toCents(String amount) {
		// Rounding after scaling absorbs binary fraction error: "0.1" gives 10.000000000000002,
		// which rounds to 10, and "12.345" rounds to 1235. Beyond 21474836.47 yuan the cast to int
		// saturates to "2147483647".
		double data = Double.parseDouble(amount);
		data = data * 100;
		data = Math.round(data);
		String str = String.valueOf((int) data);
		return str;
	}

	/**
	 * 检查姓名格式是否正确
	 * 
	 * @param name
	 * @return boolean
	 */
	public static boolean checkName(Context ctx, String nameStr) {
		boolean res = true;
		// Only emptiness is checked; any non-empty text passes.
		if (nameStr == null || nameStr.length() <= 0) {
			Toast.makeText(ctx, "姓名格式错误01", Toast.LENGTH_LONG).show();
			res = false;
		}
		return res;
	}

	/**
	 * 检查登录密码两次输入是否一致,且为8位数字
	 */
	public static boolean checkLoginPin(Context ctx, String pinEditData, String pinEdit2Confirm) {
		boolean res = true;// true为正确
		// Pair equality is tested before format, then exactly 8 digits are required.
		if (pinEditData == null || pinEditData.length() <= 0 || pinEdit2Confirm == null || pinEdit2Confirm.length() <= 0
				|| pinEditData.compareTo(pinEdit2Confirm) != 0) {
			Toast.makeText(ctx, "两次密码不匹配02", Toast.LENGTH_LONG).show();
			res = false;
		} else if (pinEditData.length() != 8 || !isDigits(pinEditData)) {
			Toast.makeText(ctx, "登陆密码为8位数字03", Toast.LENGTH_LONG).show();
			res = false;
		}

		return res;
	}

	/**
	 * 获取类的引用,单例标准模式
	 * 
	 * @return 类的引用
	 */
	public static PosConfig getInstance() {
		// Created on first call and the same object is returned afterwards; checkKsnCustId and
		// syncKeys reach the shared state through this accessor.
		if (instance == null) {
			instance = new PosConfig();
		}
		return instance;
	}

	private static PosConfig instance = null;

	/**
	 * 检查身份证是否输入正确
	 * 
	 * @param idCardNo
	 * @return boolean
	 */
	public static boolean checkIdCard(Context ctx, String idCardNo) {
		boolean res = true;
		// Only the length is checked, 10 to 18 characters inclusive; the content is not.
		if (idCardNo == null || idCardNo.length() <= 0) {
			Toast.makeText(ctx, "身份证格式错误01", Toast.LENGTH_LONG).show();
			res = false;
		} else {
			int len = idCardNo.length();
			if (len < 10 || len > 18) {
				Toast.makeText(ctx, "身份证格式错误02", Toast.LENGTH_LONG).show();
				res = false;
			}
		}
		return res;
	}

	/**
	 * 检查手机号是否输入正确
	 * 
	 * @param phone
	 * @return boolean
	 */
	public static boolean checkPhone(Context ctx, String phone) {
		boolean res = true;
		// Exactly 11 characters are required; digits are not checked.
		if (phone == null || phone.length() <= 0 || phone.length() != 11) {
			Toast.makeText(ctx, "手机号码格式错误01", Toast.LENGTH_LONG).show();
			res = false;
		}
		return res;
	}

	/**
	 * 检测SD卡是否可用
	 * 
	 * @return boolean
	 */
	public static boolean isSdCardMounted() {
		// True only for MEDIA_MOUNTED; a read-only mount reports a different state and returns
		// false.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 检查开户行是否存在且正确
	 * 
	 * @param bankOpen
	 * @return boolean
	 */
	public static boolean checkBankOpen(Context ctx, String bankOpen) {
		boolean res = true;
		if (bankOpen == null || bankOpen.length() <= 0 || bankOpen.length() < 4) {
			Toast.makeText(ctx, "开户行格式错误01", Toast.LENGTH_LONG).show();
			res = false;
		}
		return res;
	}

	/**
	 * 检测当前的模式是否是银联11
	 * 
	 * @param cardmode
	 * @return
	 */
	public static boolean isType11(String cardmode) {
		// Integer.valueOf throws NumberFormatException on null or non-numeric text; "011" parses
		// to 11 and returns true.
		return Integer.valueOf(cardmode).intValue() == 11;
	}

	/**
	 * 检查卡有效期是否正确
	 * 
	 * @param expdate
	 * @return boolean
	 */
	public static boolean checkExpiry(Context ctx, String expdate) {
		boolean res = true;
		// Exactly 4 characters, matching the length encryptCardData and hasValidExpiry accept.
		if (expdate == null || expdate.length() <= 0 || expdate.length() != 4) {
			Toast.makeText(ctx, "卡有效期格式错误01", Toast.LENGTH_LONG).show();
			res = false;
		}
		return res;
	}

	/**
	 * 检验请求过来的状态码是否不为空且不是"1"
	 * 
	 * @param msgResCode
	 * @return
	 */
	public static boolean isNotOne(String msgResCode) {

		// Null returns false; any other value except "1", including an empty string, returns true.
		return msgResCode != null && !msgResCode.equalsIgnoreCase("1");
	}

	/**
	 * 把替换序列里的符号全部替换成空字符串
	 * 
	 * @param antiSymbolStr 待处理的字符串
	 * @return
	 */
	public static String stripSymbols(String antiSymbolStr) {
		if (antiSymbolStr == null || antiSymbolStr.length() == 0) {
			return "";
		}

		// The character class removes ASCII punctuation and the escaped non-ASCII characters
		// listed, with the trailing '-' taken literally; spaces and underscores stay, so "a-b,c d"
		// becomes "abc d".
		String regEx = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~\uff01@#\uffe5%\u2026\u2026&*\uff08\uff09\u2014\u2014+|{}\u3010\u3011\u2018\uff1b\uff1a\u201d\u201c\u2019\u3002\uff0c\u3001\uff1f|-]";
		return antiSymbolStr.replaceAll(regEx, "");
	}

	/**
	 * 检查cvv2是否正确
	 * 
	 * @param cardcodekeyEdit
	 * @return
	 */
	public static boolean checkCvv2(Context ctx, String cardcodekeyEdit) {
		boolean res = true;
		// Exactly 3 characters; digits are not checked.
		if (cardcodekeyEdit == null || cardcodekeyEdit.length() <= 0 || cardcodekeyEdit.length() != 3) {
			Toast.makeText(ctx, "cvv2格式错误01", Toast.LENGTH_LONG).show();
			res = false;
		}
		return res;
	}

	/**
	 * 显示浮动提示
	 * 
	 * @param ctx
	 * @param msg
	 */
	public static void showTip(Context ctx, String msg) {
		// The layout must hold a TextView with id skboxtiptext, otherwise findViewById returns
		// null and setText throws.
		View toastRoot = LayoutInflater.from(ctx).inflate(R.layout.skboxtip, null);
		toastRoot.setBackgroundResource(R.drawable.pos_input);
		TextView message = (TextView) toastRoot.findViewById(R.id.skboxtiptext);
		message.setText(msg);
		Toast toastStart = new Toast(ctx);
		toastStart.setGravity(Gravity.CENTER, 0, 0);
		toastStart.setDuration(Toast.LENGTH_SHORT);
		toastStart.setView(toastRoot);
		toastStart.show();
	}

	/**
	 * 判断字符串是否全为数字
	 * 
	 * @param str
	 * @return
	 */
	private static boolean isDigits(String str) {
		// "\\d*" also matches the empty string, so callers rely on their own length checks, which
		// each caller here makes first.
		return str.matches("\\d*");
	}

	/**
	 * 检查终端序列号格式是否正确
	 * 
	 * @param ctx
	 * @param sn
	 * @return
	 */
	public static boolean checkTerminalSn(Context ctx, String sn) {
		boolean res = true;
		// Exactly 16 characters, the same length saveRealKsn keeps and checkKsnCustId requires of
		// a server KSN.
		if (sn == null || sn.isEmpty() || sn.length() != 16) {
			Toast.makeText(ctx, "终端序列号格式错误", Toast.LENGTH_LONG).show();
			res = false;
		}
		return res;
	}

	/**
	 * Restores maskedPan from realCardNo after setData has put the reader's card value into it;
	 * the "9999" placeholder set by encryptCardData is cleared so hasValidExpiry reports false.
	 */
	public final void resetMaskedPan() {
		// 还原用户的真实信息
		maskedPan = realCardNo;
		if (expiryDate == null || expiryDate.length() == 0 || expiryDate.equalsIgnoreCase("9999"))
			expiryDate = "";
	}

	/**
	 * 保存KSN列表
	 */
	public final void saveKsnList(Context ctx) {
		// KsnCache serializes its list to one string, which loadData later passes back to
		// initKsnList.
		String v = ksnList.getKsn();
		savePref(ctx, ksnTagKey, v);
	}

	/**
	 * 在扫描到报PAN和有效期时，顺便缓存
	 * 
	 * @param cardNo
	 * @param expiry
	 */
	public final void setCardDataExpiry(String cardNo, String expiry) {
		/** 存储真实卡号 */
		realCardNo = cardNo;
		/** PAN */
		maskedPan = cardNo;
		// Both realCardNo and maskedPan get the same number, and the expiry is stored without
		// checking; checkIsSkCard later compares against realCardNo.
		expiryDate = expiry;
	}

	/**
	 * 刷卡签名基础数据配置
	 * 
	 * @param cardTrack
	 *            当前磁道数据
	 * @param ksnNum
	 *            密钥编号
	 * @param PPPdata
	 *            PPP刷卡数据
	 * @param trackdata
	 *            2磁道
	 * @param cardnbr
	 *            加密卡号
	 * @param cardvalid
	 *            加密后有效期(4位)
	 * @param servicecode
	 *            服务码
	 */
	public final void setData(String cardTrack, String ksnNum, String PPPdata, String trackdata, String cardnbr, String cardvalid, String servicecode) {

		// The three status counters are reset to 0, and maskedPan and expiryDate are overwritten,
		// but realCardNo is left alone so resetMaskedPan can bring the earlier number back.
		this.cardTrack = cardTrack;
		/** KSN */
		this.ksn = ksnNum;
		/** PPPData */
		this.cardData = PPPdata;
		this.swipeStatus = 0;
		this.chipStatus = 0;
		this.pinStatus = 0;
		this.track2 = trackdata;
		this.maskedPan = cardnbr;
		this.expiryDate = cardvalid;
		this.serviceCode = servicecode;
	}

	/**
	 * 保存密钥,绑定手机与卡关系
	 * 
	 * @param ksnnum
	 *            终端编号
	 * @param imeinum
	 *            IMEI号码
	 */
	public final boolean saveRealKsn(Context ctx, String custid, String ksnnum, String imeinum) {
		boolean res = false;
		// Requires a KSN of at least 16 characters and an IMEI of exactly 15; a 20-character KSN
		// keeps its first 16. On failure nothing is changed or saved and false is returned.
		if (custid != null && ksnnum != null && ksnnum.length() >= 16 && imeinum != null && imeinum.length() == 15) {
			realKsn = ksnnum.substring(0, 16);
			bindImei = imeinum;
			custId = custid;
			// Three separate commits; each value is written on its own.
			savePref(ctx, custIdKey, custId);
			savePref(ctx, useKsnKey, realKsn);
			savePref(ctx, useImeiKey, bindImei);
			res = true;
		}
		return res;
	}

	/**
	 * 检测当前手机客户端同服务器返回的是是否是相同用户,且KSN是否一致
	 * 
	 * @param sCustId
	 *            服务器返回的商户号
	 * @param sKsn
	 *            当前服务器返回的KSN号
	 * @return boolean
	 */
	public final boolean checkKsnCustId(String sCustId, String sKsn, int sStatus) {
		boolean res = false;
		// A null server id returns false with no state changed.
		if (sCustId == null) {
			return res;
		}
		// An empty local account adopts the server's id and persists it, so the first login binds
		// the device to that merchant.
		if (custId == null || custId.equalsIgnoreCase("")) {
			custId = sCustId;
			PosConfig.getInstance();
			Context ctx = MyApplication.getInstance().getApplicationContext();
			savePref(ctx, PosConfig.getInstance().custIdKey, custId);
		}

		// Comparison ignores case; a different id returns false without updating status or KSN.
		if (custId.equalsIgnoreCase(sCustId)) {
			// 同步更新realKsn
			if (realKsn == null || realKsn.equalsIgnoreCase("")) {
				if (sKsn != null && sKsn.length() == 16) {
					realKsn = sKsn;
					PosConfig.getInstance();
					Context ctx = MyApplication.getInstance().getApplicationContext();
					savePref(ctx, PosConfig.getInstance().useKsnKey, realKsn);
				}
			}

			// Status is stored and persisted before the KSN comparison, so it is updated even when
			// the method then returns false for a KSN mismatch.
			custStatus = sStatus;
			PosConfig.getInstance();
			Context ctx = MyApplication.getInstance().getApplicationContext();
			savePref(ctx, PosConfig.getInstance().custStatusKey, String.valueOf(custStatus));

			// When the server sends no KSN, the comparison and IMEI rebinding are skipped and the
			// result is true.
			if (sCustId != null && sKsn != null) {
				if (!realKsn.equalsIgnoreCase(sKsn)) {
					return res;
				}
				// On a KSN match the current device IMEI becomes the binding; if deviceImei is
				// null, savePref skips the write, so the stored value stays while the field
				// becomes null.
				bindImei = deviceImei;
				PosConfig.getInstance();
				savePref(MyApplication.getInstance().getApplicationContext(), PosConfig.getInstance().useImeiKey, bindImei);
			}
			res = true;
		}
		return res;
	}

	/**
	 * 清除系统刷卡信息
	 */
	public final void clearData() {
		/** 当前磁道数据 */
		cardTrack = "";
		/** KSN */
		this.ksn = "";
		/** PPPData */
		this.cardData = "";
		// Fields become empty strings rather than null, and realCardNo is cleared too, unlike
		// setData.
		this.swipeStatus = 0;
		this.chipStatus = 0;
		this.pinStatus = 0;
		this.track2 = "";
		this.maskedPan = "";
		this.expiryDate = "";
		this.serviceCode = "";
		this.realCardNo = "";
	}

	/**
	 * 程序启动加载数据
	 * 
	 * @param ctx
	 */
	public final void loadData(Context ctx) {

		// Mode 0 is MODE_PRIVATE, the same file and mode the writers use.
		SharedPreferences settings = ctx.getSharedPreferences(PREFS_NAME, 0);
		// 读取版本信息
		feeRev = settings.getString(feeRevKey, defaultDate);
		bankRev = settings.getString(bankRevKey, defaultDate);
		debitBanks = settings.getString(bank1Key, debitBanks);
		creditBanks = settings.getString(bank2Key, creditBanks);
		regPactRev = settings.getString(regPactRevKey, defaultDate);
		regPact = settings.getString(regPactKey, regPact);
		posPactRev = settings.getString(posPactRevKey, defaultDate);
		posPact = settings.getString(posPactKey, posPact);
		helpInfoRev = settings.getString(helpInfoRevKey, defaultDate);
		helpInfo = settings.getString(helpInfoKey, helpInfo);
		md5KeyRev = settings.getString(md5KeyRevKey, defaultDate);
		// Keys fall back to null; syncKeys returns -1 if any of the three is still null after its
		// reply.
		md5Key = settings.getString(md5KeyKey, null);
		String temp = "md5key:" + md5Key;

		operKeyRev = settings.getString(operKeyRevKey, defaultDate);
		operKey = settings.getString(operKeyKey, null);
		String temp1 = "mOper_key:" + operKey;

		userPayKeyRev = settings.getString(userPayKeyRevKey, defaultDate);
		userPayKey = settings.getString(userPayKeyKey, null);
		String temp2 = "mUser_Paykey:" + userPayKey;

		// 读取key信息
		String tmpKey = settings.getString(ksnTagKey, null);
		// The stored serialized strings, null on a first run, are handed to KsnCache and
		// FeeChecker to rebuild their records.
		ksnList.initKsnList(tmpKey);

		// 读取费率索引信息
		tmpKey = settings.getString(feeTagKey, null);
		feeRecords.initFee(tmpKey);

		// 读取ckey
		String temK = "YOUR_DES_KEY";
		// cKey and htKey come from DES-decrypting constant Base64 text with a constant key, not
		// from preferences.
		tmpKey = DesCrypto.decrypt(temK, "8+1aiuDGCK4=\n");
		temp = "ckey:" + tmpKey;
		cKey = tmpKey;
		// HtKey
		temK = "YOUR_DES_KEY";
		tmpKey = DesCrypto.decrypt(temK, "uW+wj4e7K38=\n");
		temp = "HtKey:" + tmpKey;
		htKey = tmpKey;

		// 读取用户账户
		tmpKey = settings.getString(custIdKey, null);
		if (tmpKey != null) {
			custId = tmpKey;
		}
		tmpKey = settings.getString(custStatusKey, null);

		if (tmpKey != null) {
			// The only writer in this class stores String.valueOf of an int, so the value parses.
			this.custStatus = Integer.valueOf(tmpKey);
		}

		TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		// getDeviceId can return null; isPhoneBound then reports that the IMEI is unavailable.
		deviceImei = tm.getDeviceId();

		// realKsn and bindImei are overwritten only when stored, so a first run keeps "", which
		// isPhoneBound treats as cleared data.
		tmpKey = settings.getString(useKsnKey, null);
		if (tmpKey != null) {
			realKsn = tmpKey;
		}
		// IMEI
		tmpKey = settings.getString(useImeiKey, null);
		if (tmpKey != null) {
			bindImei = tmpKey;
		}
		temp = "getalldataInfo:realksn:" + realKsn + ":" + bindImei;
	}

	/**
	 * 根据当前自带KSN，加密当前的卡号,如果未传递KSN，则采用保存的realKsn
	 * 
	 * @param cardNo
	 *            明文卡号
	 * @param expiry
	 *            明文卡有效期
	 * @param strksn
	 *            当前ksn
	 */
	public final boolean encryptCardData(Context ctx, String cardNo, String expiry, String strksn) {
		// 用于加密的临时密钥
		String tmpksn = strksn;
		// Only null falls back to the stored realKsn; an empty string is passed through unchanged.
		if (tmpksn == null)
			tmpksn = realKsn;

		boolean res = false;
		// At least 16 characters are required here, so a 15-digit number that checkBankCard
		// accepts is rejected.
		if (cardNo == null || cardNo.length() < 16) {
			Toast.makeText(ctx, "卡号长度不对", Toast.LENGTH_LONG).show();
		} else {
			maskedPan = cardNo;
			realCardNo = cardNo;
			// Only a 4-character expiry replaces the current one; otherwise the previous value is
			// kept, and if that is empty the "9999" placeholder is used, which hasValidExpiry and
			// resetMaskedPan treat as no expiry.
			if (expiry != null && expiry.length() == 4) {
				expiryDate = expiry;
			}
			if (expiryDate == null || expiryDate.length() == 0) {
				expiryDate = "9999";
			}
			// 加密卡号和有效期
			if (!MyApplication.getInstance().encryptData(tmpksn, maskedPan, expiryDate)) {
				Toast.makeText(ctx, "加密数据出错", Toast.LENGTH_LONG).show();
			} else
				res = true;
		}

		return res;
	}

	/**
	 * 添加或更新Key
	 * 
	 * @param keydt
	 *            from server
	 * @return same OK? boolean for init
	 */
	public final boolean updateKsnInfo(Map keydt) {
		// KsnCache returns a fee code or failCode; only a real code replaces feeCode, and true
		// means it was replaced.
		String chk = ksnList.addKsn(keydt);
		boolean upFlag = false;
		if (chk != null && !chk.equalsIgnoreCase(failCode)) {
			feeCode = chk;
			upFlag = true;
		}
		return upFlag;
	}

	/**
	 * 对外提供交易服务
	 * 
	 * @return
	 */
	public final PayService getServiceApi() {
		return serviceApi;
	}

	/**
	 * 检查商户认证状态是否允许继续操作
	 * 
	 * @param ctx
	 * @return boolean
	 */
	public final boolean checkAuthStatus(Context ctx) {
		boolean res = true;
		// Statuses 2 and 8 through 11 pass with no message; 0, 1 and 4 through 7 show a reason and
		// fail; 3 and any other value fail silently.
		if (custStatus == 2 || custStatus == 8 || custStatus == 9 || custStatus == 10 || custStatus == 11)
			;
		else if (custStatus == 0) {
			Toast.makeText(ctx, "上传身份证,进行实名认证", Toast.LENGTH_LONG).show();
			res = false;
		} else if (custStatus == 1) {
			Toast.makeText(ctx, "身份证验证已通过但银行卡验证未通过", Toast.LENGTH_LONG).show();
			res = false;
		} else if (custStatus == 4) {
			Toast.makeText(ctx, "正在审核", Toast.LENGTH_LONG).show();
			res = false;
		} else if (custStatus == 5) {
			Toast.makeText(ctx, "身份证已上传,等待审核", Toast.LENGTH_LONG).show();
			res = false;
		} else if (custStatus == 6) {
			Toast.makeText(ctx, "审核后,银行卡验证未通过", Toast.LENGTH_LONG).show();
			res = false;
		} else if (custStatus == 7) {
			Toast.makeText(ctx, "审核后,身份证未通过", Toast.LENGTH_LONG).show();
			res = false;
		} else if (custStatus == 8) {
			Toast.makeText(ctx, "商户认证状态异(08)", Toast.LENGTH_LONG).show();
			res = false;
		} else if (custStatus == 9) {
			Toast.makeText(ctx, "商户认证状态异(09)", Toast.LENGTH_LONG).show();
			res = false;
		} else if (custStatus == 10) {
			Toast.makeText(ctx, "商户认证状态异(10)", Toast.LENGTH_LONG).show();
			res = false;
		} else if (custStatus == 11) {
			Toast.makeText(ctx, "商户认证状态异(11)", Toast.LENGTH_LONG).show();
			res = false;
		} else {
			res = false;
		}

		return res;
	}

	/**
	 * 检查当前的状态能否上传身份证
	 * 
	 * @param ctx
	 * @return boolean
	 */
	public final boolean checkUploadStatus(Context ctx) {
		boolean res = true;
		// Upload is allowed for 0, 5 and 7; 1, 2 and 6 are told verification already passed; every
		// other value, including 3, 4 and 8 or higher, gets the under-review message.
		if (custStatus == 0 || custStatus == 5 || custStatus == 7)
			;
		else if (custStatus == 2 || custStatus == 1 || custStatus == 6) {
			Toast.makeText(ctx, "身份证验证已通过,不用上传", Toast.LENGTH_LONG).show();
			res = false;
		} else {
			Toast.makeText(ctx, "正在审核,不能上传", Toast.LENGTH_LONG).show();
			res = false;
		}

		return res;
	}

	/**
	 * 添加或更新Key
	 * 
	 * @param keydt
	 *            from server
	 * @return same OK? boolean for init
	 */
	public final boolean updateKsnInfoByString(String keydt) {
		// Same outcome as updateKsnInfo, but the record comes as a serialized string checked by
		// KsnCache.checkKsn.
		String chk = ksnList.checkKsn(keydt);
		boolean upFlag = false;
		if (chk != null && !chk.equalsIgnoreCase(failCode)) {
			feeCode = chk;
			upFlag = true;
		}
		return upFlag;
	}

	/**
	 * 返回包含当前用户的前缀路径
	 * 
	 * @return String
	 */
	public final String getPathPrefix() {
		// With an empty custId the result is "/quanpay_n_t//".
		return "/" + pathSegment + "/" + custId + "/";
	}

	/**
	 * 转帐时卡号是否合法
	 * 
	 * @param card
	 *            待检测的卡号
	 * @return 卡号是否能用于转帐
	 */
	public final boolean checkIsSkCard(String card) {
		boolean res = false;
		// A missing or different card clears expiryDate, so hasValidExpiry fails until a card is
		// read again; the comparison ignores case.
		if (realCardNo == null || card == null) { // 必须先刷卡
			expiryDate = "";// 还原用户的状态
		} else {
			if (!realCardNo.equalsIgnoreCase(card)) { // 卡号变更
				expiryDate = "";// 还原用户的状态
			} else {
				res = true;
			}
		}
		return res;
	}

	/**
	 * 检查当前手机是否为商户绑定的手机
	 * 
	 * @return boolean
	 */
	public final boolean isPhoneBound() {
		boolean res = false;
		// Checks run in order: device IMEI known, binding data present, IMEIs equal; the first
		// failure sets statusMessage.
		if (this.deviceImei == null) {
			statusMessage = "本机系统IMEI为空,不支持!";
		} else {
			if (this.bindImei == null || this.bindImei.equalsIgnoreCase("") || this.realKsn == null || this.realKsn.equalsIgnoreCase("")) {
				statusMessage = "系统数据被清空,请先用无卡登录!";
			} else if (!this.bindImei.equalsIgnoreCase(this.deviceImei)) {
				statusMessage = "手机终端和商户不一致,需进行换绑手机终端";
			} else {
				res = true;
			}
		}

		return res;
	}

	/**
	 * 手机绑定的IMEI号和当前载机硬件IMEI的匹配判断
	 * 
	 * @return boolean
	 */
	public final boolean isImeiMismatch() {
		// True only when both IMEIs are known, the binding is non-empty and they differ; unknown
		// values count as no mismatch, unlike in isPhoneBound.
		return !(this.bindImei == null || this.deviceImei == null || this.bindImei.equalsIgnoreCase("") || this.bindImei.equalsIgnoreCase(this.deviceImei));
	}

	/**
	 * 启动时抓取fee和bank信息并配置这些信息
	 * 
	 * @return
	 */
	public final int syncKeys() {
		// 加载参数
		Map lMap = new LinkedHashMap();
		// Sends the current revision strings; each reply field is adopted below only when the
		// reply carries its matching revision.
		lMap.put("oper_id", operatorId);
		lMap.put("fee_rev", feeRev);
		lMap.put("bank_rev", bankRev);
		lMap.put("md5key_rev", md5KeyRev);
		lMap.put("oper_key_rev", operKeyRev);
		lMap.put("user_pay_key_rev", userPayKeyRev);

		Map resMap = serviceApi.queryInfo(lMap);

		// Returns -1 for an empty reply, -2 for RspCod 99992 and -1 for any other non-success; a
		// reply without RspCod throws NullPointerException at equals.
		if (resMap == null || resMap.isEmpty() || resMap.size() == 0) {
			return -1;
		}

		String tmpString = (String) resMap.get("RspCod");
		if (tmpString.equals("99992")) {
			return -2;
		} else if (!isSuccess(tmpString)) {
			return -1;
		}

		// 费率信息
		feeRev = (String) resMap.get("fee_rev");

		// 银行卡信息
		bankRev = (String) resMap.get("bank_rev");
		if (bankRev != null) {
			// At least two bank entries are required. Each Bank value is split on a space; a first
			// token of "2" sets debitBanks, anything else sets creditBanks, so "2 A|B" gives
			// debitBanks "A|B".
			ArrayList recordList = (ArrayList) resMap.get("banks");
			if (recordList.size() < 2) {
				return -1;
			}
			List<String> tList1 = Arrays.asList(((String) ((Map) recordList.get(0)).get("Bank")).split(" "));
			if (tList1.get(0).equals("2")) {
				if (tList1.get(1) != null)
					debitBanks = tList1.get(1);
			} else {
				if (tList1.get(1) != null)
					creditBanks = tList1.get(1);
			}
			// The second entry is handled the same way; if both entries have the same type, the
			// second overwrites the first.
			tList1 = Arrays.asList(((String) ((Map) recordList.get(1)).get("Bank")).split(" "));
			if (tList1.get(0).equals("2")) {
				if (tList1.get(1) != null)
					debitBanks = tList1.get(1);
			} else {
				if (tList1.get(1) != null)
					creditBanks = tList1.get(1);
			}
		}

		// Md5Key权限管理信息
		md5KeyRev = (String) resMap.get("md5key_rev");

		// Each key is replaced only when its revision is present; an absent revision keeps the
		// loaded key but leaves the revision null, so that group is not saved.
		if (md5KeyRev != null) {
			md5Key = (String) resMap.get("md5_key");
		}

		// Oper_key权限管理信息
		operKeyRev = (String) resMap.get("oper_key_rev");

		if (operKeyRev != null) {
			operKey = (String) resMap.get("oper_key");
		}

		// mUser_Paykey权限管理信息
		userPayKeyRev = (String) resMap.get("user_pay_key_rev");

		if (userPayKeyRev != null) {
			userPayKey = (String) resMap.get("user_pay_key");
		}

		// All three keys must be known, loaded or received, or -1 is returned before anything is
		// persisted, leaving the in-memory updates above unsaved.
		if (md5Key == null || operKey == null || userPayKey == null) {
			return -1;
		}

		if (feeRev != null) {
			lMap.clear();
			lMap.put("oper_id", operatorId);
			lMap.put("fee_rev", feeRev);
			// A second request with the updated fee revision; its record list replaces the fee
			// records, and its fee_rev replaces feeRev again.
			Map resMap2 = serviceApi.queryPayStatus(lMap);

			if (resMap2 == null || resMap2.isEmpty() || resMap2.size() == 0) {
				return -1;
			}

			tmpString = (String) resMap2.get("RspCod");
			if (!isSuccess(tmpString)) {
				return -1;
			}

			ArrayList recordList = (ArrayList) resMap2.get("record");
			if (recordList == null) {
				return -1;
			}
			feeRev = (String) resMap2.get("fee_rev");

			// getInstance returns this same object when the instance was created through it.
			getInstance().feeRecords.setFeeList(recordList);

		}

		// All changed groups go through one editor and one commit; each group is written only when
		// its revision is non-null.
		Context ctx = MyApplication.getInstance().getApplicationContext();
		SharedPreferences settings = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		if (feeRev != null) {
			editor.putString(feeRevKey, feeRev);
			String key = feeRecords.getFee();
			editor.putString(feeTagKey, key);
		}

		if (bankRev != null) {
			editor.putString(bankRevKey, bankRev);
			editor.putString(bank1Key, debitBanks);
			editor.putString(bank2Key, creditBanks);
		}

		if (md5KeyRev != null) {
			editor.putString(md5KeyRevKey, md5KeyRev);
			editor.putString(md5KeyKey, md5Key);
		}

		if (operKeyRev != null) {
			editor.putString(operKeyRevKey, operKeyRev);
			editor.putString(operKeyKey, operKey);
		}

		if (userPayKeyRev != null) {
			editor.putString(userPayKeyRevKey, userPayKeyRev);
			editor.putString(userPayKeyKey, userPayKey);
		}

		editor.commit();

		return 1;
	}

	/**
	 * 同步注册协议、POS协议和帮助信息
	 * 
	 * @return
	 */
	public final int syncPactConfig() {
		// 加载参数
		Map lMap = new LinkedHashMap();
		// 加载参数
		String temp = "InitConfig_Pact:oper_id:" + operatorId;
		temp = "InitConfig_Pact:reg_pact_rev:" + regPactRev;
		temp = "InitConfig_Pact:pos_pact_rev:" + posPactRev;
		temp = "InitConfig_Pact:help_info_rev" + helpInfoRev;

		lMap.put("oper_id", operatorId);
		lMap.put("reg_pact_rev", regPactRev);
		lMap.put("pos_pact_rev", posPactRev);
		lMap.put("help_info_rev", helpInfoRev);

		// Same return codes as syncKeys: -1 for an empty reply or failure, -2 for 99992, 1 after
		// saving.
		Map resMap = serviceApi.queryPactInfo(lMap);
		if (resMap == null || resMap.isEmpty() || resMap.size() == 0) {
			return -1;
		}

		String tmpString = (String) resMap.get("RspCod");
		if (tmpString.equals("99992")) {
			return -2;
		} else if (!isSuccess(tmpString)) {
			return -1;
		}

		// Each text is replaced only when its revision is present; a null revision is not saved
		// and counts toward isPactEmpty.
		regPactRev = (String) resMap.get("reg_pact_rev");
		temp = "reg_pact_rev:" + regPactRev;

		if (regPactRev != null) {
			regPact = (String) resMap.get("reg_pact");
		}

		posPactRev = (String) resMap.get("pos_pact_rev");
		temp = "pos_pact_rev:" + posPactRev;

		if (posPactRev != null) {
			posPact = (String) resMap.get("pos_pact");
			posPactLoaded = true;
		}

		helpInfoRev = (String) resMap.get("help_info_rev");
		temp = "help_info_rev:" + helpInfoRev;

		if (helpInfoRev != null) {
			helpInfo = (String) resMap.get("help_info");
		}

		// 保存参数
		Context ctx = MyApplication.getInstance().getApplicationContext();
		SharedPreferences settings = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		if (regPactRev != null) {
			editor.putString(regPactRevKey, regPactRev);
			editor.putString(regPactKey, regPact);
		}

		if (posPactRev != null) {
			editor.putString(posPactRevKey, posPactRev);
			editor.putString(posPactKey, posPact);
		}

		if (helpInfoRev != null) {
			editor.putString(helpInfoRevKey, helpInfoRev);
			editor.putString(helpInfoKey, helpInfo);
		}

		editor.commit();

		return 1;
	}

	/**
	 * 检查是否要同步配置
	 * 
	 * @return
	 */
	public final boolean isPactEmpty() {
		// After loadData every revision is at least defaultDate, so this is true only before
		// loadData or after a reply lacking all three revisions.
		return regPactRev == null && posPactRev == null && helpInfoRev == null;
	}

	/** 当前磁道数据 */
	String cardTrack;

	/**
	 * The three status counters are set to 0 by setData and clearData.
	 */
	int swipeStatus;

	int chipStatus;

	int pinStatus;

	/** 2磁道数据 */
	String track2;

	/** PPPData */
	String cardData;

	/** 卡服务类型 */
	String serviceCode;

	public final boolean isFeeSettable() {
		return canSetFee == 1;
	}

	public final boolean isT0FeeType() {
		return defaultFeeType == 7;
	}

	/**
	 * 格式化pwd=银行卡后四位重复两次
	 */
	public final String formatUserPayPwd() {
		String tmp = "";
		// Doubles the last four characters of whatever maskedPan holds, so "6222001234567890"
		// gives "78907890"; call it after encryptCardData or resetMaskedPan so the field holds the
		// card number, since fewer than four characters throws StringIndexOutOfBoundsException.
		tmp = maskedPan.substring(maskedPan.length() - 4, maskedPan.length());
		tmp = tmp + tmp;
		return tmp;
	}

	/**
	 * 在用于转帐时判断当前用户的有效期是否正确
	 * 
	 * @return
	 */
	public final boolean hasValidExpiry() {
		// Requires exactly 4 characters that are not the "9999" placeholder.
		return expiryDate != null && expiryDate.length() == 4 && !expiryDate.equalsIgnoreCase("9999");
	}
}
