/*
 * Plays ToneGenerator tones on the voice-call stream from one background thread. newInstance
 * refuses to create a second manager until destroy is called. startTone hands a tone type to the
 * worker through a volatile field and wakes it, and the worker then stops the current tone and
 * plays the new one. destroy tells the worker to release the generator and end.
 */
package com.briledor.android.library.utils;

import android.media.AudioManager;
import android.media.ToneGenerator;
import android.util.Log;

import java.util.concurrent.atomic.AtomicBoolean;

public class ToneManager
{

  private static ToneManager toneManager;
  private ToneThread toneThread;

  public static ToneManager newInstance()
  {
    if (toneManager != null)
    {
      throw new RuntimeException("Tone Manager already created, call destroy first");
    }

    toneManager = new ToneManager();
    return toneManager;
  }

  private ToneManager()
  {
    toneThread = new ToneThread();

    toneThread.start();
  }


  public void startTone(int toneType)
  {
    toneThread.startTone(toneType);
  }

  public void stopTone() {
    toneThread.stopTone();
  }

  public void destroy()
  {
    toneManager = null;
    toneThread.finish();
    toneThread = null;
  }

  private static class ToneThread extends Thread
  {
    private static final Object LOCK = new Object();
    private ToneGenerator dtmfGenerator;

    private final AtomicBoolean waiting = new AtomicBoolean(true);
    private final AtomicBoolean finish = new AtomicBoolean(false);

    /**
     * Pending tone: -1 means none, and a value of zero or more is a ToneGenerator tone type
     * waiting for the worker.
     */
    private volatile int toneType = -1;

    public void run()
    {
      while (true)
      {
        if (dtmfGenerator == null)
          dtmfGenerator = new ToneGenerator(AudioManager.STREAM_VOICE_CALL, ToneGenerator.MAX_VOLUME);

        if (finish.get())
        {
          dtmfGenerator.release();
          return;
        }

        Log.d("ToneThread", "run: toneType before wait = " + toneType);
        if (toneType == -1)
          waitNext();

        // Reading the value and then resetting it to -1 means each request plays once. A wake with
        // no tone, as after finish, only stops the current tone and loops back to the finish
        // check.
        int currentTone = toneType;
        toneType = -1;
        dtmfGenerator.stopTone();
        Log.d("ToneThread", "run: currentTone=" + currentTone);
        // Plays for up to 30000 ms unless stopTone or a new request stops it first.
        if (currentTone >= 0)
          dtmfGenerator.startTone(currentTone, 30000);
      }
    }

    private void waitNext(){
      try
      {
        // Set before waiting so that startTone and finish know to wake the thread; notifyLock
        // clears it. Checked again under the lock, so a tone or finish set just before is not
        // missed.
        synchronized (LOCK)
        {
          waiting.set(true);
          if (toneType == -1 && !finish.get())
            LOCK.wait();
        }
      }
      catch (InterruptedException e)
      {
        e.printStackTrace();
      }
    }

    public void startTone(int toneType){
      this.toneType = toneType;
      // The generator is created by the worker thread, so it may not exist yet.
      if (dtmfGenerator != null)
        dtmfGenerator.stopTone();
      Log.d("ToneThread", "startTone: waiting = "+waiting);
      if (waiting.get())
        notifyLock();
    }

    public void finish(){
      finish.set(true);
      if (waiting.get())
        notifyLock();
    }

    private void notifyLock(){
      synchronized (LOCK)
      {
        LOCK.notify();
        // Cleared under the lock, so later calls skip notifying until the worker waits again.
        waiting.set(false);
      }
    }

    public void stopTone(){
      if (dtmfGenerator != null)
        dtmfGenerator.stopTone();
    }
  }

}
