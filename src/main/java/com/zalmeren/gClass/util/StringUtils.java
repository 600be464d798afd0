/*
 * Static helpers for checking and reshaping user-facing strings: regex checks for phone numbers,
 * names and emails, number masking, entity and line-ending cleanup, URL encoding, image path
 * swapping, file-size formatting and file-name suffix handling. The precompiled patterns are
 * immutable shared state, and each method otherwise works only on its arguments. Many methods
 * return a fixed value for null or empty input. isMobileNumber, letterToNum, isNumeric,
 * containsEmoji and getFileNameNoPostFix use the argument without a null check. FormetFileSize
 * alone is an instance method.
 */
package com.zalmeren.gClass.util;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 字符转换的封装
 */
public class StringUtils {

    private final static Pattern email_pattern = Pattern.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");

    /**
     * Accepts exactly 11 digits: one of the listed three-digit prefixes followed by any 8 digits,
     * for example 13812345678.
     */
    static Pattern phoneNumberPat = Pattern.compile("^((13[0-9])|(147)|(15[0-3,5-9])|(17[0,6-8])|(18[0-9]))\\d{8}$"); // 验证手机号码

    /**
     * Allows 3 to 15 characters drawn from the CJK range 一 to 龥, ASCII letters, digits and
     * underscore.
     */
    static Pattern nickNamePat = Pattern.compile("^[一-龥_a-zA-Z0-9_]{3,15}$"); // 验证用户名

    /**
     * Same character set as nickNamePat but any length, so the empty string matches.
     */
    static Pattern searchNickNamePat = Pattern.compile("^[一-龥_a-zA-Z0-9_]*$"); // 验证搜索用用户名

    static Pattern companyNamePat = Pattern.compile("^[一-龥_a-zA-Z0-9_]{3,50}$"); // 验证公司名称

    public static CharSequence editTextHtmlErrorTip(Context context, int stringId) {
        String desc = context.getString(stringId);
        // The text is inserted into the markup as is, so any tags it contains are parsed along
        // with the red font wrapper.
        return Html.fromHtml("<font color='red'>" + desc + "</font>");
    }

    public static CharSequence editTextHtmlErrorTip(Context context, String desc) {
        return Html.fromHtml("<font color='red'>" + desc + "</font>");
    }

    /**
     * 验证手机号码
     *
     * @param mobiles
     * @return
     */
    public static boolean isMobileNumber(String mobiles) {
        Matcher mat = phoneNumberPat.matcher(mobiles);
        return mat.matches();
    }

    /**
     * 改变手机号码中间几位为****
     *
     * @param mobiles
     * @return
     */
    public static String changeMobileNumber(String mobiles) {
        if (TextUtils.isEmpty(mobiles)) {
            return "";
        } else {
            // Keeps the first 3 and last 4 of any run of 11 digits, so 13812345678 becomes
            // 138****5678; shorter input comes back unchanged.
            return mobiles.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
        }
    }

    /**
     * 验证用户名
     *
     * @param nickName
     * @return
     */
    public static boolean isNickName(String nickName) {
        if (TextUtils.isEmpty(nickName)) {
            return false;
        } else {
            Matcher mat = nickNamePat.matcher(nickName);
            return mat.matches();
        }
    }

    /**
     * 验证搜索用用户名
     *
     * @param nickName
     * @return
     */
    public static boolean isSearchNickName(String nickName) {
        // Only null is rejected here; an empty string reaches the pattern and matches.
        if (nickName == null) {
            return false;
        } else {
            Matcher mat = searchNickNamePat.matcher(nickName);
            return mat.matches();
        }
    }

    /**
     * 验证公司名称
     *
     * @return
     */
    public static boolean isCompanyName(String name) {
        if (TextUtils.isEmpty(name)) {
            return false;
        } else {
            Matcher mat = companyNamePat.matcher(name);
            return mat.matches();
        }
    }

    public static boolean isEmail(String email) {
        // Whitespace-only input is rejected, but the trimmed text is used only for this check, so
        // leading or trailing spaces make the pattern fail.
        if (null == email || "".equals(email.trim())) {
            return false;
        }
        return email_pattern.matcher(email).matches();
    }

