package com.android.dazhihui.ui.model.stock;

import java.io.Serializable;

/**
 * The tabs of the CDR screen (MarketCDRScreen): each entry's name, link (the tab id) and
 * statistics id.
 */
public class CDRMenuVo implements Serializable {
    private static final long serialVersionUID = 1L;

    public static class MenuItem implements Serializable {
        private static final long serialVersionUID = 1L;
        public String fname;
        public String urlPath;
        public int countid;
    }
}
