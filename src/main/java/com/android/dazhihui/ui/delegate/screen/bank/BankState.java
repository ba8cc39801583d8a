/*
 * Holds app-wide static bank state (a loaded flag, the selected bank, a default bank type of 1 and
 * an enabled flag of "1") plus a plain record for one bank account's fields. Static fields are
 * shared by every caller, so a write anywhere is seen everywhere.
 */
package com.android.dazhihui.ui.delegate.screen.bank;

public class BankState {
	public static boolean loaded=false;
	public static String selectedBank;
	public static Integer defaultBankType=1;
	public static String enabledFlag = "1";
	public static class BankAccountInfo{
		public String bankName;
		public String bankCode;
		public String availableFunds;
		public String withdrawableFunds;
		public String bondTransferPassword;
		public String bondToBankPassword;
		public String queryBankPassword;
		public String fundAccount;
		public String fundBalance;
		public String currency;
		public String activeFlag;
		public String level;
		/**
		 * True only when activeFlag is exactly "1". Null, "0", " 1" or any other value counts as
		 * inactive.
		 */
		public boolean isActive(){
			return (activeFlag!=null&&activeFlag.equals("1"));
		}
		@Override
		public String toString() {
			return "银行名称：" + bankName + "\t银行代码：" + bankCode + "\t可用资金：" + availableFunds + "\t可取资金：" + withdrawableFunds
					+ "\t银行转证券需要密码：" + bondTransferPassword + "\t证券转银行需要密码：" + bondToBankPassword + "\t查询银行需要密码：" + queryBankPassword
					+ "\t资金账号：" + fundAccount + "\t资金余额：" + fundBalance + "\t币种：" + currency + "Level:" + level;
		}
	}
}