    /**
     * Treats null and blank as the same value: the same reference, including two nulls, is equal,
     * as are null and "  ". Otherwise it falls through to equals without trimming, so "a" and "a "
     * differ.
     */
    public static boolean strEquals(String one, String two) {
        boolean isBothNull = false;
        if (one != two) {
            isBothNull = (one == null || one.trim().length() == 0) && (two == null || two.trim().length() == 0);
            if (!isBothNull && one != null) {
                return one.equals(two);
            }
            // Reached only when one is null and two is not blank, so this returns false.
            if (!isBothNull && two != null) {
                return two.equals(one);
            }
            // 两者都为空或空白时视为相等
            return true;
        }
        return true;
    }

    public static String replaceSpecialChar(String reString) {
        if (reString == null || reString.length() <= 0) {
            return "";
        }

        // Order matters: CRLF is first reduced to LF and then every LF becomes CRLF, so
        // "a\r\nb\nc" ends as "a\r\nb\r\nc" instead of gaining a stray CR. Both apostrophe
        // entities become U+2019.
        return reString.replaceAll("&#39;", "\u2019").replaceAll("&#039;", "\u2019")// 处理单引号
                .replaceAll("&nbsp;", " ")// 处理空格
                .replaceAll("\r\n", "\n")// 回车转为\n
                .replaceAll("\n", "\r\n");// 回车加上换行
    }

    public static boolean isEmpty(String string) {
        // Unlike isNickName or isEmail, whitespace-only text counts as non-empty here.
        return null == string || string.isEmpty();
    }

    /**
     * 将 , 拼接的字符串 转化为list
     *
     * @param content
     * @return
     */
    public static List<String> splitString(String content) {
        // Null input gives null rather than an empty list; empty pieces are dropped, so "a,,b,"
        // gives [a, b], while whitespace pieces are kept.
        List<String> taglist = null;
        if (content != null) {
            taglist = new ArrayList<String>();
            String[] tags = content.split(",");
            for (int i = 0; i < tags.length; i++) {
                if (!TextUtils.isEmpty(tags[i])) {
                    taglist.add(tags[i]);
                }
            }
        }
        return taglist;
    }

    /**
     * The loop always breaks after the first byte, so only the first character counts: "C" gives
     * 2, "a" gives 32, and an empty string gives -1.
     */
    public static int letterToNum(String str) {
        int num = -1;
        byte[] bts = str.getBytes();
        for (int i = 0; i < bts.length; i++) {
            num = bts[i] - 'A';
            break;
        }
        return num;
    }

    /**
     * 正则表达式：验证非负整数
     */
    public static boolean isNumeric(String str) {
        // The star quantifier lets the empty string match, and signs or decimal points make it
        // fail, so "" is true and "-1" is false.
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        return isNum.matches();
    }

    /**
     * 检测是否有emoji表情
     *
     * @param source
     * @return
     */
    public static boolean containsEmoji(String source) {
        int len = source.length();
        for (int i = 0; i < len; i++) {
            char codePoint = source.charAt(i);
            // Returns true at the first char outside the ranges in isNotEmojiCharacter, for example
            // any surrogate half.
            if (!isNotEmojiCharacter(codePoint)) { // 如果不能匹配,则该字符是Emoji表情
                return true;
            }
        }
        return false;
    }

    /**
     * 判断是否是非Emoji的普通字符
     *
     * @param codePoint 比较的单个字符
     */
    private static boolean isNotEmojiCharacter(char codePoint) {
        // A char never exceeds 0xFFFF, so the last range never applies. The values that return
        // false are surrogate halves, control characters other than NUL, tab, LF and CR, and
        // 0xFFFE and 0xFFFF; such a control character is therefore also reported by containsEmoji.
        return (codePoint == 0x0) || (codePoint == 0x9) || (codePoint == 0xA) || (codePoint == 0xD) || ((codePoint >= 0x20) && (codePoint <= 0xD7FF)) || ((codePoint >= 0xE000) && (codePoint <= 0xFFFD)) || ((codePoint >= 0x10000) && (codePoint <= 0x10FFFF));
    }

