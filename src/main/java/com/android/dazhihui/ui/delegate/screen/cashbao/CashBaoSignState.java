/*
 * Immutable snapshot of an account's sign-up state, Serializable so it can travel in a Bundle
 * extra between screens.
 */
package com.android.dazhihui.ui.delegate.screen.cashbao;

import java.io.Serializable;

public class CashBaoSignState implements Serializable {

    public final boolean hasRiskCheck;
    public final boolean extraFlag;
    public final boolean hasIdVerified;
    public final boolean hasBankBinding;
    public final boolean hasTradePassword;
    public final boolean hasAgreement;
    public final String accountCode;
    public final String accountName;
    public final String branchName;

    /**
     * Parameter order differs from field order, and callers pass arguments by position: three
     * strings, then risk check, extraFlag, bank binding, ID, trade password and agreement. A
     * reordered signature would silently swap flags at the call site.
     */
    public CashBaoSignState(String accountCode, String accountName,
                            String branchName, boolean hasRiskCheck,
                            boolean extraFlag, boolean hasBankBinding,
                            boolean hasIdVerified, boolean hasTradePassword,
                            boolean hasAgreement) {
        this.accountCode = accountCode;
        this.accountName = accountName;
        this.branchName = branchName;
        this.hasRiskCheck = hasRiskCheck;
        this.extraFlag = extraFlag;
        this.hasAgreement = hasAgreement;
        this.hasBankBinding = hasBankBinding;
        this.hasIdVerified = hasIdVerified;
        this.hasTradePassword = hasTradePassword;
    }
}
