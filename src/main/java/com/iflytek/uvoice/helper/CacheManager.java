/*
 * Keeps app data such as query results, configuration, drafts and an offline work queue in a
 * disk-backed cache, reached through static helpers that lazily create one shared CacheManager
 * from the application context. Each typed save/get pair builds a string key, usually a fixed
 * prefix plus an id, and goes through putCache or getCache. Writes are queued as CachePutTask jobs
 * on a single write thread. Reads check a small in-memory LruCache first and then read the
 * DiskCache on the caller's thread. The offline work queue is the exception: it is written on the
 * calling thread inside synchronized methods, so each read-modify-write sees the previous one.
 */
package com.iflytek.uvoice.helper;

import android.content.Context;
import android.support.v4.util.LruCache;
import android.util.Log;

import com.iflytek.common.util.FileUtil;
import com.iflytek.common.util.StringUtil;
import com.iflytek.commonbizhelper.image.ImageLoader;
import com.iflytek.domain.config.AppConfig;
import com.iflytek.domain.bean.BgMusic;
import com.iflytek.domain.bean.OfflineQryParm;
import com.iflytek.domain.bean.Scene;
import com.iflytek.domain.bean.Speaker;
import com.iflytek.uvoice.UVoiceApplication;
import com.iflytek.uvoice.create.OfflineWorkRequest;
import com.iflytek.uvoice.http.result.Banners_qryResult;
import com.iflytek.uvoice.http.result.Bgmusics_qry_by_categResult;
import com.iflytek.uvoice.http.result.CategoryQryByProgResult;
import com.iflytek.uvoice.http.result.CategoryQryResult;
import com.iflytek.uvoice.http.result.LocationQryResult;
import com.iflytek.uvoice.http.result.ProgQryResult;
import com.iflytek.uvoice.http.result.SpeakersQryByCategResult;
import com.iflytek.uvoice.http.result.SpeakersQryByProgResult;
import com.iflytek.uvoice.http.result.TagsRequestResult;
import com.iflytek.uvoice.http.result.VideoTemplateListResult;
import com.iflytek.uvoice.http.result.VideoTemplatesRequestResult;
import com.iflytek.uvoice.http.result.VideoWorksDetailResult;
import com.iflytek.uvoice.http.result.Video_template_detailResult;
import com.iflytek.uvoice.http.result.WorksQryByProgResult;
import com.iflytek.uvoice.http.result.WorksQryResult;
import com.iflytek.uvoice.http.result.WorksRequestResult;
import com.iflytek.uvoice.http.result.config.AppBaseConfigResult;
import com.iflytek.uvoice.http.result.config.App_cfg_sharingResult;
import com.iflytek.uvoice.http.result.config.App_cfg_synth_serverResult;
import com.iflytek.uvoice.http.result.pay.Pay_order_listResult;
import com.iflytek.uvoice.http.result.pay.Recharge_order_listResult;
import com.iflytek.uvoice.http.result.user.Qry_user_works_listResult;
import com.iflytek.uvoice.http.result.user.Recharge_recommend_listResult;
import com.iflytek.uvoice.http.result.user.User_drafts_list_qryResult;
import com.iflytek.uvoice.http.result.user.User_favorites_qry_listResult;
import com.iflytek.uvoice.http.result.user.User_works_qry_singleResult;
import com.iflytek.uvoice.http.result.user.VideoWorksListResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Every public entry point is static and first fetches the singleton. If getInstance throws, the
 * helper prints the stack trace and returns its default (false, null or nothing), so cache calls
 * made before an application context exists fail quietly instead of crashing.
 */
public class CacheManager {
	private final HashSet<String> loadingKeys = new HashSet<String>();
	private static CacheManager instance;
	/**
	 * Backing store for every put and the fallback for every get. It is used both from callers'
	 * threads and from the write thread.
	 */
	private final DiskCache diskCache;
	private final LruCache<String, Object> memCache;
	/**
	 * This pool of 3 threads runs executeTask. Cache writes run one at a time on writeExecutor, so
	 * two writes to the same key finish in the order they were made.
	 */
	public ExecutorService executor = Executors.newScheduledThreadPool(3);
	private final ExecutorService writeExecutor = Executors.newSingleThreadExecutor();

	/**
	 * Receives the application context from init. The disk cache name is the package name with
	 * ".forever" appended.
	 */
	private CacheManager(Context context) {
		diskCache = DiskCache.get(context, context.getPackageName() + ".forever");
		// LruCache's default sizeOf counts each entry as 1, so this holds at most 10 objects
		// regardless of their size.
		memCache = new LruCache<String, Object>(10);
	}

	/**
	 * Builds the singleton on first use from UVoiceApplication's context when init was not called
	 * earlier. The NullPointerException thrown for a null context is caught by the static helpers
	 * below, which then return their default.
	 */
	public static CacheManager getInstance() {
		if (instance == null) {
			Context context = UVoiceApplication.getInstance().getApplicationContext();
			if (context == null) {
				throw new NullPointerException(
						"还没有调用初始化函数,并且无法通过Application初始化");
			}
			init(context);
		}
		return instance;
	}

