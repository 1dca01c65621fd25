/*
 * Thread base whose start runs only once per thread and registers the thread with AppManager.
 * Subclasses loop while isExit is false, and abort sets it and interrupts any blocking wait.
 */
package com.ixderex.global;

import com.ixderex.AppManager;

public class MyBaseThread extends Thread {

    protected volatile boolean isExit=false;

    @Override
    public synchronized void start() {
        if(this.getState()!=State.NEW){
            return;
        }
        isExit=false;
        setName( this.getClass().getName());
        super.start();
        AppManager.addThread(this);
    }

  /*
  销毁线程
   */
    public void abort() {
        isExit=true;
        interrupt();
    }

    @Override
    public String toString() {
        return getClass().getName();
    }

}
