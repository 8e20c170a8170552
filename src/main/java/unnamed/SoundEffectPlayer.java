/*
 * Loads two short asset sounds into a single-stream SoundPool for an activity and tracks, for each
 * sound, whether its load succeeded or failed. loadSounds builds the pool and starts both loads at
 * most once. onLoadComplete later sets the loaded and failed flags as the pool reports each
 * sample. Shared fields are written under lock, and the activity is held weakly so the player does
 * not keep it alive.
 */
package unnamed;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioAttributes;
import android.media.SoundPool;

import com.taptap.lite.MainActivity;

import java.io.IOException;
import java.lang.ref.WeakReference;

public final
class SoundEffectPlayer implements SoundPool.OnLoadCompleteListener
{

	public final WeakReference activityRef;
	public final Object lock = new Object();
	public SoundPool soundPool;
	public boolean loadStarted;
	public boolean released;
	public boolean startLoaded;
	public boolean successLoaded;
	public int refreshStartSoundId;
	public int refreshSuccessSoundId;
	public boolean startFailed;
	public boolean successFailed;

	public SoundEffectPlayer(MainActivity activity)
	{
		super();
		this.activityRef = new WeakReference(activity);
	}

	/**
	 * Returns the pool's sample id, or 0 when the asset cannot be opened or loaded. The descriptor
	 * is closed either way, and a failing close is ignored.
	 */
	public static int loadSound(SoundPool pool, Activity activity, String filename)
	{
		AssetManager assetManager = activity.getAssets();
		AssetFileDescriptor descriptor = null;

		int soundId;
		try
		{
			descriptor = assetManager.openFd(filename);
			soundId = pool.load(descriptor, 1);
		}
		catch (IOException | RuntimeException e)
		{
			return 0;
		}
		finally
		{
			if (descriptor != null)
			{
				try
				{
					descriptor.close();
				}
				catch (IOException exception)
				{
				}
			}
		}
		return soundId;
	}

	public final void loadSounds()
	{
		Activity activity = (Activity) activityRef.get();
		if (activity == null)
		{
			return;
		}
		else
		{
			SoundPool pool = null;
			Object lock = this.lock;

			synchronized (lock) {

				// Checking and setting the flags under lock makes loading start at most once, even
				// when it is called from several threads.
				if (released || loadStarted) {
					return;
				} else {
					loadStarted = true;
				}
			}

			boolean loaded = true;
			build:
			{
				try
				{
					pool = new SoundPool.Builder()
							.setMaxStreams(1)
							.setAudioAttributes(
									new AudioAttributes.Builder()
											.setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION)
											.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build()).build();
				}
				catch (RuntimeException e)
				{
					loaded = false;
					break build;
				}

				if (pool != null)
				{
					try
					{

						pool.setOnLoadCompleteListener(this);

						synchronized (lock) {


							// released is checked again because it may have been set while the
							// pool was being built outside the lock.
							if (!released) {


								soundPool = pool;

								refreshStartSoundId = loadSound(pool, activity, "refreshstart.wav");
								refreshSuccessSoundId = loadSound(pool, activity, "refreshsuc.wav");

								// A zero id counts as failed at once. A nonzero id stays pending
								// until onLoadComplete reports it.
								startFailed = (refreshStartSoundId == 0);

								successFailed = (refreshSuccessSoundId == 0);
							} else {

								loaded = false;
							}
						}

					}
					catch (RuntimeException e)
					{
						loaded = false;
					}
				}
				else
				{
					loaded = false;
				}
			}

			// Cleanup runs only for a pool that was built but was not installed, or whose setup
			// threw.
			if (loaded || pool == null) {
				return;
			}

			synchronized (lock) {

				// The fields are cleared only when they still refer to this pool.
				if (soundPool == pool) {
					soundPool = null;
					startLoaded = false;
					successLoaded = false;
					refreshStartSoundId = 0;
					refreshSuccessSoundId = 0;
					startFailed = false;
					successFailed = false;
				}
			}

			try {

				pool.setOnLoadCompleteListener(null);
			} catch (RuntimeException runtimeException) {
			}

			try {

				pool.release();
			} catch (RuntimeException runtimeException) {
			}
		}
	}

	@Override
	public void onLoadComplete(SoundPool sp, int sampleId, int status) {
		boolean success;

		if (sampleId == 0) {
			return;
		}

		synchronized (lock) {
			if (released) {
				return;
			}

			// Status 0 means success. A sample id that matches neither sound is ignored.
			success = (status == 0);

			if (sampleId == refreshStartSoundId) {

				startLoaded = success;

				startFailed = !success;
			}
			else if (sampleId == refreshSuccessSoundId) {


				successLoaded = success;

				successFailed = !success;
			}
		}
	}
}
