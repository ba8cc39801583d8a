/*
 * Bean that a JSON parser fills by field name and that offers only getters. The same class is the
 * whole answer, carrying error_no, error_info and results, and also each row of results, which
 * carries the card fields. Whichever set a level does not use stays null.
 */
package com.jalvirex.account.v4.mobile.account.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Answer of the ID-card upload with OCR: {"error_no","error_info","results":[{...}]}; the front
 * gives the holder's data, the back the issuing office and validity.
 */
public class IdentityCard {
    private String error_no;
    private String error_info;
    /**
     * Each row is itself an IdentityCard; null when the answer has no "results" key.
     */
    private List<IdentityCard> results;

    private String idno;
    private String custname;
    private String sex;
    /**
     * The JSON key "native" is a Java keyword, so it is mapped onto a field of another name.
     */
    @SerializedName("native")
    private String nativeAdress;
    private String birthday;
    private String ethnicname;
    private String policeorg;
    /**
     * The validity dates are kept as the strings the server sends; nothing here parses them.
     */
    private String idbegindate;
    private String idenddate;
    private String filepath;
    private String secret;

    public String getError_no() {
        return error_no;
    }

    public String getError_info() {
        return error_info;
    }

    public List<IdentityCard> getResults() {
        return results;
    }

    public String getIdno() {
        return idno;
    }

    public String getCustname() {
        return custname;
    }

    public String getSex() {
        return sex;
    }

    public String getNativeAdress() {
        return nativeAdress;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getEthnicname() {
        return ethnicname;
    }

    public String getPoliceorg() {
        return policeorg;
    }

    public String getIdbegindate() {
        return idbegindate;
    }

    public String getIdenddate() {
        return idenddate;
    }

    public String getFilepath() {
        return filepath;
    }

    public String getSecret() {
        return secret;
    }
}
