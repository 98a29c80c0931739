/*
 * Runs a subclass's produce() on a shared thread pool through one AsyncTask per job, and lets a
 * caller block for the value. Call execute once, then getResult, because an AsyncTask cannot be
 * executed twice.
 */
package com.renronor.sdk.android.render;

import android.os.AsyncTask;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class BackgroundJob<T> extends Producer<T>
{
	private static ExecutorService EXECUTOR;
	private AsyncTask<Void,Void,T> task;

	static
	{
		// The pool size is the number of live threads at the moment the class loads.
		EXECUTOR = Executors.newFixedThreadPool(Thread.activeCount());
	}

	public BackgroundJob()
	{
		super();
		task = new AsyncTask<Void, Void, T>()
		{
			@Override
			protected T doInBackground(Void... params)
			{
				return produce();
			}
		};
	}

	public final void execute()
	{
		task.executeOnExecutor(EXECUTOR);
	}

	public final T getResult()
	{
		try
		{
			// Blocks until produce() returns; an interruption or a thrown exception is printed and
			// the method returns null.
			return task.get();
		}
		catch(InterruptedException error)
		{
			error.printStackTrace();
		}
		catch(ExecutionException error)
		{
			error.printStackTrace();
		}

		return null;
	}
}
