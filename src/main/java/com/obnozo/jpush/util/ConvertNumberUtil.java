/*
 * Turns a broadcast text, such as an amount followed by a payment description, into an ordered
 * list of spoken tokens, and maps each token to a raw audio resource id. readChin pulls the first
 * number out with getNumber and splits the rest of the text into known phrases from keyList
 * through replaceChar. It then appends the Chinese reading of the number from convertFloat, which
 * relies on cnNumConvertor and cnNumMetaConvertor. getName then looks each token up in map, the
 * shared static table filled once at class load.
 */
package com.obnozo.jpush.util;

import android.text.TextUtils;

import com.core.jpush.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ConvertNumberUtil {

    /**
     * Looked up by a digit's numeric value, so index 0 is "零" and index 9 is "九".
     */
    private static final String[] CN_NUMBER = {"零","一","二","三","四","五","六","七","八","九"};

    /**
     * replaceChar tries these keys in list order at each position and keeps the first one that
     * matches there, not the longest.
     */
    private final static String[] keyList = new String[]{
            /*需要替换的key，放在这个列表里
            替换的字符一定不能包含数字、小数点
             */
            "银联小二收到支付宝到账",
            "银联小二收到微信到账",
            "天津银行收款",
            "元",
            "使用本店满减券满减",
            "顾客取消支付",
            "使用本店代金券抵减",
            "铁门关津汇银行收款",
            "塔城津汇银行收款",
            "同心津汇银行收款",
            "阜康津汇银行收款",
            "呼图壁津汇银行收款",
            "原州津汇银行收款",
            "银联小二天津银行收款",
            "使用本店折扣券抵减",
            "云闪付天津银行收款",
            "阿拉尔津汇银行收款",
            "银联小二收到云闪付到账",
            "银联小二，云闪付到账","收款啦到账",
            "天津银行卡收款"
    };

    /**
     * Maps each spoken token, either a single numeral or unit character or a whole phrase from
     * keyList, to its raw audio resource id for getName.
     */
    private static final Map<String,Integer> map = new HashMap<>();

    static{
        map.put("零",R.raw.tts_0);
        map.put("一",R.raw.tts_1);
        map.put("二",R.raw.tts_2);
        map.put("三",R.raw.tts_3);
        map.put("四",R.raw.tts_4);
        map.put("五",R.raw.tts_5);
        map.put("六",R.raw.tts_6);
        map.put("七",R.raw.tts_7);
        map.put("八",R.raw.tts_8);
        map.put("九",R.raw.tts_9);
        map.put("十",R.raw.tts_ten);
        map.put("百",R.raw.tts_hundred);
        map.put("千",R.raw.tts_thond);
        map.put("万",R.raw.wan);
        map.put("亿",R.raw.tts_yi);
        map.put("元",R.raw.tts_yuan);
        map.put("点",R.raw.tts_point);
        map.put("银联小二收到支付宝到账",R.raw.zhifubao);
        map.put("银联小二收到微信到账",R.raw.weixin);
        map.put("天津银行收款",R.raw.shoukuan);
        map.put("天津银行卡收款",R.raw.tian_jin_yinhangka_shijiazhuang);
        map.put("使用本店满减券满减",R.raw.manjianquan);
        map.put("顾客取消支付",R.raw.gukequxiaozhifu);
        map.put("使用本店代金券抵减",R.raw.daijinquan);
        map.put("铁门关津汇银行收款",R.raw.tiemenguan_jinhui);
        map.put("塔城津汇银行收款",R.raw.tacheng_jinhui);
        map.put("同心津汇银行收款",R.raw.tongxin_jinhui);
        map.put("阜康津汇银行收款",R.raw.fukang_jinhui);
        map.put("呼图壁津汇银行收款",R.raw.hutubi_jinhui);
        map.put("原州津汇银行收款",R.raw.yuanzhou_jinhui);
        map.put("银联小二天津银行收款",R.raw.yinlianxiaoershoukuan);
        map.put("使用本店折扣券抵减",R.raw.zhekouquan);
        map.put("云闪付天津银行收款",R.raw.yusnhanfutianjinyinhangshoukuan);
        map.put("阿拉尔津汇银行收款",R.raw.alaer_jinhui);
        map.put("银联小二收到云闪付到账",R.raw.yinlianxiaoeryunshanfudaozhang);
        map.put("银联小二，云闪付到账",R.raw.yin_lian_xiaoer_yun_shanfu);
        map.put("收款啦到账",R.raw.tts_easypay_arrive);
    }


    /**
     * 将数字转化为汉语
     * @param num 需要转换的数字
     * @return 数字转换成的中文
     */
    public static String cnNumConvertor(int num){
        if(num == 0)
            //数字等于０时，转换的中文即为"零"
            return "零";
        String negative = "";
        String[] groupUnits =new String[]{"","万","亿","兆"};
        if(num < 0){
            num = -num;
            //data需要转换的数字是负数是，设置转换的数字的正数，并将字符串negative置为“负”
            negative = "负";
        }

        //将数字以字符串的形式保存到ｄａｔａ中
        String data = String.valueOf(num);
        //当前四位一组的末位下标（含）
        int len = data.length() - 1;
        //当前四位一组的首位下标
        int groupStart = Math.max(0, len - 4 + 1);

        StringBuilder res = new StringBuilder();
        //groupIndex是计数器，对应单位groupUnits的下标
        int groupIndex = 0;
        //从低位起每四位一组转换
        while (len >= 0 && groupStart >= 0){
            //截取data得到子字符串
            String resolution = cnNumMetaConvertor(data.substring(groupStart,len + 1));
            // An all-zero group converts to "" and gets no group unit, so 100000000 reads "一亿"
            // with no stray "万".
            res.insert(0, resolution.isEmpty() ? "" : resolution + groupUnits[groupIndex]);
            len = groupStart - 1;
            groupStart = Math.max(0, len - 4 + 1);
            groupIndex++;
        }
        String res1 = res.toString();
        //若数字经转化后开头数字为"十"，则将转化后的中文去掉首个字符"一"
        if(res1.startsWith("一十")){
            // For 15 the text "一十五" becomes "十五", and 150000 becomes "十五万".
            res1 = res1.substring(1,res1.length());
        }
        return negative + res1;
    }

    /**
     * Reads one group of up to four digits with 千, 百 and 十 place units. It writes one "零" for each
     * run of zeros and drops a trailing one, so "1020" becomes "一千零二十".
     */
    private static String cnNumMetaConvertor(String num){
        String[] units = new String[]{"千","百","十",""};
        StringBuilder res = new StringBuilder();
        int unitIndex = 0;
        int digitIndex = 0;
        // Only the leftmost group from cnNumConvertor can be shorter than four digits, and
        // String.valueOf never gives it a leading zero.
        boolean malformed = num.length() > 4 || (num.length() < 4 && num.startsWith("0"));
        if(malformed){
            return "";
        }
        // This aligns unitIndex so that, after the increment, the first digit gets its own place unit: a
        // three-digit group starts at "百".
        unitIndex = 4 - num.length() - 1;
        // Set after a zero is written, so the following zeros in the same run add nothing.
        boolean inZeroRun = false;
        while(digitIndex < num.length()){
            unitIndex++;
            int digit = num.charAt(digitIndex) - '0';
            String cn = CN_NUMBER[digit];
            String unit = units[unitIndex];
            if (digit != 0){
                res.append(cn).append(unit);
                inZeroRun = false;
            }else {
                if(!inZeroRun){
                    res.append(cn);
                    inZeroRun = true;
                }
            }
            digitIndex++;
        }

        String res1 = res.toString();
        return res1.endsWith("零") ? res1.substring(0,res1.length() - 1) : res1;
    }

    /**
     * Reads the integer part as a number and the fraction digit by digit, so "50.00" becomes
     * "五十点零零". An integer part beyond int range makes Integer.parseInt throw
     * NumberFormatException.
     */
    private static String convertFloat(String str){
        if(TextUtils.isEmpty(str))
            return "";
        StringBuffer res = new StringBuffer();
        if(str.contains(".")){
            String[] parts = str.split("\\.");
            res.append(cnNumConvertor(Integer.parseInt(parts[0])));
            res.append("点");
            for(int i=0;i<parts[1].length();i++){
                String digit = Character.toString(parts[1].charAt(i));
                res.append(CN_NUMBER[Integer.parseInt(digit)]);
            }

        }else {
            res.append(cnNumConvertor(Integer.parseInt(str)));
        }
        return res.toString();
    }

    /*
    解析“50.00元手机银行收款”模版

    @Params str 要的数字和描述信息
     */

    public static List<String> readChin(String str){
        // For "天津银行收款50.00元" the tokens are "天津银行收款", then "五", "十", "点", "零", "零", and finally
        // "元". When the text holds no number, no digit tokens are added.
        String number = getNumber(str);
        // String.replace removes every occurrence of the number text. "元" is removed so that it is
        // appended only after the digits.
        List<String> tokens = replaceChar(str.replace(number,"").replace("元",""));
        String numberText = convertFloat(number);
        for(int i=0;i<numberText.length();i++){
            tokens.add(Character.toString(numberText.charAt(i)));
        }
        if(str.contains("元")){
            tokens.add("元");
        }
        return tokens;
    }

    /**
     * A decimal such as "12.5" is preferred anywhere in the text. Only when none exists does the
     * first run of digits count, and null or empty input gives "".
     */
    private static String getNumber(String content) {

        String tag = "";
        if (content == null || "".equals(content)) {
            return tag;
        }

        Pattern p = Pattern.compile("(\\d+\\.\\d+)");
        Matcher m = p.matcher(content);
        if (m.find()) {
            if (m.group(1) != null) {
                tag = m.group(1);
            }
        } else {
            p = Pattern.compile("(\\d+)");
            m = p.matcher(content);
            if (m.find()) {
                if (m.group(1) != null) {
                    tag = m.group(1);
                }
            }
        }

        return tag;
    }

    /**
     * Characters that start no key, such as punctuation or leftover text, are skipped and produce
     * no token.
     */
    private static List<String> replaceChar(String str){

        List<String> tokens = new ArrayList<>();

        for(int i=0;i<str.length();){
            boolean result = false;
            for(String temp : keyList){
                if(str.substring(i).startsWith(temp)){
                    tokens.add(temp);
                    result = true;
                    i += temp.length();
                    break;
                }
            }
            if(!result){
                i ++;
            }
        }
        return tokens;
    }

    /**
     * Any token absent from map falls back to the R.raw.money resource.
     */
    public static int getName(String token){
        Integer result = map.get(token);
        return result != null ? result : R.raw.money;
    }

}
