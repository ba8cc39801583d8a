/*
 * Error record carried by failed requests and auth messages: a code, message, query, market, IP
 * and round-trip time. Setters return this so that values can be chained, as EchoController does
 * when it builds its code-99 error.
 */
package com.drateto.a.quote.error;

public class ErrorInfo {

    int errCode;
    String rtt;
    /**
     * EchoController reads the query as the failed server address when it prunes its server lists.
     */
    String query;
    String market;
    String message;
    String ip;

    public ErrorInfo() {

    }

    /**
     * Leaves the query, market, IP and round-trip time null.
     */
    public ErrorInfo(int code, String msg) {
        this.errCode = code;
        this.message = msg;
    }

    public ErrorInfo setErrCode(int errCode) {
        this.errCode = errCode;
        return this;
    }

    public ErrorInfo setIp(String ip) {
        this.ip = ip;
        return this;
    }

    public String getMessage() {
        return message;
    }

    public int getErrCode() {
        return errCode;
    }

    public ErrorInfo setMarket(String market) {
        this.market = market;
        return this;
    }

    public ErrorInfo setMessage(String message) {
        this.message = message;
        return this;
    }

    public String getQuery() {
        return query;
    }

    public ErrorInfo setRtt(String rtt) {
        this.rtt = rtt;
        return this;
    }

    public ErrorInfo setQuery(String query) {
        this.query = query;
        return this;
    }

    @Override
    public String toString() {
        // Labels the code err_code, while the field is named errCode.
        return "ErrorInfo{" +
                "err_code=" + errCode +
                ", rtt='" + rtt + '\'' +
                ", query='" + query + '\'' +
                ", market='" + market + '\'' +
                ", message='" + message + '\'' +
                ", ip='" + ip + '\'' +
                '}';
    }
}