	/**
	 * Only the first call builds the instance, and later calls are ignored even with another
	 * context. The instance keeps the application context rather than the one passed in.
	 */
	public static void init(Context context) {
		if (instance == null) {
			instance = new CacheManager(context.getApplicationContext());
		}
	}

	/**
	 * 添加缓存
	 * 
	 * @param key
	 *            键
	 * @param value
	 *            值对象
	 * @param s
	 *            缓存有效时间
	 * @param memCache
	 *            是否缓存到内存
	 */
	public static boolean putCacheExpiring(String key, Serializable value,
			int s, boolean memCache) {
		// Returns true as soon as the write is queued, not once the value is on disk, and returns
		// false only when no instance or disk cache is available.
		boolean isSuccess = false;
		CacheManager instance;
		try {
			instance = CacheManager.getInstance();
			if (instance == null)
				return isSuccess;
		} catch (Exception e) {
			e.printStackTrace();
			return isSuccess;
		}
		final DiskCache diskCache = instance.diskCache;
		if (diskCache != null) {
			// s travels to CachePutTask as the lifetime in seconds. putCache passes -1 here, and
			// putCacheDays passes whole days converted to seconds.
			CachePutTask cacheTask = new CachePutTask(key, value, s,
					diskCache);
			// The write is queued, so this call returns at once. A getCache made right afterwards
			// reads the disk directly and can still see the previous value.
			instance.writeExecutor.execute(cacheTask);
			isSuccess = true;
		}
		return isSuccess;
	}

	/**
	 * 快捷缓存
	 */
	public static boolean putCache(String key, Serializable value,
			boolean memCache) {
		// Uses -1 as the lifetime, the same value putCacheNow uses, and forwards the memCache flag
		// unchanged.
		return putCacheExpiring(key, value, -1, memCache);
	}

	/**
	 * 添加缓存-天
	 */
	public static boolean putCacheDays(String key, Serializable value, int days) {
		// The lifetime is computed as 86400 * days, so 7 days gives 604800 seconds. The product is
		// int arithmetic and overflows once days exceeds 24855.
		return putCacheExpiring(key, value, 60 * 60 * 24 * days, false);
	}

	/**
	 * 获取缓存
	 */
	public static Object getCache(String key) {
		// Passes no class, so any stored object is returned as is.
		return getCacheTyped(key, null);
	}

	/**
	 * Looks in memory first and then on disk. It returns null when there is no instance, no disk
	 * cache or no entry for the key.
	 */
	public static Object getCacheTyped(String key, Class<?> cls) {
		Object obj = null;
		CacheManager instance;
		try {
			instance = CacheManager.getInstance();
			if (instance == null)
				return obj;
		} catch (Exception e) {
			e.printStackTrace();
			return obj;
		}
		// 如果内存中已缓存
		Object object = instance.memCache.get(key);
		if (object != null) {
			// A null cls accepts any class. Otherwise only an exact class match is returned, so a
			// subclass counts as a mismatch. A mismatched memory entry is evicted, and the lookup
			// falls through to disk.
			if (cls == null || object.getClass() == cls) {
				return object;
			} else {
				instance.memCache.remove(key);
			}
		}
		final DiskCache diskCache = instance.diskCache;
		if (diskCache != null) {
			final long tmStart = System.currentTimeMillis();
			// The disk read runs synchronously on the caller's thread. The cls check above covers
			// only the memory hit, and the disk result is returned whatever its type, which is why
			// the typed getters below test instanceof themselves.
			obj = diskCache.getAsObject(key);
			final boolean loading = instance.loadingKeys.contains(key);
			if (loading && obj != null && cls != null
					&& obj.getClass() == cls) {
			}
			final long tmEnd = System.currentTimeMillis();
			// Logs the elapsed milliseconds under the tag "cachelog" after every disk read,
			// whether it hit or missed.
			Log.v("cachelog", "加载数据耗时：" + (tmEnd - tmStart) + ", key = " + key);
		}
		return obj;
	}

