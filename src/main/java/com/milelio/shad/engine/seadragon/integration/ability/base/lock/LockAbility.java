/*
 * Grants named in-process locks that release themselves when a lease runs out. Each name maps to
 * one of 100 Guava striped locks. A successful tryLock starts a dedicated LockThread that holds
 * that lock, plus a Timer that ends the lease. Both are recorded under the name so that unlock, or
 * the timer, can find and release them. Callers pair tryLock and unlock by the same name.
 */
package com.milelio.shad.engine.seadragon.integration.ability.base.lock;

import android.util.Log;

import com.google.common.util.concurrent.Striped;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;

/**
 * 进程内按名称加锁，带租期自动释放
 */
public class LockAbility {
    private static LockAbility instance;

    private static final Map<String,Timer> timerMap = new ConcurrentHashMap<>();
    private static final Map<String, LockThread> lockThreadMap = new ConcurrentHashMap<>();

    private static final int NUM_LOCKS = 100;
    /**
     * Distinct names can hash to the same stripe, and then they exclude each other even though the
     * names differ.
     */
    private static final Striped<Lock> stripedLocks = Striped.lock(NUM_LOCKS);


    public static LockAbility getInstance() {
        if (instance == null) {
            synchronized (LockAbility.class) {
                if (instance == null) {
                    instance = new LockAbility();
                }
            }
        }
        return instance;
    }


    public boolean tryLock(String lockName, long waitTime, long leaseTime, TimeUnit timeUnit) {
        Lock lock = stripedLocks.get(lockName);
        try {
            // A fresh thread per call acquires the lock because a ReentrantLock may only be
            // unlocked by its owning thread. Release here can come from the timer thread or from
            // another caller.
            LockThread lockThread = new LockThread(lock);
            lockThread.start();
            if(lockThread.tryLock(waitTime, timeUnit)) {
                Timer timer = new Timer();
                // The lease counts from the moment the lock is granted. For example, leaseTime 30
                // with SECONDS releases after 30000 ms unless unlock runs first.
                timer.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        lockThread.unlock();
                                        lockThread.interrupt();
                                        // The two-argument remove drops an entry only while it
                                        // still maps to this thread or timer, so a newer
                                        // acquisition under the same name is left in place.
                                        lockThreadMap.remove(lockName, lockThread);
                                        timerMap.remove(lockName, timer);
                                        timer.cancel();
                                    }
                                }, timeConvert(timeUnit, leaseTime));
                lockThreadMap.put(lockName, lockThread);
                timerMap.put(lockName, timer);
                return true;
            } else {
                lockThread.interrupt();
                return false;
            }
        } catch (Exception e) {
            // Errors are logged and reported as a failed acquisition rather than thrown to the
            // caller.
            Log.w(LockAbility.class.getName(), "tryLock fail");
            return false;
        }
    }

    public void unlock(String lockName) {
        LockThread lockThread = lockThreadMap.get(lockName);
        if (lockThread == null) {
            return;
        }
        Timer timer = timerMap.get(lockName);
        lockThreadMap.remove(lockName, lockThread);
        lockThread.unlock();
        lockThread.interrupt();
        if (timer == null) {
            return;
        }
        timer.cancel();
    }

    /**
     * Converts to milliseconds for Timer.schedule; e.g. 2 MINUTES gives 120000 and 3 SECONDS gives
     * 3000. Other units, including HOURS or MICROSECONDS, are converted the same way.
     */
    private long timeConvert(TimeUnit unit, long num){
        switch (unit) {
            case MINUTES: return num*60*1000;
            case SECONDS: return num*1000;
            default: return unit.toMillis(num);
        }
    }

}
