package com.android.dazhihui.ui.delegate.screen.xwr;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * State and helpers of the pledge-financing (小微融) screens. showXwrInfo reads the customer's
 * flags (12764 answer field 1739, one character a flag: [0] credit already authorised,
 * [1] authorised type, [2] personal customer) and opens the risk questionnaire, which leads on to
 * the credit authorisation or straight to XwrTradeMenu.
 */
public class XwrHelper {
    /** The questionnaire runs for the pledge-financing business (not the plain risk test). */
    public static boolean isXwr = false;
    /** The customer has done the credit authorisation already. */
    public static boolean hasAuthorized = false;
    /** The authorisation sent as 1350 is the already-authorised kind (1) rather than new (2). */
    public static boolean isAuthType = false;
    /** Only personal customers may authorise in the app. */
    public static boolean isPersonalCustomer = true;

    public static void showXwrInfo(Activity activity, char[] flags) {
        if (activity == null || flags == null) {
            return;
        }
        isXwr = true;
        hasAuthorized = flags.length > 0 && flags[0] == '1';
        isAuthType = flags.length > 1 && flags[1] == '1';
        isPersonalCustomer = flags.length <= 2 || flags[2] == '1';
        Bundle bundle = new Bundle();
        bundle.putInt("type", 1);
        Intent intent = new Intent(activity, XwrZxsx.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /** A shareholder account for display, never null. */
    public static String formatAccount(String account) {
        return account == null ? "" : account.trim();
    }

    /** The end date (yyyyMMdd) of a financing that starts on startDate and runs termDays days. */
    public static String calcValue(String startDate, String termDays) {
        if (startDate == null || termDays == null) {
            return "";
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(format.parse(startDate.trim()));
            calendar.add(Calendar.DAY_OF_YEAR, Integer.parseInt(termDays.trim()));
            return format.format(calendar.getTime());
        } catch (ParseException e) {
            return "";
        } catch (NumberFormatException e) {
            return "";
        }
    }

    /** The pledge variety's name, or its code when the name is missing. */
    public static String getVarietyText(String varietyName, String variety) {
        if (varietyName != null && varietyName.trim().length() > 0) {
            return varietyName;
        }
        return variety == null ? "" : variety;
    }
}
