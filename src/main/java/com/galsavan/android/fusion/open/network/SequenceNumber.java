/*
 * Tracks in-flight HTTP requests by sequence number so that whole groups of them can be cancelled.
 * A caller takes a number from allocateSequenceNumber or getSequenceNumber and registers it with a
 * group through addSequenceNumber. It then attaches the okhttp Call with associationCall, and
 * calls removeSequenceNumber once the request ends. cancelRequest cancels every attached Call in a
 * group and unregisters those numbers. A number counts as cancelled whenever it is absent from the
 * group map. Both maps are shared through one singleton and are changed under that singleton's
 * monitor.
 */
package com.galsavan.android.fusion.open.network;

import android.util.Log;
import android.util.SparseIntArray;

import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;

public class SequenceNumber {

    /**
     * Group codes that callers pass to addSequenceNumber and cancelRequest; cancelRequestAll walks
     * exactly these eleven values.
     */
    public static final int GROUP_TOKEN_REQUEST = 4;
    public static final int GROUP_VERIFY_TOKEN_REQUEST = 5;
    public static final int GROUP_CONFIGURE_REQUEST = 1;
    public static final int GROUP_UPGRADE_REQUEST = 3;
    public static final int GROUP_PAY_REQUEST = 6;
    public static final int GROUP_STATISTICS_START_TYPE_0_REQUEST = 256;
    public static final int GROUP_STATISTICS_START_TYPE_1_REQUEST = 257;
    public static final int GROUP_STATISTICS_ROLE_EXTRA_REQUEST = 258;
    public static final int GROUP_YSDK_LOGIN_RECORD_UPDATER_REQUEST = 65281;
    public static final int GROUP_YSDK_RECEIPT_REQUEST = 65282;
    public static final int GROUP_YSDK_PURCHASE_REQUEST = 65283;
    /**
     * One counter for the whole process, so numbers from the static method and from
     * getSequenceNumber never repeat until the int wraps.
     */
    private static AtomicInteger sequenceCounter = new AtomicInteger(0);
    /**
     * Holds only live sequences; a key's absence is what isCancelledCall reports as cancelled.
     */
    private SparseIntArray groupBySequence = new SparseIntArray();
    /**
     * Gets an entry only for sequences already present in groupBySequence.
     */
    private ConcurrentHashMap<Integer, Call> callBySequence = new ConcurrentHashMap<>();

    private SequenceNumber() {
    }

    /**
     * Never returns 0. After Integer.MAX_VALUE the counter wraps to negative values; for example,
     * at -1 the next increment gives 0, which is skipped, and 1 is returned.
     */
    public static int allocateSequenceNumber() {
        int seq = sequenceCounter.incrementAndGet();
        if (seq == 0) {
            seq = sequenceCounter.incrementAndGet();
        }

        return seq;
    }

    public static SequenceNumber getInstance() {
        return SequenceNumberHolder.INSTANCE;
    }

    /**
     * Must come before associationCall, because a Call for an unregistered sequence is dropped.
     */
    public void addSequenceNumber(int sequenceNum, int group) {
        synchronized (this) {
            groupBySequence.put(sequenceNum, group);
        }
    }

    /**
     * If the sequence was cancelled or removed before this call, the Call is not stored and so
     * cannot be cancelled later through this class.
     */
    public void associationCall(int sequenceNum, Call call) {

        Log.i("", "# >>> [F] 扩展数据发送 call: " + call);

        synchronized (this) {
            if (groupBySequence.indexOfKey(sequenceNum) >= 0) {
                callBySequence.put(sequenceNum, call);
            }
        }
    }

    public void cancelRequest(int group) {
        synchronized (this) {
            int i;
            int key;
            Vector<Integer> toBeRemoved;
            Call c;
            // Keys are gathered first and deleted after the loop, because deleting from the
            // SparseIntArray while walking it by index would shift later entries and skip some.
            toBeRemoved = new Vector<>();
            for (i = 0; i < groupBySequence.size(); ++i) {
                if (groupBySequence.valueAt(i) == group) {
                    key = groupBySequence.keyAt(i);
                    toBeRemoved.add(key);
                    c = callBySequence.remove(key);
                    if (c != null) c.cancel();
                }
            }

            for (Integer seq : toBeRemoved) {
                groupBySequence.delete(seq);
                callBySequence.remove(seq);
            }
        }
    }

    /**
     * Each group takes the lock on its own, so the groups are cleared one after another. A group
     * value outside the constants is never reached here.
     */
    public void cancelRequestAll() {

        cancelRequest(GROUP_CONFIGURE_REQUEST);
        cancelRequest(GROUP_UPGRADE_REQUEST);
        cancelRequest(GROUP_TOKEN_REQUEST);
        cancelRequest(GROUP_VERIFY_TOKEN_REQUEST);
        cancelRequest(GROUP_PAY_REQUEST);
        cancelRequest(GROUP_STATISTICS_START_TYPE_0_REQUEST);
        cancelRequest(GROUP_STATISTICS_START_TYPE_1_REQUEST);
        cancelRequest(GROUP_STATISTICS_ROLE_EXTRA_REQUEST);
        cancelRequest(GROUP_YSDK_LOGIN_RECORD_UPDATER_REQUEST);
        cancelRequest(GROUP_YSDK_RECEIPT_REQUEST);
        cancelRequest(GROUP_YSDK_PURCHASE_REQUEST);
    }

    public int getSequenceNumber() {
        return allocateSequenceNumber();
    }

    /**
     * Returns true for any number not currently registered: numbers never added, numbers
     * cancelled, and numbers already removed after finishing.
     */
    public boolean isCancelledCall(int sequence) {
        synchronized (this) {
            return this.groupBySequence.indexOfKey(sequence) < 0;
        }
    }

    public void removeSequenceNumber(int sequenceNum) {
        synchronized (this) {
            groupBySequence.delete(sequenceNum);
            callBySequence.remove(sequenceNum);
        }
    }

    /**
     * The JVM creates INSTANCE once, during class initialisation on the first getInstance call.
     */
    private static class SequenceNumberHolder {
        private static final SequenceNumber INSTANCE = new SequenceNumber();
    }

}
