/*
 * Unit tests for BaseBusiness's static helpers, run under Robolectric: input format checks,
 * decimal-to-hex conversion, reading the server's JSON envelope and same-day checks. Each method
 * pins down accepted and rejected edge cases, so a change to one helper's rules shows up as a
 * single failing method.
 */
package com.renrania.onehundred.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseBusinessTest {

    @Test
    public void inputRules() {
        assertTrue(BaseBusiness.isMobileNumber("13812345678"));
        // A second digit of 2 is rejected, and ten digits are too short.
        assertFalse(BaseBusiness.isMobileNumber("12812345678"));
        assertFalse(BaseBusiness.isMobileNumber("1381234567"));

        // The 180 and 181 prefixes count as special, while 182 does not.
        assertFalse(BaseBusiness.isNotSpecialPhone("18012345678"));
        assertFalse(BaseBusiness.isNotSpecialPhone("18112345678"));
        assertTrue(BaseBusiness.isNotSpecialPhone("18212345678"));

        assertTrue(BaseBusiness.isEmail("a.b-c_d@mail.example.com"));
        assertTrue(BaseBusiness.isEmail("user@[192.168.1.1]"));
        // A five-letter top-level domain is rejected, as is an address with no @.
        assertFalse(BaseBusiness.isEmail("user@example.abcde"));
        assertFalse(BaseBusiness.isEmail("user.example.com"));

        // Five and eleven digits pass; twelve digits or a leading zero fail.
        assertTrue(BaseBusiness.isQqNumber("10000"));
        assertTrue(BaseBusiness.isQqNumber("12345678901"));
        assertFalse(BaseBusiness.isQqNumber("01234"));
        assertFalse(BaseBusiness.isQqNumber("123456789012"));
    }

    @Test
    public void toHexReadsDecimalLongs() {
        assertEquals("ff", BaseBusiness.toHex("255"));
        // -1 parses as a long and prints as its 64-bit two's-complement form. Text that is not a
        // decimal long, or null, gives an empty string.
        assertEquals("ffffffffffffffff", BaseBusiness.toHex("-1"));
        assertEquals("", BaseBusiness.toHex("ff"));
        assertEquals("", BaseBusiness.toHex(null));
    }

    @Test
    public void readsTheServersEnvelope() throws Exception {
        // -1 marks empty or unparseable text and -100 valid JSON without a code. The JSONObject
        // overload also reads a capitalised Code key.
        assertEquals(-1, BaseBusiness.getResultCode(""));
        assertEquals(-1, BaseBusiness.getResultCode("not json"));
        assertEquals(-100, BaseBusiness.getResultCode("{\"msg\":\"x\"}"));
        assertEquals(3, BaseBusiness.getResultCode(new JSONObject("{\"Code\":3}")));

        assertEquals("用户名已存在", BaseBusiness.getErrorMessage("{\"code\":5,\"msg\":\"用户名已存在\"}"));
        // A code of 0, an empty msg, or blank or null input falls back to the generic error text.
        // Only a non-zero code with a message passes msg through.
        assertEquals("获取数据出错", BaseBusiness.getErrorMessage("{\"code\":0,\"msg\":\"ok\"}"));
        assertEquals("获取数据出错", BaseBusiness.getErrorMessage("{\"code\":5,\"msg\":\"\"}"));
        assertEquals("获取数据出错", BaseBusiness.getErrorMessage("   "));
        assertEquals("获取数据出错", BaseBusiness.getErrorMessage((String) null));

        assertEquals(0, BaseBusiness.parseResponse("{\"code\":0,\"data\":{}}").code);
        // A body that is not JSON gives null instead of throwing.
        assertNull(BaseBusiness.parseResponse("<html>"));
    }

    @Test
    public void todayIsTheCalendarDay() {
        long now = System.currentTimeMillis();
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(now));
        assertTrue(BaseBusiness.isToday(today));
        // isToday needs an exact yyyy-MM-dd string; a trailing time makes it false.
        assertFalse(BaseBusiness.isToday(today + " 08:00"));
        assertFalse(BaseBusiness.isToday(null));

        assertTrue(BaseBusiness.isSameDay(now));
        // A time exactly 24 hours earlier must count as another day.
        assertFalse(BaseBusiness.isSameDay(now - 24 * 3600 * 1000L));
    }
}