    public static String toUtf8(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        String str1 = null;
        try {
            // Decodes percent escapes and turns plus signs into spaces, so "a%20b+c" gives "a b
            // c"; a malformed escape throws, and the method then returns null.
            str1 = URLDecoder.decode(str, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str1;

    }

    public static String encodeUtf8(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        String str1 = null;
        try {
            // Encodes spaces as plus signs and reserved characters as percent escapes, so "a b&c"
            // gives "a+b%26c"; if encoding throws, null is returned.
            str1 = URLEncoder.encode(str, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str1;

    }

    /**
     * 格式化文件大小
     */
    public String FormetFileSize(long fileS) {
        // The pattern "#.00" always prints two decimals but no leading zero: 1536 gives "1.50K"
        // and 0 gives ".00B". The thresholds are 1024, 1024 squared and 1024 cubed.
        DecimalFormat dfs = new DecimalFormat("#.00");
        String fileSizeString = "";
        if (fileS < 1024) {
            fileSizeString = dfs.format((double) fileS) + "B";
        } else if (fileS < 1048576) {
            fileSizeString = dfs.format((double) fileS / 1024) + "K";
        } else if (fileS < 1073741824) {
            fileSizeString = dfs.format((double) fileS / 1048576) + "M";
        } else {
            fileSizeString = dfs.format((double) fileS / 1073741824) + "G";
        }
        return fileSizeString;
    }

    /**
     * 以M为单位
     *
     * @param fileS
     * @return
     */
    public static String FormetFileSizeToMb(long fileS) {
        DecimalFormat decimalFormat = new DecimalFormat("0.0");
        // Always uses megabytes with one decimal, for example 1572864 gives "1.5M" and 1000 gives
        // "0.0M".
        return decimalFormat.format((double) fileS / 1048576) + "M";
    }


    /**
     * Null or empty input gives null; any other input is returned unchanged unless the path rule
     * below applies.
     */
    public static String getImageUrl(String sourceUrl, boolean isThumb) {
        if (TextUtils.isEmpty(sourceUrl)) {
            return null;
        }
        String url = sourceUrl;
        int index = sourceUrl.indexOf(isThumb ? "/o/" : "/t/");
        // Only relative paths starting with "u/" that contain the marker being replaced are rewritten, e.g.
        // "u/1/o/a.jpg" with isThumb gives "u/1/t/a.jpg".
        if (sourceUrl.startsWith("u/") && index >= 0) {
            if (isThumb) {
                url = sourceUrl.replaceFirst("/o/", "/t/");
            } else {
                url = sourceUrl.replaceFirst("/t/", "/o/");
            }
        }
        return url;
    }

    public static String getQuestionImageUrl(String sourceUrl, boolean isThumb) {

        if (TextUtils.isEmpty(sourceUrl)) {
            return null;
        }
        String url = sourceUrl;
        int index = sourceUrl.indexOf(isThumb ? "/o/" : "/t/");
        // Unlike getImageUrl there is no prefix condition, so absolute URLs are rewritten too;
        // only the first marker changes, so "h/o/x/o/y" becomes "h/t/x/o/y".
        if (index >= 0) {
            if (isThumb) {
                url = sourceUrl.replaceFirst("/o/", "/t/");
            } else {
                url = sourceUrl.replaceFirst("/t/", "/o/");
            }
        }
        return url;
    }

    /**
     * 格式化文件大小
     *
     * @param size
     * @return
     */
    public static String getNewFileSize(long size, int accuracy) {
        // Uses integer division throughout, so values are truncated rather than rounded, and the
        // KB and B branches never show a fraction.
        String fileSize = "";
        if (size < 1024l) {
            fileSize = String.valueOf(size) + "B";
        } else if (size < (1024 * 1024)) {
            fileSize = String.valueOf(size / 1024);
            fileSize += "KB";
        } else if (size < (1024 * 1024 * 1024)) {
            fileSize = String.valueOf(size / (1024 * 1024));
            if (accuracy > 0) {
                fileSize += ".";
                // The remainder scaled by 10 to the power accuracy gives the fraction digits. For
                // example, 1572864 bytes with accuracy 2 leaves 524288, and 524288 times 100
                // divided by 1048576 is 50, giving "1.50MB".
                int small = (int) (size % (1024 * 1024)) * ((int) Math.pow(10, accuracy)) / (1024 * 1024);
                // The zero-padded width keeps small fractions in place, so a value of 5 at
                // accuracy 2 prints as "05".
                fileSize += String.format(Locale.US, "%0" + accuracy + "d", small);
            }
            fileSize += "MB";
        } else {
            fileSize = String.valueOf(size / (1024 * 1024 * 1024));
            if (accuracy > 0) {
                fileSize += ".";
                // Uses long arithmetic for the multiplier; 1610612736 bytes with accuracy 1 gives
                // 536870912 times 10 divided by 1073741824, which is 5, so the result is "1.5GB".
                int small = (int) ((size % (1024 * 1024 * 1024)) * ((long) Math.pow(10, accuracy)) / (1024 * 1024 * 1024));
                fileSize += String.format(Locale.US, "%0" + accuracy + "d", small);
            }
            fileSize += "GB";
        }

        return fileSize;
    }

    public static String getFileName(String fileName, String postfix, String sourceUrl) {
        if (TextUtils.isEmpty(sourceUrl) && TextUtils.isEmpty(postfix)) {
            return fileName;
        }
        // With both postfix and sourceUrl empty the method has already returned, so a null
        // fileName is only reached when one of them is set.
        int index = fileName.lastIndexOf(".");
        if (TextUtils.isEmpty(postfix)) {
            int suffixIndex = sourceUrl.lastIndexOf(".");
            // The suffix runs from the URL's last dot, dot included, so "pic" with ".../a.png"
            // becomes "pic.png" unless the name already ends in ".png".
            if (suffixIndex > 0) {
                String suffix = sourceUrl.substring(suffixIndex);
                String fileNameSuffix = index >= 0 ? fileName.substring(index) : "";
                if (!suffix.equals(fileNameSuffix)) {
                    fileName = fileName + suffix;

                }
            }
        } else {
            // A name with no dot, or whose only dot is the first character, always gets the
            // postfix, so ("report", "pdf") gives "report.pdf" and ("report.pdf", "pdf") stays
            // unchanged.
            if (index <= 0 || !fileName.substring(index).equals("." + postfix)) {
                fileName = fileName + "." + postfix;
            }
        }
        return fileName;
    }

    public static String getFileNameNoPostFix(String fileName, String postfix, String sourceUrl) {
        // fileName must be non-null; it is used before any check.
        int index = fileName.lastIndexOf(".");
        if (!TextUtils.isEmpty(postfix)) {
            // Reverses getFileName: "report.pdf" with postfix "pdf" becomes "report", while a name
            // whose only dot is at index 0 is kept.
            if (index > 0 && fileName.substring(index).equals("." + postfix)) {
                fileName = fileName.substring(0, index);
            }

        } else {
            if (!TextUtils.isEmpty(sourceUrl)) {
                int suffixIndex = sourceUrl.lastIndexOf(".");
                if (suffixIndex > 0) {
                    String suffix = sourceUrl.substring(suffixIndex);
                    // Strips the URL's suffix only when it equals the name's own final suffix, so
                    // "pic.png" with ".../a.png" gives "pic".
                    if (index > 0 && fileName.substring(index).equals(suffix)) {
                        fileName = fileName.substring(0, index);
                    }
                }
            }
        }
        return fileName;
    }

    public static String getKeepTwoDecimals(double price) {
        // Always two decimals with a leading zero, so 3.1 gives "3.10" and 0.5 gives "0.50"; like
        // the other DecimalFormat helpers it uses the default locale's decimal separator.
        DecimalFormat df =new DecimalFormat("0.00");
        return df.format(price);
    }
}
