/*
 * Converts a board label and a ranking label into numeric request fields, all set once in the
 * constructor. Board and rank setters write separate fields, so their call order does not change
 * the result. Any label not matched keeps the field defaults: board 0, sortOrder 0, rankType 0,
 * descending 0, rankCode 10.
 */
package com.android.dazhihui.ui.screen.stock.market;

/**
 * 板块筛选：boardName / rankName 映射到 board + rankType + rankCode 等请求参数。
 */
class MarketBoardFilter {
    String boardName;
    String rankName;

    int board = 0;
    int sortOrder = 0;
    int rankType = 0;
    byte descending = 0;
    int rankCode = 10;

    MarketBoardFilter(String boardName, String rankName) {
        this.boardName = boardName;
        this.rankName = rankName;
        // Both labels must be non-null, because switching on a null String throws
        // NullPointerException.
        applyBoardType(boardName);
        applyRankType(rankName);
    }

    /**
     * 板块下拉选择编码：chooseExponent 为 0 时按 legacyChooseIndex 返回 0 或 1，否则返回 2。
     */
    static int encodeLunDenBoardMode(int chooseExponent, int legacyChooseIndex) {
        if (chooseExponent == 0) {
            // For example, (0, 10) gives 0 and (0, 5) gives 1, while any nonzero chooseExponent
            // gives 2.
            return legacyChooseIndex == 10 ? 0 : 1;
        }
        return 2;
    }

    private void applyRankType(String value) {
        switch (value) {
            case "涨幅榜":
                rankType = 1;
                break;
            case "跌幅榜":
                // Shares rankType 1 with the gainers label but adds descending 1 and rankCode 11.
                rankType = 1;
                descending = 1;
                sortOrder = 0;
                rankCode = 11;
                break;
            case "成交榜":
                // Leaves rankCode at its default of 10.
                rankType = 3;
                sortOrder = 3;
                break;
            default:
                break;
        }
    }

    private void applyBoardType(String value) {
        switch (value) {
            // Short and long forms of a label map to the same board code.
            case "精选层":
            case "精选":
                board = 47;
                break;
            case "基础层":
            case "基础":
                board = 124;
                break;
            case "创新层":
            case "创新":
                board = 125;
                break;
            case "两网及退市":
                board = 28;
                break;
            case "优先股":
                board = 46;
                break;
            case "挂牌公司":
                board = 29;
                break;
            case "做市":
            case "做市交易":
                board = 45;
                break;
            case "集合竞价":
            case "集合竞价交易":
                board = 127;
                break;
            case "连续竞价":
            case "连续竞价交易":
                board = 126;
                break;
            default:
                break;
        }
    }
}