	/**
	 * 清除缓存
	 */
	public static void removeCache(String key) {
		CacheManager instance;
		try {
			instance = CacheManager.getInstance();
			if (instance == null)
				return;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		// Removes from memory and then from disk, both on the caller's thread. A put queued on the
		// write thread before this call can still run after it and store the value again.
		instance.memCache.remove(key);
		final DiskCache diskCache = instance.diskCache;
		if (diskCache != null) {
			diskCache.remove(key);
		}
	}

	/**
	 * Returns false only when the singleton cannot be obtained. Otherwise the task is accepted
	 * without waiting for it to run.
	 */
	public static boolean executeTask(Runnable task) {
		boolean isSuccess = false;
		CacheManager instance;
		try {
			instance = CacheManager.getInstance();
			if (instance == null)
				return isSuccess;
		} catch (Exception e) {
			e.printStackTrace();
			return isSuccess;
		}
		// Runs on the three-thread pool, not on the write thread, so these tasks have no ordering
		// with cache writes.
		instance.executor.execute(task);
		return true;
	}

	/**
	 * The save helpers that follow share this shape: a null result is ignored, so saving null
	 * never clears an entry. removeCache or one of the clear helpers is needed for that.
	 */
	public static void saveRecommendProgs(ProgQryResult result) {
		if (result != null) {
			putCache("recommend_prog", result, false);
		}
	}

	public static void saveAudioTabs(TagsRequestResult result) {
		if (result != null) {
			putCache("audio_tabs", result, false);
		}
	}

	public static void saveAnchorTabs(String progId, TagsRequestResult result) {
		if (result != null) {
			// The key embeds the program id, so progId "12" gives "anchor_tabs_12". A null progId
			// formats as "anchor_tabs_null".
			putCache(String.format("anchor_tabs_%s", progId), result, false);
		}
	}

	public static void saveVideoProgs(ProgQryResult result) {
		if (result != null) {
			putCache("video_prog", result, false);
		}
	}

	/** 保存文本朗读节目 */
	public static void saveTextSampleProgs(ProgQryResult result) {
		if (result != null) {
			putCache("textsample_prog", result, false);
		}
	}

	/** 保存文本朗读标签 */
	public static void saveTextSampleTags(TagsRequestResult result) {
		if (result != null) {
			putCache("textsample_tags", result, false);
		}
	}

	/** 获取应用基础配置 */
	public static AppBaseConfigResult getAppBaseConfig() {
		// String.format with no arguments returns the key text unchanged.
		Object obj = getCache(String.format("app_base_config"));
		if (obj != null && obj instanceof AppBaseConfigResult) {
			return (AppBaseConfigResult) obj;
		}
		// Logged both when nothing is cached and when the stored object is another type.
		Log.e("AppBaseConfigResult", "AppBaseConfigResult is null");
		return null;
	}

	/** 保存应用基础配置 */
	public static void saveAppBaseConfig(AppBaseConfigResult result) {
		if (result != null) {
			putCache("app_base_config", result, false);
			// The global version number is updated right away, while the cache write itself is
			// still queued.
			AppConfig.versionNum = result.version_num;
			if (result.splash_pics != null) {
				// Each splash picture URL is handed to ImageLoader.load with a null second
				// argument. A null list skips this step.
				for (String url : result.splash_pics) {
					ImageLoader.load(url, null);
				}
			}
		}
	}

	/** 获取虚拟人列表 */
	public static SpeakersQryByCategResult getVirtualAnchorList() {
		// Like the other typed getters, this returns null both when nothing is stored and when the
		// key holds an object of another type.
		Object obj = getCache("virtualanchorlist");
		if (obj != null && obj instanceof SpeakersQryByCategResult) {
			return (SpeakersQryByCategResult) obj;
		}
		return null;
	}

	/** 保存虚拟人列表 */
	public static void saveVirtualAnchorList(SpeakersQryByCategResult result) {
		if (result != null) {
			putCache("virtualanchorlist", result, false);
		}
	}

	/** 根据节目获取抽样作品列表 */
	public static WorksQryByProgResult getSampleWorksByProg(String progid) {
		// Shares the "sample_result_" prefix with getSampleWorks. A progid and a key with the same
		// text address one entry, and only the getter matching the type stored last returns it.
		Object obj = getCache(String.format("sample_result_%s", progid));
		if (obj != null && obj instanceof WorksQryByProgResult) {
			return (WorksQryByProgResult) obj;
		}
		return null;
	}

	/** 根据节目id保存抽样作品列表 */
	public static void saveSampleWorksByProg(WorksQryByProgResult result,
			String proid) {
		if (result != null) {
			putCache(String.format("sample_result_%s", proid), result, false);
		}
	}

	/** 获取抽样作品列表 */
	public static WorksRequestResult getSampleWorks(String key) {
		Object obj = getCache(String.format("sample_result_%s", key));
		if (obj != null && obj instanceof WorksRequestResult) {
			return (WorksRequestResult) obj;
		}
		return null;
	}

	/** 保存抽样作品列表 */
	public static void saveSampleWorks(WorksRequestResult result, String key) {
		if (result != null) {
			putCache(String.format("sample_result_%s", key), result, false);
		}
	}

	/** 获取视频抽样作品列表 */
	public static VideoTemplateListResult getVideoSampleTemplates(String key) {
		// Shares "video_sample_result_" with getVideoSampleTemplatesRequest. Whichever of the two
		// types was saved last makes the other getter return null for that key.
		Object obj = getCache(String.format("video_sample_result_%s", key));
		if (obj != null && obj instanceof VideoTemplateListResult) {
			return (VideoTemplateListResult) obj;
		}
		return null;
	}

	/** 获取视频抽样作品列表 */
	public static VideoTemplatesRequestResult getVideoSampleTemplatesRequest(
			String key) {
		Object obj = getCache(String.format("video_sample_result_%s", key));
		if (obj != null && obj instanceof VideoTemplatesRequestResult) {
			return (VideoTemplatesRequestResult) obj;
		}
		return null;
	}

	/** 保存视频抽样作品列表 */
	public static void saveVideoSampleTemplates(VideoTemplateListResult result,
			String key) {
		if (result != null) {
			putCache(String.format("video_sample_result_%s", key), result, false);
		}
	}

	/** 保存视频抽样作品列表 */
	public static void saveVideoSampleTemplatesRequest(
			VideoTemplatesRequestResult result, String key) {
		if (result != null) {
			putCache(String.format("video_sample_result_%s", key), result, false);
		}
	}

	/** 获取作品列表 */
	public static WorksQryResult getWorksResult(String key) {
		Object obj = getCache(String.format("works_result_%s", key));
		if (obj != null && obj instanceof WorksQryResult) {
			return (WorksQryResult) obj;
		}
		return null;
	}

	/** 保存作品列表 */
	public static void saveWorksResult(WorksQryResult result, String key) {
		if (result != null) {
			putCache(String.format("works_result_%s", key), result, false);
		}
	}

	/** 获取用户的作品列表 */
	public static User_works_qry_singleResult getUserWorks(String key) {
		Object obj = getCache(String.format("userworks_result_%s", key));
		if (obj != null && obj instanceof User_works_qry_singleResult) {
			return (User_works_qry_singleResult) obj;
		}
		return null;
	}

	/** 保存用户的作品列表 */
	public static void saveUserWorks(User_works_qry_singleResult result,
			String key) {
		if (result != null) {
			putCache(String.format("userworks_result_%s", key), result, false);
		}
	}

	/** 获取背景音category */
	public static CategoryQryResult getBgMusicCategory() {
		Object obj = getCache("bgmusic_category");
		if (obj != null && obj instanceof CategoryQryResult) {
			return (CategoryQryResult) obj;
		}
		return null;
	}

	/** 获取背景音tags */
	public static TagsRequestResult getBgMusicTags() {
		Object obj = getCache("bgmusic_tags");
		if (obj != null && obj instanceof TagsRequestResult) {
			return (TagsRequestResult) obj;
		}
		return null;
	}

	/** 保存背景音category */
	public static void saveBgMusicCategory(CategoryQryResult result) {
		if (result != null) {
			putCache("bgmusic_category", result, false);
		}
	}

	/** 保存背景音tags */
	public static void saveBgMusicTags(TagsRequestResult result) {
		if (result != null) {
			putCache("bgmusic_tags", result, false);
		}
	}

	/** 清除背景音分类缓存 */
	public static void clearBgMusicCategory() {
		// Clears only the category entry, and the "bgmusic_tags" entry stays cached.
		removeCache("bgmusic_category");
	}

	/** 获取背景音列表 */
	public static Bgmusics_qry_by_categResult getBgMusicResult(String key) {
		// Returns the cached list after dropping local entries that no longer pass the checks. If
		// anything was dropped, the shortened list is saved back under the same key.
		Object obj = getCache(String.format("bgmusic_result_%s", key));
		if (obj != null && obj instanceof Bgmusics_qry_by_categResult) {
			Bgmusics_qry_by_categResult data = (Bgmusics_qry_by_categResult) obj;
			// An empty list skips both the configuration lookup and the filtering.
			if (data.size() > 0) {
				AppBaseConfigResult base = getAppBaseConfig();
				// These defaults apply only when no base configuration is cached. Otherwise the
				// configured limits replace all three.
				int duration_min = 20, size_min = 100, size_max = 20;
				if (base != null) {
					duration_min = base.getLocmusic_duration_min();
					size_min = base.getLocmusic_size_min();
					size_max = base.getLocmusic_size_max();
				}
				int originallSize = data.size();
				for (int i = 0; i < data.size(); i++) {
					BgMusic bg = (BgMusic) data.bgmusics.get(i);
					// 移除已失效或不符合配置限制的本地背景音
					if ((bg.mType == 1 && (!FileUtil
							.exists(bg.mLocalSrcPath)
							|| bg.audio_duration < duration_min
							|| bg.mSize < (size_min * 1024) || bg.mSize > (size_max
							* 1024 * 1024)))) {
						data.bgmusics.remove(i);
						// Removal shifts later entries down by one, so stepping i back re-examines
						// the slot. For example, removing index 2 of five entries moves the old
						// index 3 to 2, which the next pass checks.
						i--;
						continue;
					}
				}
				// The save is queued and asynchronous. The list returned below is already
				// filtered, because the cached object was changed in place.
				if (originallSize != data.size()) {
					// 更新缓存
					saveBgMusicResult(data, key);
				}
			}
			// obj and data are the same object, so this returns the filtered list.
			return (Bgmusics_qry_by_categResult) obj;
		}
		return null;
	}

	/** 保存背景音列表 */
	public static void saveBgMusicResult(Bgmusics_qry_by_categResult result,
			String key) {
		if (result != null) {
			putCache(String.format("bgmusic_result_%s", key), result, false);
		}
	}

	/** 保存消费订单 */
	public static void saveConsumptionOrders(Pay_order_listResult result,
			String key) {
		if (result != null) {
			putCache(String.format("consumption_orders_%s", key), result, false);
		}
	}

	/** 保存未完成订单 */
	public static void saveUnfinishedOrders(Pay_order_listResult result,
			String key) {
		if (result != null) {
			putCache(String.format("unfinished_orders_%s", key), result, false);
		}
	}

	/** 获取消费订单 */
	public static Pay_order_listResult getConsumptionOrders(String key) {
		Object obj = getCache(String.format("consumption_orders_%s", key));
		if (obj != null && obj instanceof Pay_order_listResult) {
			return (Pay_order_listResult) obj;
		}
		return null;
	}

	/** 获取未完成订单 */
	public static Pay_order_listResult getUnfinishedOrders(String key) {
		Object obj = getCache(String.format("unfinished_orders_%s", key));
		if (obj != null && obj instanceof Pay_order_listResult) {
			return (Pay_order_listResult) obj;
		}
		return null;
	}

	/** 保存我的作品 */
	public static void saveMyWorks(Qry_user_works_listResult result,
			String ctgtype, int index) {
		if (result != null) {
			// ctgtype "1" with index 0 gives the key "myworks_result_1_0", so each category and
			// index pair has its own entry.
			putCache(String.format("myworks_result_%s_%s", ctgtype, index),
					result, false);
		}
	}

	/** 获取我的作品 */
	public static Qry_user_works_listResult getMyWorks(String ctgtype, int index) {
		Object obj = getCache(String.format("myworks_result_%s_%s", ctgtype,
				index));
		if (obj != null && obj instanceof Qry_user_works_listResult) {
			return (Qry_user_works_listResult) obj;
		}
		return null;
	}

	/** 保存我的收藏 */
	public static void saveMyStore(User_favorites_qry_listResult result,
			String key) {
		if (result != null) {
			putCache(String.format("mystore_result_%s", key), result, false);
		}
	}

	/** 获取我的收藏 */
	public static User_favorites_qry_listResult getMyStore(String key) {
		Object obj = getCache(String.format("mystore_result_%s", key));
		if (obj != null && obj instanceof User_favorites_qry_listResult) {
			return (User_favorites_qry_listResult) obj;
		}
		return null;
	}

	/** 保存我的草稿箱 */
	public static void saveMyDrafts(User_drafts_list_qryResult result,
			String key) {
		if (result != null) {
			putCache(String.format("mydraft_result_%s", key), result, false);
		}
	}

	/** 获取我的草稿箱 */
	public static User_drafts_list_qryResult getMyDrafts(String key) {
		Object obj = getCache(String.format("mydraft_result_%s", key));
		if (obj != null && obj instanceof User_drafts_list_qryResult) {
			return (User_drafts_list_qryResult) obj;
		}
		return null;
	}

	/** 保存视频作品 */
	public static void saveVideoWorks(VideoWorksListResult result, String key) {
		if (result != null) {
			putCache(String.format("video_works_result_%s", key), result, false);
		}
	}

	/** 获取视频作品 */
	public static VideoWorksListResult getVideoWorks(String key) {
		Object obj = getCache(String.format("video_works_result_%s", key));
		if (obj != null && obj instanceof VideoWorksListResult) {
			return (VideoWorksListResult) obj;
		}
		return null;
	}

	/** 保存真人列表 */
	public static void saveRealAnchorList(SpeakersQryByCategResult result) {
		if (result != null) {
			putCache("realanchorlist", result, false);
		}
	}

	/** 获取真人列表 */
	public static SpeakersQryByCategResult getRealAnchorList() {
		Object obj = getCache("realanchorlist");
		if (obj != null && obj instanceof SpeakersQryByCategResult) {
			return (SpeakersQryByCategResult) obj;
		}
		return null;
	}

	/** 保存制作草稿 */
	public static void saveCreateDraft(DraftRequest result) {
		if (result != null) {
			// Uses one fixed key, so saving a new draft replaces the previous one.
			putCache("create_draft", result, false);
		}
	}

	/** 清除制作草稿 */
	public static void clearCreateDraft() {
		removeCache("create_draft");
	}

	/** 保存充值记录 */
	public static void saveRechargeRecords(Recharge_order_listResult result,
			String type) {
		if (result != null) {
			putCache(String.format("recharge_record_list_%s", type), result,
					false);
		}
	}

	/** 获取充值记录 */
	public static Recharge_order_listResult getRechargeRecords(String type) {
		Object obj = getCache(String.format("recharge_record_list_%s", type));
		if (obj != null && obj instanceof Recharge_order_listResult) {
			return (Recharge_order_listResult) obj;
		}
		return null;
	}

	/** 保存分享信息 */
	public static void saveSharingConfig(App_cfg_sharingResult result, int from) {
		if (result != null) {
			// The int is formatted into the key, so from 2 gives "sharingconfig_2".
			putCache(String.format("sharingconfig_%s", from), result, false);
		}
	}

	/** 获取分享信息 */
	public static App_cfg_sharingResult getSharingConfig(int from) {
		Object obj = getCache(String.format("sharingconfig_%s", from));
		if (obj != null && obj instanceof App_cfg_sharingResult) {
			return (App_cfg_sharingResult) obj;
		}
		return null;
	}

	/** 获取服务地址 */
	public static App_cfg_synth_serverResult getAppSynthServer() {
		Object obj = getCache(String.format("appsynthserver"));
		if (obj != null && obj instanceof App_cfg_synth_serverResult) {
			return (App_cfg_synth_serverResult) obj;
		}
		return null;
	}

	/** 保存服务地址 */
	public static void saveAppSynthServer(App_cfg_synth_serverResult result) {
		if (result != null) {
			putCache("appsynthserver", result, false);
		}
	}

	/** 保存轮播列表 */
	public static void saveBanners(Banners_qryResult result, int type) {
		if (result != null) {
			// Shares the "banners_" prefix with saveBannersByKey. saveBanners(r, 3) and
			// saveBannersByKey(r, "3") therefore write the same "banners_3" entry.
			putCache(String.format("banners_%s", type), result, false);
		}
	}

	/** 按键保存Banner */
	public static void saveBannersByKey(Banners_qryResult result, String key) {
		if (result != null) {
			putCache(String.format("banners_%s", key), result, false);
		}
	}

	/** 获取轮播列表 */
	public static Banners_qryResult getBanners(int type) {
		Object obj = getCache(String.format("banners_%s", type));
		if (obj != null && obj instanceof Banners_qryResult) {
			return (Banners_qryResult) obj;
		}
		return null;
	}

	/** 获取轮播列表 */
	public static Banners_qryResult getBannersByKey(String key) {
		Object obj = getCache(String.format("banners_%s", key));
		if (obj != null && obj instanceof Banners_qryResult) {
			return (Banners_qryResult) obj;
		}
		return null;
	}

	/** 按类型和位置保存Banner */
	public static void saveBannersByPos(Banners_qryResult result, int type,
			String pos) {
		if (result != null) {
			// Type 1 with pos "top" gives "banners_1_top", the same key that saveBannersByKey
			// produces for the key "1_top".
			putCache(String.format("banners_%s_%s", type, pos), result, false);
		}
	}

	/** 按类型和位置获取Banner */
	public static Banners_qryResult getBannersByPos(int type, String pos) {
		Object obj = getCache(String.format("banners_%s_%s", type, pos));
		if (obj != null && obj instanceof Banners_qryResult) {
			return (Banners_qryResult) obj;
		}
		return null;
	}

	/** 按类型获取充值推荐 */
	public static Recharge_recommend_listResult getRechargeRecommend(
			String type) {
		Object obj = getCache(String.format("recharge_recommendlist_%s", type));
		if (obj != null && obj instanceof Recharge_recommend_listResult) {
			return (Recharge_recommend_listResult) obj;
		}
		return null;
	}

	/** 按类型保存充值推荐 */
	public static void saveRechargeRecommend(Recharge_recommend_listResult result,
			String type) {
		if (result != null) {
			putCache(String.format("recharge_recommendlist_%s", type), result,
					false);
		}
	}
	
	/** 获取视频节目详情*/
	public static Video_template_detailResult getVideoDetail(String id) {
		Object obj = getCache(String.format("videodetail_result_%s", id));
		if (obj != null && obj instanceof Video_template_detailResult) {
			return (Video_template_detailResult) obj;
		}
		return null;
	}
	
	/** 保存视频节目详情 */
	public static void saveVideoDetail(Video_template_detailResult result, String id) {
		if (result != null) {
			putCache(String.format("videodetail_result_%s", id), result, false);
		}
	}	
	/** 获取视频作品详情*/
	public static VideoWorksDetailResult getVideoWorksDetail(String id) {
		Object obj = getCache(String.format("videoworksdetail_result_%s", id));
		if (obj != null && obj instanceof VideoWorksDetailResult) {
			return (VideoWorksDetailResult) obj;
		}
		return null;
	}
	
	/** 保存视频作品详情 */
	public static void saveVideoWorksDetail(VideoWorksDetailResult result, String id) {
		if (result != null) {
			putCache(String.format("videoworksdetail_result_%s", id), result, false);
		}
	}	
	
	/** 根据类型获取虚拟主播 */
	public static SpeakersQryByCategResult getVirtualAnchorsByCtg(String ctgid) {
		Object obj = getCache(String.format("virtualanchorlist_byctg_%s", ctgid));
		if (obj != null && obj instanceof SpeakersQryByCategResult) {
			return (SpeakersQryByCategResult) obj;
		}
		return null;
	}
	
	/** 根据类型获取虚拟主播 */
	public static SpeakersQryByCategResult getVirtualAnchorsByCtgDup(String ctgid) {
		// Reads the same key as getVirtualAnchorsByCtg and returns the same result.
		Object obj = getCache(String.format("virtualanchorlist_byctg_%s", ctgid));
		if (obj != null && obj instanceof SpeakersQryByCategResult) {
			return (SpeakersQryByCategResult) obj;
		}
		return null;
	}
	
	/** 根据类型保存虚拟主播 */
	public static void saveVirtualAnchorsByCtg(SpeakersQryByCategResult result, String ctgid) {
		if (result != null) {
			putCache(String.format("virtualanchorlist_byctg_%s", ctgid), result, false);
		}
	}

	/** 获取分类下的虚拟人或真人 */
	public static SpeakersQryByCategResult getAnchorList(int anchorType,
			String ctgid) {
		// anchorType 2 with ctgid "7" gives "anchor_list_2_7". A null ctgid formats as "null".
		Object obj = getCache(String.format("anchor_list_%s_%s", anchorType,
				ctgid));
		if (obj != null && obj instanceof SpeakersQryByCategResult) {
			return (SpeakersQryByCategResult) obj;
		}
		return null;
	}

	public static void saveAnchorList(SpeakersQryByCategResult result,
			int anchorType, String ctgid) {
		if (result != null) {
			putCache(String.format("anchor_list_%s_%s", anchorType, ctgid),
					result, false);
		}
	}

	/** 保存省市 */
	public static void saveLocation(LocationQryResult result) {
		if (result != null) {
			putCache("location_qry", result, false);
		}
	}

	/** 获取省市 */
	public static LocationQryResult getLocation() {
		Object obj = getCache("location_qry");
		if (obj != null && obj instanceof LocationQryResult) {
			return (LocationQryResult) obj;
		}
		return null;
	}

	/** 根据节目获取虚拟主播 */
	public static SpeakersQryByProgResult getVirtualAnchorsByProg(String progid) {
		Object obj = getCache(String.format("virtualanchorlist_byprog_%s", progid));
		if (obj != null && obj instanceof SpeakersQryByProgResult) {
			return (SpeakersQryByProgResult) obj;
		}
		return null;
	}
	/** 根据节目保存虚拟主播 */
	public static void saveVirtualAnchorsByProg(SpeakersQryByProgResult result, String progid) {
		if (result != null) {
			putCache(String.format("virtualanchorlist_byprog_%s", progid), result, false);
		}
	}	
	
	/** 根据节目获取类型 */
	public static CategoryQryByProgResult getCategoryByProg(String progid) {
		Object obj = getCache(String.format("categoryqry_byprog_%s", progid));
		if (obj != null && obj instanceof CategoryQryByProgResult) {
			return (CategoryQryByProgResult) obj;
		}
		return null;
	}
	
	/** 根据节目保存类型 */
	public static void saveCategoryByProg(CategoryQryByProgResult result, String progid) {
		if (result != null) {
			putCache(String.format("categoryqry_byprog_%s", progid), result, false);
		}
	}	
	
	/** 缓存离线作品队列 */
	public static void saveOfflineWork(OfflineWorkRequest offlinereq) {
		// A null or empty queue is not written, so this call alone cannot clear the stored queue.
		if (offlinereq != null && offlinereq.requests!= null && !offlinereq.requests.isEmpty()) {
			// Written on the calling thread instead of being queued, so the next
			// getOfflineWorkRequest already sees this queue.
			putCacheNow("offline_work_request_virtual", offlinereq);
		}
	}

	/**
	 * Runs CachePutTask directly with a -1 lifetime and bypasses writeExecutor, so this write is
	 * not ordered with writes already queued there.
	 */
	private static void putCacheNow(String key, Serializable value) {
		CacheManager instance;
		try {
			instance = CacheManager.getInstance();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		if (instance != null && instance.diskCache != null) {
			new CachePutTask(key, value, -1, instance.diskCache).run();
		}
	}

	/** 获取离线作品队列 */
	public static OfflineWorkRequest getOfflineWorkRequest() {
		Object obj = getCache("offline_work_request_virtual");
		if (obj != null && obj instanceof OfflineWorkRequest) {
			return (OfflineWorkRequest) obj;
		}
		return null;
	}

	/**
	 * 添加一个离线作品任务
	 * 
	 * @param request
	 */
	public static synchronized void addOfflineWork(OfflineQryParm request) {
		// Being static synchronized, this locks on the CacheManager class, as removeOfflineWork
		// does. The read, append and synchronous save therefore cannot interleave with another add
		// or remove. No duplicate check is made, so adding the same works_id twice stores it
		// twice.
		if (request != null) {
			// Reads from memory or disk. If nothing is cached, a fresh OfflineWorkRequest starts
			// the queue.
			OfflineWorkRequest offlinerequest = getOfflineWorkRequest();
			if (offlinerequest == null) {
				offlinerequest = new OfflineWorkRequest();
			}
			offlinerequest.requests.add(request);
			saveOfflineWork(offlinerequest);
		}
	}

	/**
	 * 移除一个离线任务
	 * 
	 * @param request
	 */
	public static synchronized void removeOfflineWork(OfflineQryParm request) {
		if (request != null) {
			OfflineWorkRequest offlinerequest = getOfflineWorkRequest();
			// With no cached queue, or an empty one, there is nothing to remove and nothing is
			// written.
			if (offlinerequest != null && !offlinerequest.requests.isEmpty()) {
				int size = offlinerequest.requests.size();
				for (int i = 0; i < size; i++) {
					OfflineQryParm qryRequest = offlinerequest.requests
							.get(i);
					// A request whose works_id is blank never matches. Only the first match is
					// removed, so a duplicated works_id needs one call per copy.
					if (StringUtil.isNotBlank(qryRequest.works_id)
							&& qryRequest.works_id
									.equals(request.works_id)) {
						offlinerequest.requests.remove(qryRequest);
						// The whole entry is cleared when the queue becomes empty because
						// saveOfflineWork writes nothing for an empty queue. Without the clear,
						// removing the last task would leave the old one-item queue on disk.
						if (offlinerequest.requests.isEmpty()) {
							clearOfflineWorkRequest();
						} else {
							saveOfflineWork(offlinerequest);
						}
						// Returns right after the first removal, so the loop never runs on with
						// the size read before the list shrank.
						return;
					}
				}
			}
		}
	}

	/**
	 * 清除离线作品缓存
	 */
	public static void clearOfflineWorkRequest() {
		// Removes the queue on the caller's thread. Unlike add and remove, this method does not
		// take the class lock.
		removeCache("offline_work_request_virtual");
	}
	
	/**
	 * 获取本地背景音
	 */
	public static ArrayList<BgMusic> getLocalBgMusic() {
		// The list is stored wrapped in BgMusicHolder, so a plain list saved under "localbgmusic"
		// would not pass this check and null comes back.
		Object object = getCache("localbgmusic");
		if (object != null && object instanceof BgMusicHolder) {
			return ((BgMusicHolder)object).musics;
		}
		return null;
	}
	
	/**
	 * 保存本地背景音
	 */
	public static void saveLocalBgMusic(ArrayList<BgMusic> object) {
		if (object != null) {
			BgMusicHolder holder = new BgMusicHolder();
			holder.musics = object;
			putCache("localbgmusic", holder, false);
		}
	}
	
	/** 获取本地背景音的上传地址 */
	public static String getUploadUrl(String key) {
		Object obj = getCache(String.format("localbgmusic_uploadurl_%s", key));
		if (obj != null && obj instanceof String) {
			return (String) obj;
		}
		return null;
	}

	/** 保存本地背景音上传地址 */
	public static void saveUploadUrl(String url, String key) {
		// Blank URLs are not stored. A URL that is stored expires after 7 days, 604800 seconds.
		if (!StringUtil.isBlank((CharSequence) url)) {
			putCacheDays(String.format("localbgmusic_uploadurl_%s", key), url, 7);
		}
	}
	/** 获取上次合成语速 */
	public static float getLastSpeed() {
		Object obj = getCache("last_speed");
		if (obj != null) {
			// Returns 50 when nothing is cached. Any non-null object other than a Float under
			// "last_speed" makes this cast throw ClassCastException.
			return (Float) obj;
		}
		return 50f;
	}

	/** 保存上次语速 */
	public static void saveLastSpeed(float speed) {
		// The float is autoboxed to a Float, which is Serializable and matches the cast in
		// getLastSpeed.
		putCache("last_speed", speed, false);
	}
	
	/** 场景列表 */
	public static List<Scene> getSceneList() {
		// The cast is unchecked. A miss returns null, and the element type of a stored list is not
		// verified here.
		return (List<Scene>) getCache("scene_list");
	}	
	
	/** 保存最近使用的主播 */
	public static void saveLatestAnchor(Speaker anchor) {
		putCache("latest_anchor", anchor, false);
	}
	
	/** 获取最近使用的主播 */
	public static Speaker getLatestAnchor() {
		// A miss returns null. A stored object that is not a Speaker makes the cast throw
		// ClassCastException.
		return (Speaker) getCache("latest_anchor");
	}	
	
	/** 本地背景音列表的缓存容器 */
	public static class BgMusicHolder implements Serializable {
		public ArrayList<BgMusic> musics ;
	}
}
