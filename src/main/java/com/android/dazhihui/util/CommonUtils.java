/*
 * Static helpers: yyyyMMdd date arithmetic and formatting, number parsing that falls back to zero,
 * stream and asset reading, bitmap downsampling, string masking, URL helpers, and runtime
 * permission checks. Each parseXOrZero first tests the text with the matching isX method, so
 * malformed text yields 0 rather than an exception. checkPhonePermission may request
 * READ_PHONE_STATE or open showPermissionDialog, whose confirm button sends the user to the app's
 * system settings page.
 */
package com.android.dazhihui.util;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.widget.CommonDialog;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.R;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

public class CommonUtils {
    // 模拟器特征文件
    private static String[] qemuFiles = {"/system/lib/libc_malloc_debug_qemu.so", "/sys/qemu_trace", "/system/bin/qemu-props"};

    public static String formatDateParts(String[] dates, String sDe) {
        Calendar c = Calendar.getInstance();
        // Calendar months are zero-based, hence the minus one. dates needs at least three
        // elements. A missing or non-numeric month becomes -1, which the lenient Calendar rolls to
        // December of the year before.
        c.set(CommonUtils.parseIntOrZero(dates[0]),
                CommonUtils.parseIntOrZero(dates[1]) - 1,
                CommonUtils.parseIntOrZero(dates[2]));
        return new SimpleDateFormat(sDe).format(c.getTime());
    }

