/*
 * Sends each OrderService order to the fake lock and checks the decoded command byte and data. It
 * also checks the static flags some orders set and the broadcasts made from the lock's answers.
 * Every order's data starts with the building and room as ASCII hex, followed by ids, times and
 * counts. Keyed orders are decoded with KEY; ConfigLock is checked without it.
 */
package com.calretor.bt;

import static com.calretor.bt.LockRule.KEY;
import static com.calretor.bt.LockRule.hex;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.calretor.bt.service.OrderService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/** Each lock job: the order reaches the lock with its command and fields. */
@RunWith(RobolectricTestRunner.class)
public class OrderServiceTest {
    /**
     * Building and room joined into 12 ASCII bytes, the prefix every order's data starts with.
     */
    static final String ROOM = hex("B00001R00101");
    /**
     * Times go out as six bytes: year minus 2000, month, day, hour, minute, second. 2025-12-15
     * 10:30:00 becomes 19 0C 0F 0A 1E 00.
     */
    static final Date START = new GregorianCalendar(2025, Calendar.DECEMBER, 15, 10, 30, 0).getTime();
    /**
     * 2026-01-31 23:59:58 gives 1A 01 1F 17 3B 3A.
     */
    static final Date END = new GregorianCalendar(2026, Calendar.JANUARY, 31, 23, 59, 58).getTime();
    static final String START_HEX = "190C0F0A1E00";
    static final String END_HEX = "1A011F173B3A";

    @Rule
    public LockRule lock = new LockRule();

    /**
     * ConfigLock sends command 01 unkeyed and puts a length byte before each name, 06 for LOCK01
     * and 04 for MIGJ. It also sets setLock.
     */
    @Test
    public void configLockSendsNamesAndTimeWithoutKey() {
        OrderService.ConfigLock("0001", "B00001", "R00101", "LOCK01", "MIGJ", START);
        assertEquals("01:" + ROOM + hex("0001") + "06" + hex("LOCK01") + "04" + hex("MIGJ") + START_HEX,
                lock.lastOrder(false));
        assertTrue(OrderService.setLock);
    }

    @Test
    public void deleteAllUser() {
        OrderService.DeleteAllUser("0001", "B00001", "R00101", KEY);
        assertEquals("02:" + ROOM + hex("0001"), lock.lastOrder(true));
    }

    /**
     * The flag picks the command, false giving 03 and true 04, while the data stays the same.
     */
    @Test
    public void addUserWithAndWithoutOpening() {
        OrderService.AddUser("0001", "12345", START, END, false, "B00001", "R00101", KEY);
        assertEquals("03:" + ROOM + hex("0001") + hex("12345") + START_HEX + END_HEX, lock.lastOrder(true));
        OrderService.AddUser("0001", "12345", START, END, true, "B00001", "R00101", KEY);
        assertEquals("04:" + ROOM + hex("0001") + hex("12345") + START_HEX + END_HEX, lock.lastOrder(true));
    }

    /**
     * The same pattern as AddUser, with commands 05 and 06.
     */
    @Test
    public void updateUserWithAndWithoutOpening() {
        OrderService.UpdateUser("0001", "12345", START, END, false, "B00001", "R00101", KEY);
        assertEquals("05:" + ROOM + hex("0001") + hex("12345") + START_HEX + END_HEX, lock.lastOrder(true));
        OrderService.UpdateUser("0001", "12345", START, END, true, "B00001", "R00101", KEY);
        assertEquals("06:" + ROOM + hex("0001") + hex("12345") + START_HEX + END_HEX, lock.lastOrder(true));
    }

    @Test
    public void deleteUser() {
        OrderService.DeleteUser("0001", "12345", "B00001", "R00101", KEY);
        assertEquals("07:" + ROOM + hex("0001") + hex("12345"), lock.lastOrder(true));
    }

    @Test
    public void getLockInfo() {
        OrderService.GetLockInfo("0001", "B00001", "R00101", KEY);
        assertEquals("08:" + ROOM + hex("0001"), lock.lastOrder(true));
    }

    @Test
    public void setLockTime() {
        OrderService.SetLockTime("0001", END, "B00001", "R00101", KEY);
        assertEquals("09:" + ROOM + hex("0001") + END_HEX, lock.lastOrder(true));
    }

    /**
     * The command follows the id: the four-digit "0001" gives 0A, and the five-digit "12345" gives
     * 0B.
     */
    @Test
    public void openDoorAsManagerOrUser() {
        OrderService.OpenDoor("0001", "B00001", "R00101", KEY);
        assertEquals("0A:" + ROOM + hex("0001"), lock.lastOrder(true));
        OrderService.OpenDoor("12345", "B00001", "R00101", KEY);
        assertEquals("0B:" + ROOM + hex("12345"), lock.lastOrder(true));
    }

