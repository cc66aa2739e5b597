/*
 * Checks the spoken-amount path of ConvertNumberUtil. readChin splits a payment notice into its
 * text prefix and one token per Chinese numeral, unit or decimal point, and getName maps each
 * token to a raw sound resource. cnNumConvertor spells whole numbers so that an all-zero digit
 * group gets no unit word.
 */
package com.obnozo.jpush.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.core.jpush.R;

import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A payment notice turned into spoken tokens, each with its sound.
 */
@RunWith(RobolectricTestRunner.class)
public class ConvertNumberUtilTest {

    @Test
    public void paymentNoticeToTokensAndSounds() throws Exception {
        List<String> tokens = ConvertNumberUtil.readChin("天津银行收款1050.05元");
        // Worked example: 1050 reads 一千零五十, then 点, and each decimal digit is read on its own, so
        // .05 gives 零 五.
        assertEquals(Arrays.asList("天津银行收款", "一", "千", "零", "五", "十", "点", "零", "五", "元"), tokens);
        assertEquals(R.raw.shoukuan, ConvertNumberUtil.getName("天津银行收款"));
        assertEquals(R.raw.tts_thond, ConvertNumberUtil.getName("千"));
        assertEquals(R.raw.money, ConvertNumberUtil.getName("负"));
        for (String token : tokens) {
            // Every token, including the prefix, must map to a raw resource that opens and yields
            // at least one byte.
            try (InputStream sound = RuntimeEnvironment.getApplication().getResources().openRawResource(ConvertNumberUtil.getName(token))) {
                assertTrue(sound.read() >= 0);
            }
        }
    }

    @Test
    public void emptyGroupsGetNoUnit() {
        assertEquals("十五", ConvertNumberUtil.cnNumConvertor(15));
        assertEquals("一万零五", ConvertNumberUtil.cnNumConvertor(10005));
        assertEquals("一亿", ConvertNumberUtil.cnNumConvertor(100000000));
        // For 100000005 the 万 group is 0000, so no 万 is spoken and a single 零 bridges 一亿 to 五.
        assertEquals("一亿零五", ConvertNumberUtil.cnNumConvertor(100000005));
    }
}