    /**
     * @param date3 如果为空，默认当前日期
     * @param days  date3为空时生效，往后推几天
     */
    public static Calendar toCalendar(String date3, int days) {
        SimpleDateFormat SDF = new SimpleDateFormat("yyyyMMdd");
        Calendar cal = Calendar.getInstance();
        // If date3 fails to parse, cal keeps the current time it got from getInstance. days is
        // ignored whenever date3 is non-empty.
        try {
            Date date = new Date();//取时间
            if (!TextUtils.isEmpty(date3)) {
                date = SDF.parse(date3);
            } else {
                if (days > 0) {
                    // The shift is done in whole seconds: the current time is truncated to
                    // seconds, days*86400 is added, and the sum is scaled back to milliseconds.
                    // For example, days 2 adds 172800 s and drops the current milliseconds.
                    long addMillionSeconds = days * 60 * 60 * 24;//往后推算的秒数
                    long datemillionSeconds = date.getTime() / 1000;
                    date.setTime((datemillionSeconds + addMillionSeconds) * 1000);
                }
            }
            cal.setTime(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return cal;
    }

    /**
     * 计算两个日期之间相差的天数  startDate 开始时间  endDate 结束时间
     */
    public static int daysBetween(Date startDate, Date endDate) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        // Formatting and reparsing drops the time of day, so 23:59 one day and 00:01 the next
        // count as 1 day, not 0.
        Date sDate = sdf.parse(sdf.format(startDate));
        Date eDate = sdf.parse(sdf.format(endDate));
        Calendar cal = Calendar.getInstance();
        cal.setTime(sDate);
        long startTime = cal.getTimeInMillis();
        cal.setTime(eDate);
        long endTime = cal.getTimeInMillis();
        // Integer division truncates, and a negative result means endDate is before startDate. The
        // parseInt below throws NumberFormatException if the count exceeds the int range.
        long between_days = (endTime - startTime) / (1000 * 3600 * 24);
        return Integer.parseInt(String.valueOf(between_days));
    }

    public static String emptyToDash(String val) {
        return TextUtils.isEmpty(val) ? "--" : val;
    }

    public static String formatPercent(String val) {
        // new BigDecimal(double) takes the exact binary value. Rounding mode 4 is ROUND_HALF_UP,
        // and the value is not multiplied by 100. For example, "12.3456789" gives "12.3457%", and
        // non-numeric text gives "0.0000%".
        BigDecimal bdl = new BigDecimal(CommonUtils.parseDoubleOrZero(val));
        return bdl.setScale(4, 4).toString() + "%";
    }

    public static String streamToString(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Reads one byte at a time until -1 and decodes with the platform default charset. The
        // stream is left open for the caller to close.
        for (int b; (b = in.read()) != -1; ) {
            out.write(b);
        }
        return out.toString();
    }

    public static final String digits = "0123456789";

    public static String randomDigits(int length) {

        StringBuffer sb = new StringBuffer();

        Random rnd = new Random();

        // Each character is drawn independently from digits, so leading zeros can occur. A length
        // of 0 or less gives an empty string.
        for (int i = 0; i < length; i++) {

            sb.append(digits.charAt(rnd.nextInt(digits.length())));

        }

        return sb.toString();

    }

    public static String toDashedDate(String val) {
        String rslt = val;
        try {
            SimpleDateFormat oSdf = new SimpleDateFormat("yyyyMMdd");
            // Strict parsing rejects out-of-range fields such as month 13. On a parse failure, the
            // input is returned unchanged rather than reformatted.
            oSdf.setLenient(false);
            Date oDT = oSdf.parse(val);
            SimpleDateFormat oSdf1 = new SimpleDateFormat("yyyy-MM-dd");
            rslt = oSdf1.format(oDT);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return rslt;
    }

    //将日期往后推几天
    public static String addDays(String date3, int days) {
        String rtnstr = "";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        try {
            // This parse is lenient, and Calendar.add carries over into months and years. Negative
            // days move backwards, and any exception returns an empty string.
            Date date = sdf.parse(date3);
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            cal.add(Calendar.DATE, days);// 日期往后推days天的结果
            rtnstr = sdf.format(cal.getTime());
        } catch (Exception e) {
            Functions.logException(e);
        }
        return rtnstr;
    }

    /**
     * 根据计算的inSampleSize，得到压缩后图片
     */
    public static Bitmap decodeSampledBitmap(Resources res, int resId,
                                             int reqWidth, int reqHeight) {
        // 第一次解析将inJustDecodeBounds设置为true，来获取图片大小
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The bounds-only pass fills outWidth and outHeight without allocating pixels.
        // calculateInSampleSize needs those values before the real decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        // 调用上面定义的方法计算inSampleSize值
        options.inSampleSize = calculateInSampleSize(options, reqWidth,
                reqHeight);
        // 使用获取到的inSampleSize值再次解析图片
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeResource(res, resId, options);

        return bitmap;
    }

    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int reqWidth, int reqHeight) {
        // 源图片的高度和宽度
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        // Starting from half the source size, the sample size doubles while both halves divided by
        // it still reach the request, so the result is a power of two. For example, 1000 wide by
        // 2000 high with a request of 200 by 400 gives ratios 500 and 1000. Sizes 1 and 2 pass,
        // then at 4 the height test 250 >= 400 fails. So 4 is returned and the decode is 250 by
        // 500. An image that already fits gives 1.
        if (height > reqHeight || width > reqWidth) {
            // 计算出实际宽高和目标宽高的比率
            final int heightRatio = (height / 2);
            final int widthRatio = (width / 2);
            // 选择宽和高中最小的比率作为inSampleSize的值，这样可以保证最终图片的宽和高
            // 一定都会大于等于目标的宽和高。
            while (heightRatio / inSampleSize >= reqHeight
                    && widthRatio / inSampleSize >= reqWidth) {
                inSampleSize = inSampleSize * 2;
            }
        }
        return inSampleSize;
    }

    public static boolean isInteger(String str) {
        boolean rtnval = false;
        // Null or empty text is false without parsing. Integer.parseInt does not trim, so " 5" is
        // false.
        if (!TextUtils.isEmpty(str)) {
            try {
                Integer.parseInt(str);
                rtnval = true;
            } catch (NumberFormatException e) {
                rtnval = false;
            }
        }
        return rtnval;
    }

    public static int compareDouble(double v1, double v2) {
        // The exact binary values are compared, so 0.1+0.2 and 0.3 differ, while 0.0 and -0.0
        // compare equal. NaN or an infinity throws NumberFormatException.
        BigDecimal b1 = new BigDecimal(v1);
        BigDecimal b2 = new BigDecimal(v2);
        int result = b1.compareTo(b2);// b1<b2时返回-1,b1=b2时返回0,b1>b2时返回1
        return result;
    }

    public static boolean isLong(String str) {
        boolean rtnval = false;
        if (!TextUtils.isEmpty(str)) {
            try {
                Long.parseLong(str);
                rtnval = true;
            } catch (NumberFormatException e) {
                rtnval = false;
            }
        }
        return rtnval;
    }

    public static boolean isDouble(String str) {
        boolean rtnval = false;
        if (!TextUtils.isEmpty(str)) {
            try {
                // Double.parseDouble trims whitespace and also accepts "NaN", "Infinity" and a
                // trailing d or f, so all of these count as doubles here.
                Double.parseDouble(str);
                rtnval = true;
            } catch (NumberFormatException e) {
                rtnval = false;
            }
        }
        return rtnval;
    }

    public static boolean isFloat(String str) {
        boolean rtnval = false;
        if (!TextUtils.isEmpty(str)) {
            try {
                Float.parseFloat(str);
                rtnval = true;
            } catch (NumberFormatException e) {
                rtnval = false;
            }
        }
        return rtnval;
    }

    public static float parseFloatOrZero(String val) {
        float rtnval = 0.0f;
        if (CommonUtils.isFloat(val)) {
            rtnval = Float.parseFloat(val);
        }
        return rtnval;
    }

    public static int parseIntOrZero(String val) {
        int rlst = 0;
        // Integer text parses exactly. Otherwise a double is cast, which truncates toward zero and
        // clamps to the int range: "3.9" gives 3, "-3.9" gives -3 and "1e10" gives 2147483647.
        if (CommonUtils.isInteger(val)) {
            rlst = Integer.parseInt(val);
        } else if (CommonUtils.isDouble(val)) {
            rlst = (int) (Double.parseDouble(val));
        }
        return rlst;
    }

    public static long parseLongOrZero(String val) {
        long rlst = 0;
        // There is no decimal fallback here, unlike parseIntOrZero, so "3.9" gives 0.
        if (CommonUtils.isLong(val)) {
            rlst = Long.parseLong(val);
        }
        return rlst;
    }

    public static double parseDoubleOrZero(String val) {
        double rlst = 0;
        if (CommonUtils.isDouble(val)) {
            rlst = Double.parseDouble(val);
        }
        return rlst;
    }


    public static void closeStreamLogged(final Closeable closeable) {
        // A null argument is skipped, and an IOException is logged rather than thrown. closeStream
        // below does the same through logException.
        if (closeable != null) {
            try {
                closeable.close();
            } catch (final IOException e) {
                Functions.logError("", "Could not close stream", e);
            }
        }
    }

    public static String readAssetFile(String fileName) {
        StringBuffer sb = new StringBuffer();
        Reader in = null;
        BufferedReader br = null;
        try {
            in = new InputStreamReader(DzhApplication.getInstance().getApplicationContext().getAssets().open(fileName));
            br = new BufferedReader(in);
            String line;
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            Functions.logException(e);
        } finally {
            // Both readers are closed here whatever happened. Either may still be null if open()
            // failed, which closeStream skips.
            closeStream(in);
            closeStream(br);
        }
        return sb.toString();
    }

    public static void closeStream(final Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (final IOException e) {
                Functions.logException(e);
            }
        }
    }

