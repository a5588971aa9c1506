/*
 * Checks that OrderService refuses malformed arguments: each refused call broadcasts error "0" and
 * writes nothing to the lock. It also checks two other cases. Sends that cannot reach the lock
 * each broadcast error "1", and so do lock replies with a bad frame, which produce no answer
 * broadcast. The accepted values used elsewhere are a five-digit user, the id "0001",
 * six-character building, room and lock names, a four-character name and KEY.
 */
package com.calretor.bt;

import static com.calretor.bt.LockRule.KEY;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;

import com.calretor.bt.service.BluetoothService;
import com.calretor.bt.service.OrderService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

/** Bad input gives an error broadcast (error=0) and nothing reaches the lock; a failed send gives error=1. */
@RunWith(RobolectricTestRunner.class)
public class OrderInputCheckTest {
    @Rule
    public LockRule lock = new LockRule();

    /**
     * Nothing reached the lock, and exactly count errors were broadcast, all "0".
     */
    private void assertRefused(int count) {
        assertNull(lock.written());
        assertEquals(Collections.nCopies(count, "0"), lock.errors());
    }

    /**
     * Each call has one field of the wrong length. These are a five-character building or room, a
     * three-digit user or id, a four-digit password, a five-character lock name and a
     * three-character name.
     */
    @Test
    public void numbersOfWrongLengthAreRefused() {
        OrderService.OpenDoor("12345", "B0001", "R00101", KEY);
        OrderService.OpenDoor("12345", "B00001", "R0010", KEY);
        OrderService.OpenDoor("123", "B00001", "R00101", KEY);
        OrderService.DeleteUser("001", "12345", "B00001", "R00101", KEY);
        OrderService.AddUser("0001", "1234", new Date(), new Date(), false, "B00001", "R00101", KEY);
        OrderService.ConfigLock("0001", "B00001", "R00101", "LOCK1", "MIGJ", new Date());
        OrderService.ConfigLock("0001", "B00001", "R00101", "LOCK01", "MIG", new Date());
        assertRefused(7);
    }

    /**
     * The keys are fifteen digits long, contain a non-hex G, or are empty.
     */
    @Test
    public void keysThatAreNotSixteenHexDigitsAreRefused() {
        OrderService.GetLockInfo("0001", "B00001", "R00101", "0123456789ABCDE");
        OrderService.GetLockInfo("0001", "B00001", "R00101", "0123456789ABCDEG");
        OrderService.DeleteOpenCard("12345", "B00001", "R00101", "");
        assertRefused(3);
    }

    /**
     * A null time, a five-digit password, a password with a letter, card value 21 where 20 is
     * accepted elsewhere, month 13 and page -1.
     */
    @Test
    public void badTimesPasswordsCardsAndPagesAreRefused() {
        OrderService.SetLockTime("0001", null, "B00001", "R00101", KEY);
        OrderService.SetOpenPassword("12345", "B00001", "R00101", KEY, "12345");
        OrderService.SetOpenPassword("12345", "B00001", "R00101", KEY, "12345a");
        OrderService.AddOpenCard("12345", "B00001", "R00101", KEY, "21");
        OrderService.queryLockOperate("0001", "B00001", "R00101", KEY, "2025-13-01 00:00:00", "2026-01-31 23:59:58", "1");
        OrderService.queryLockOperate("0001", "B00001", "R00101", KEY, "2025-12-01 00:00:00", "2026-01-31 23:59:58", "-1");
        assertRefused(6);
    }

    @Test
    public void sendFailuresAreBroadcastWithErrorOne() {
        // A service that never connected; the OpenDoor on it gives the first error.
        BluetoothService unconnected = new BluetoothService(RuntimeEnvironment.getApplication());
        OrderService.bluetoothService = unconnected;
        OrderService.OpenDoor("12345", "B00001", "R00101", KEY);
        // Connecting to an address that is not a valid MAC gives the second error.
        unconnected.connect("not a mac");
        String other = "00:11:22:AA:BB:CD";//a device without the lock's service
        BluetoothService noLockService = new BluetoothService(RuntimeEnvironment.getApplication());
        noLockService.connect(other);
        OrderService.bluetoothService = noLockService;
        OrderService.OpenDoor("12345", "B00001", "R00101", KEY);
        // The order was sent before this device connected, and the device offers no lock service;
        // the test expects the third "1" from this step.
        shadowOf(shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(other)).getBluetoothGatts().get(0))
                .notifyConnection(other);
        // The lock's own gatt received nothing, since none of these services is the one the rule
        // connected.
        assertNull(lock.written());
        assertEquals(Arrays.asList("1", "1", "1"), lock.errors());
    }

    @Test
    public void answersThatDoNotCheckOutAreErrors() {
        OrderService.OpenDoor("12345", "B00001", "R00101", KEY);
        lock.notify(new byte[]{(byte) 0xA5, 0x0B, 1, 0x30, 0x3D});//checksum should be 0x3C
        // The checksum is right, but the first byte is not 0xA5.
        lock.notify(new byte[]{(byte) 0xA4, 0x0B, 1, 0x30, 0x3C});
        // The length field claims two data bytes but only one follows, while the checksum 0x0B + 2
        // + 0x30 = 0x3D fits that field.
        lock.notify(new byte[]{(byte) 0xA5, 0x0B, 2, 0x30, 0x3D});
        // None of the three frames was passed on as an answer.
        assertNull(lock.lastAnswer());
        assertEquals(Arrays.asList("1", "1", "1"), lock.errors());
    }
}
