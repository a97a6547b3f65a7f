/*
 * Process-wide singleton that owns the current CrossPromoSet, persists it to a private file by
 * Java serialization, and fetches new sets through a Retrofit service. initialize must run before
 * any other method, since it builds the service and stores the context that file I/O and the image
 * loader need. saveCrossPromoSet writes the file, then calls refreshSet, which reads it back,
 * replaces set, and calls refreshData when the context implements CrossPromoRefreshable.
 * ifDownloadNewData decides staleness from downloadDate.
 */
package pl.oblevia.funnytalkingcats.crosspromo;

import android.content.Context;

import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Date;

import pl.oblevia.funnytalkingcats.R;

import retrofit.RestAdapter;

public class CrossPromoLogic {
	/**
	 * volatile lets the double-checked locking in getInstance publish a fully constructed instance
	 * to other threads.
	 */
	private static volatile CrossPromoLogic instance = null;
	private Context context;
	private CrossPromoService service;
	private CrossPromoSet set;
	private String appId;

	public void initialize(String appId, Context context) {
		RestAdapter restAdapter = new RestAdapter.Builder()
				.setEndpoint(CrossPromoConsts.endpointUrl)
				.build();
		service = restAdapter.create(CrossPromoService.class);
		this.appId = appId;
		this.context = context;
		ImageLoader.getInstance().init(getImageLoaderConfiguration());
	}

	public static CrossPromoLogic getInstance() {
		if (instance == null) {
			synchronized (CrossPromoLogic.class) {
				if (instance == null) {
					instance = new CrossPromoLogic();
				}
			}
		}
		return instance;
	}

	private CrossPromoLogic() {}

	public boolean refreshSet() {
		boolean result = false;
		// I/O and class errors are swallowed: the method returns false and set keeps its previous
		// value.
		try (FileInputStream fis = context.openFileInput(CrossPromoConsts.dataFilename)) {
			ObjectInputStream is = new ObjectInputStream(fis);
			CrossPromoSet set = (CrossPromoSet) is.readObject();
			is.close();
			this.set = set;
			if (context instanceof CrossPromoRefreshable) {
				CrossPromoRefreshable refreshable = (CrossPromoRefreshable) context;
				refreshable.refreshData();
			}
			result = true;
		} catch (IOException | ClassNotFoundException e) {
		}

		return result;
	}

	public boolean saveCrossPromoSet(CrossPromoSet set) {
		boolean result = false;
		// Assigned before writing, so the in-memory set is updated even when the file write fails.
		this.set = set;
		try (FileOutputStream fos = context.openFileOutput(CrossPromoConsts.dataFilename, Context.MODE_PRIVATE)) {
			ObjectOutputStream os = new ObjectOutputStream(fos);
			os.writeObject(set);
			os.close();
			// Reloads from the file just written; the result stays true even if that reload fails.
			refreshSet();
			result = true;
		} catch (IOException e) {
		}

		return result;
	}

	public CrossPromoSet getCrossPromoSet() {
		return set;
	}

	public void downloadData() {
		// Returns at once; the result arrives in CrossPromoCallback, which calls
		// saveCrossPromoSet.
		service.crossPromoAsync(appId, new CrossPromoCallback(this));
	}

	public Date lastDownloadDataTime() {
		return set.downloadDate;
	}

	/**
	 * True when no set, no date, or more than 86400 whole seconds have passed; for example, 25
	 * hours gives 90000 and so true, while exactly 86400 gives false because the comparison is
	 * strict. The seeded set has a null date, so it always triggers a download.
	 */
	public boolean ifDownloadNewData() {
		return
				set == null ||
						set.downloadDate == null ||
						(new Date().getTime() - set.downloadDate.getTime()) / 1000 > 86400;
	}

	private ImageLoaderConfiguration getImageLoaderConfiguration() {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new LruMemoryCache(2 * 1024 * 1024))
				.memoryCacheSize(2 * 1024 * 1024)
				.memoryCacheSizePercentage(13)
				.diskCacheSize(50 * 1024 * 1024)
				.diskCacheFileCount(100)
				.defaultDisplayImageOptions(getDisplayImageOptions())
				.writeDebugLogs()
				.build();

		return config;
	}

	private DisplayImageOptions getDisplayImageOptions() {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ico_hourglass)
				.showImageForEmptyUri(R.drawable.ico_hourglass)
				.showImageOnFail(R.drawable.ico_hourglass)
				.delayBeforeLoading(0)
				.cacheOnDisk(true)
				.build();

		return options;
	}
}