    public static String maskString(String str) {
        // Keeps the last three characters and stars the rest, so "abcdef" becomes "***def".
        // Strings of three or fewer characters come back as they are. str must be non-null.
        if (str.length() > 3) {
            StringBuffer mask = new StringBuffer(str.length());
            for (int i = 0; i < str.length(); i++) {
                if (i > str.length() - 4) {
                    mask.append(str.charAt(i));
                } else {
                    mask.append('*');
                }
            }
            str = mask.toString();
        }
        return str;
    }

    /**
     * 检查手机识别码权限
     */
    public static boolean checkPhonePermission(BaseActivity activity) {
        boolean hasPermission = false;
        // On API 23 and above, the runtime grant is checked. Below that, a non-empty TradeSession
        // device id is taken as the permission being held.
        if (Build.VERSION.SDK_INT >= 23) {
            int targetSdkVersion = activity.getApplicationInfo().targetSdkVersion;
            if (targetSdkVersion >= Build.VERSION_CODES.M) {
                // 大于6.0应用判断是否拥有权限
                if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    hasPermission = true;
                } else {
                    hasPermission = false;
                }
            } else {
                if (android.support.v4.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    hasPermission = true;
                } else {
                    hasPermission = false;
                }
            }

            // If the system says a rationale should be shown, the permission is requested with
            // request code 100 and the answer arrives later in the activity's result callback.
            // Otherwise the settings dialog is shown, unless the market flag is 8663. Either way
            // this call returns false.
            if (!hasPermission) {
                boolean shouldRequest = ActivityCompat.shouldShowRequestPermissionRationale(activity,
                        Manifest.permission.READ_PHONE_STATE);
                if (shouldRequest) {
                    // 发起权限请求
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_PHONE_STATE}, 100);
                } else {
                    if (AppConfig.getMarketFlag() != 8663) {
                        //展示权限弹窗
                        showPermissionDialog(activity);
                    }
                }
            }

        } else {
            if (TextUtils.isEmpty(TradeSession.getDeviceId())) {
                if (AppConfig.getMarketFlag() != 8663) {
                    showPermissionDialog(activity);
                }
            } else {
                hasPermission = true;
            }
        }
        return hasPermission;
    }

    /**
     * 是否需要向用户说明手机信息权限的用途
     */
    public static boolean hasPhonePermission(BaseActivity activity) {
        boolean hasPhoneInfo = false;
        // Reports only whether the system wants a rationale shown; it does not check whether the
        // permission is granted.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_PHONE_STATE)) {
            hasPhoneInfo = true;
        } else {
            hasPhoneInfo = false;
        }
        return hasPhoneInfo;
    }

    /**
     * 显示权限获取弹窗
     */
    private static void showPermissionDialog(final BaseActivity activity) {
        CommonDialog commonDialog = new CommonDialog();
        commonDialog.setMessage(activity.getResources().getString(R.string.warn));
        final String t = "为保证您正常使用" + DzhApplication.getInstance().getResources().getString(R.string.app_name) + "，请前往权限管理中心打开“手机识别码”权限。";
        commonDialog.setContentText(t);
        // Confirm opens this app's system details page through a package URI. Cancel only closes
        // the dialog, and setCancelable(false) stops back presses from dismissing it.
        commonDialog.setConfirmButton("允许", new CommonDialog.DialogListener() {
            @Override
            public void onListener() {
                Intent i = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                i.setData(Uri.fromParts("package", activity.getPackageName(), null));
                activity.startActivity(i);
            }
        });
        commonDialog.setCancelButton("不允许", null);
        commonDialog.setCancelable(false);
        commonDialog.showDialog(activity);
    }

    /**
     * URL编码（UTF-8）
     */
    public static String urlEncode(String url) {
        try {
            // URLEncoder does form encoding, and the replacements turn spaces into %20 and leave !
            // ' ( ) ~ literal. For example, "a b!" gives "a%20b!". If UTF-8 were rejected, the
            // input comes back unchanged.
            url = URLEncoder.encode(url, "UTF-8").replaceAll("\\+", "%20")
                    .replaceAll("\\%21", "!").replaceAll("\\%27", "'")
                    .replaceAll("\\%28", "(").replaceAll("\\%29", ")")
                    .replaceAll("\\%7E", "~");
        } catch (UnsupportedEncodingException uee) {
        }
        return url;
    }

    /**
     * 简化版判断是否有某个权限
     */
    public static boolean hasPermission(Context context, String permission) {
        boolean hasPhoneInfo = false;
        // A null or empty name is false. Below API 23, permissions are granted at install time, so
        // true is returned without a check.
        if (TextUtils.isEmpty(permission)) return false;
        if (Build.VERSION.SDK_INT >= 23) {
            int targetSdkVersion = context.getApplicationInfo().targetSdkVersion;
            if (targetSdkVersion >= Build.VERSION_CODES.M) {
                // 大于6.0应用判断是否拥有权限
                if (ActivityCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
                    hasPhoneInfo = true;
                } else {
                    hasPhoneInfo = false;
                }
            } else {
                if (android.support.v4.content.ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
                    hasPhoneInfo = true;
                } else {
                    hasPhoneInfo = false;
                }
            }
        } else {
            hasPhoneInfo = true;
        }
        return hasPhoneInfo;
    }

    public static String getUrlParam(String url, String param) {
        String result = "";
        // indexOf gives -1 without a "?", so the whole string is then the query. Matching on param
        // plus "=" keeps "y" from matching "xy=3". The first match wins, its value is not
        // URL-decoded and may contain "=", and a missing key gives "". For example, "a?x=1&y=2"
        // with "y" gives "2".
        url = url.substring(url.indexOf("?") + 1);
        String[] tempArray = url.split("&");
        for (int i = 0; i < tempArray.length; i++) {
            if (tempArray[i].startsWith(param + "=")) {
                result = tempArray[i].substring(param.length() + 1);
                break;
            }
        }
        return result;
    }

    /** The native function id of a function entry's funid (its number; 0 when it is none). */
    public static int toNativeId(String funid) {
        // Trims before parsing, so " 12 " gives 12. Null passes through and yields 0, as does
        // non-numeric text, and "7.5" gives 7 through the double fallback.
        return parseIntOrZero(funid == null ? null : funid.trim());
    }
}
