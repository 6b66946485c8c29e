/*
 * Extends HttpResult with main-thread delivery and an optional timeout. SetTimeout starts a thread
 * that sleeps, then sends a status-0 timeout result through Callback. Callback passes results only
 * while stat is 0; with a timer running, the first result interrupts it and sets stat to 1, and
 * the timeout path sets -1, so later results are dropped. ReCallback resets stat first, so
 * repeated progress results get through when isReCall is set.
 */
package com.brimevo.comm;

import android.os.Handler;
import android.os.Looper;

import com.brimevo.model.JsonResult;

public class DataHandler extends HttpResult
{
	private Handler _handler;
	public int flag = 0;
	public int stat = 0;
	public Object eventobj ;
	public int timeout = 10000; //返回处理时间

    public boolean isReCall = false ;

	public DataHandler ()
	{
		init();
	}
	public DataHandler(int flag)
	{
		init();
		this.flag = flag;
	}

	private void init()
	{
        try
        {
            // A Handler is made only on the main thread; elsewhere _handler stays null and
            // onCallback runs on whichever thread calls Callback.
            if (Looper.myLooper() == Looper.getMainLooper())
            {
                this._handler = new Handler();
            }
        }
        catch (Exception e) { }
	}

	private Thread timethd = null ;
	public void SetTimeout(int tout)
	{
		try
		{
			// 0 reuses the current timeout, 10000 ms by default; anything under 1000 ms is ignored
			// and leaves any running timer in place.
			if (tout == 0) { tout = this.timeout; }
			if (tout < 1000) { return; }

			if (this.timethd != null) { this.timethd.interrupt(); }
			this.timeout = tout ;
			this.timethd = new Thread()
			{
				public void run()
				{
					try
					{
						Thread.sleep(timeout);
						final JsonResult json = new JsonResult();
						json.status = 0;
						json.summary = "request data is timeout";
						Callback(json);
						LogUnit.i("DataHandler",json.summary);
						stat = -1 ;
					}
					catch (Exception e) { }
				}
			};
			this.timethd.start();
		}
		catch (Exception e) { }
	}

	public void Callback(final JsonResult json)
	{
		if (stat != 0) { return; }

		if (timethd!= null)
		{
			timethd.interrupt();
			timethd = null;
			stat = 1;
		}

		if (_handler != null)
		{
			_handler.post(new Runnable()
			{
				public void run()
				{
					onCallback(json);
				}
			});
		}
		else
		{
			onCallback(json);
		}
	}

    public void ReCallback(final JsonResult json)
    {
        if (isReCall) {
            stat = 0 ;
            Callback(json);
        }
    }
}
