/*
 * A worker thread owns one acquisition of a Lock and is driven by the volatile command field. The
 * caller sets tryLock, and the run loop attempts the lock and publishes the outcome. While holding
 * the lock, the loop keeps spinning until unlock is commanded, then releases the lock and ends.
 * Acquisition and release both happen on this thread, so any other thread can trigger the release.
 */
package com.milelio.shad.engine.seadragon.integration.ability.base.lock;

import com.milelio.shad.engine.common.exception.PlatformException;
import com.milelio.shad.engine.seadragon.enums.SeaDragonErrorEnum;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;

public class LockThread extends Thread{

    // 0 - 未加锁, 1 - 已加锁, 2 - 已释放
    private int lockState = 0;

    private Lock lock;

    private volatile Boolean canLock = false;

    private long waitTime;
    private TimeUnit timeUnit;

    private final String COMMAND_NONE = "none";
    private final String COMMAND_TRY_LOCK = "tryLock";
    private final String COMMAND_UNLOCK = "unlock";

    private volatile String command = COMMAND_NONE;
    private volatile Boolean executeTryLock = false;

    public LockThread(Lock lock){
        this.lock = lock;
    }



    public boolean tryLock(long waitTime, TimeUnit timeUnit) {
        this.waitTime = waitTime;
        this.timeUnit = timeUnit;
        // waitTime and timeUnit are written before the volatile command, so the worker that reads
        // the new command also sees them.
        command = COMMAND_TRY_LOCK;
        // Spins until the worker finishes its attempt, which can take up to waitTime.
        while (!executeTryLock){}
        return canLock;
    }

    public void unlock() {
        command = COMMAND_UNLOCK;
    }

    @Override
    public void run() {
        try {
            while (lockState != 2) {
                switch (command){
                    case COMMAND_NONE:{

                        break;
                    }
                    case COMMAND_TRY_LOCK:{
                        if (lockState == 0) {
                            //获得锁
                            if (!executeTryLock){
                                // Guarded by executeTryLock so the lock is tried once, even though
                                // the loop keeps seeing the tryLock command.
                                canLock = lock.tryLock(waitTime, timeUnit);
                                executeTryLock = true;
                                //未获得锁 结束运行
                                if (!canLock) {
                                    lockState = 0;
                                    return;
                                }
                                // State 1 keeps the loop running, so this thread holds the lock
                                // until the unlock command arrives.
                                lockState = 1;
                            }

                        }
                        break;
                    }
                    case COMMAND_UNLOCK:{
                        lockState = 2;
                        lock.unlock();
                        return;

                    }
                }
            }
        } catch (InterruptedException e) {
            throw new PlatformException(SeaDragonErrorEnum.LOCK_FAILED);
        }

    }
}