    /**
     * The card value goes out as one byte, so 20 becomes 0x14.
     */
    @Test
    public void addOpenCard() {
        OrderService.AddOpenCard("12345", "B00001", "R00101", KEY, "20");
        assertEquals("0C:" + ROOM + hex("12345") + "14", lock.lastOrder(true));
    }

    @Test
    public void deleteOpenCard() {
        OrderService.DeleteOpenCard("12345", "B00001", "R00101", KEY);
        assertEquals("0D:" + ROOM + hex("12345"), lock.lastOrder(true));
    }

    @Test
    public void deleteOpenPassword() {
        OrderService.DeleteOpenPassword("12345", "B00001", "R00101", KEY);
        assertEquals("0E:" + ROOM + hex("12345"), lock.lastOrder(true));
    }

    @Test
    public void setOpenPassword() {
        OrderService.SetOpenPassword("12345", "B00001", "R00101", KEY, "246810");
        assertEquals("0F:" + ROOM + hex("12345") + hex("246810"), lock.lastOrder(true));
    }

    /**
     * The page count becomes two bytes, 3 as 0003 and 300 as 012C. A four-digit id gives 10 and
     * leaves getRentLog false; a five-digit one gives 11 and sets it.
     */
    @Test
    public void queryLockOperateByManagerOrUser() {
        OrderService.queryLockOperate("0001", "B00001", "R00101", KEY,
                "2025-12-15 10:30:00", "2026-01-31 23:59:58", "3");
        assertEquals("10:" + ROOM + hex("0001") + START_HEX + END_HEX + "0003", lock.lastOrder(true));
        assertEquals(false, OrderService.getRentLog);
        OrderService.queryLockOperate("12345", "B00001", "R00101", KEY,
                "2025-12-15 10:30:00", "2026-01-31 23:59:58", "300");
        assertEquals("11:" + ROOM + hex("12345") + START_HEX + END_HEX + "012C", lock.lastOrder(true));
        assertEquals(true, OrderService.getRentLog);
    }

    /**
     * The renter broadcast resends the last AddUser's fields, including building B00002 and room
     * R00202. It uses command 03 even though that call passed true, which sent directly gives 04.
     */
    @Test
    public void renterBroadcastSendsAddUserWithTheCurrentFields() {
        OrderService.AddUser("0001", "54321", START, END, true, "B00002", "R00202", KEY);
        lock.app.sendBroadcast(new Intent("renter"));
        // The broadcast reaches its receiver only when the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("03:" + hex("B00002R00202") + hex("0001") + hex("54321") + START_HEX + END_HEX,
                lock.lastOrder(true));
    }

    /**
     * The command comes back as an int extra. The answer's first data byte becomes the result
     * extra and the remaining bytes the data extra, both as hex.
     */
    @Test
    public void lockAnswersAreReadAndBroadcast() {
        OrderService.GetLockInfo("0001", "B00001", "R00101", KEY);
        lock.answer(0x08, "00" + "0102030405060708090A", true);
        assertEquals(8, lock.lastAnswer().getIntExtra("command", 0));
        assertEquals("00", lock.lastAnswer().getStringExtra("result"));
        assertEquals("0102030405060708090A", lock.lastAnswer().getStringExtra("data"));

        OrderService.ConfigLock("0001", "B00001", "R00101", "LOCK01", "MIGJ", START);
        // ConfigLock's answer is not keyed, and result 01 clears setLock.
        lock.answer(0x01, "01", false);
        assertEquals("01", lock.lastAnswer().getStringExtra("result"));
        assertFalse(OrderService.setLock);
    }

    /**
     * After the result byte, log answers split into records of an id and a six-byte time. The id
     * has four characters for command 10 and five for 11, and each record is shown as "id
     * yyyy-MM-dd HH:mm:ss".
     */
    @Test
    public void logAnswersListRecordsOfManagerOrUser() {
        OrderService.queryLockOperate("0001", "B00001", "R00101", KEY, "2025-12-15 10:30:00", "2026-01-31 23:59:58", "1");
        lock.answer(0x10, "00" + hex("0001") + START_HEX + hex("0002") + END_HEX, true);
        assertEquals(Arrays.asList("0001 2025-12-15 10:30:00", "0002 2026-01-31 23:59:58"),
                lock.lastAnswer().getStringArrayListExtra("log"));
        OrderService.queryLockOperate("12345", "B00001", "R00101", KEY, "2025-12-15 10:30:00", "2026-01-31 23:59:58", "1");
        lock.answer(0x11, "00" + hex("12345") + START_HEX, true);
        assertEquals(Arrays.asList("12345 2025-12-15 10:30:00"), lock.lastAnswer().getStringArrayListExtra("log"));
    }
}
