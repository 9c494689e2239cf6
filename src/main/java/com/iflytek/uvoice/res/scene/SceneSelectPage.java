/*
 * Drives the page where the user picks a scene type for dubbing synthesis. createView shows a
 * loading state and any cached banner. Each resume fires banner, scene and draft requests whose
 * callbacks fill bannerModel, virtualModel and draftModel. A shared counter set to 3 lets the last
 * of those responses render all the models into contentLayout, through factories keyed by model
 * class. Clicking a scene starts speaker and background-music queries under a second counter of 2,
 * and the last answer opens the creation screen. Drafts and banners open their screens directly,
 * and onDestroyed cancels every request still held.
 */
package com.iflytek.uvoice.res.scene;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.support.v4.widget.NestedScrollView;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;

import com.iflytek.addubbing.R;
import com.iflytek.common.util.StringUtil;
import com.iflytek.commonactivity.ActivityDelegate;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.controlview.dialog.LoadingDialog;
import com.iflytek.domain.bean.Banner;
import com.iflytek.domain.bean.BgMusic;
import com.iflytek.domain.bean.Scene;
import com.iflytek.domain.bean.Speaker;
import com.iflytek.domain.bean.Tag;
import com.iflytek.domain.bean.UserDrafts;
import com.iflytek.http.core.RequestListener;
import com.iflytek.http.core.Response;
import com.iflytek.uvoice.common.CommonRecyclerViewHolder;
import com.iflytek.uvoice.common.ViewHolderFactory;
import com.iflytek.uvoice.helper.CacheManager;
import com.iflytek.uvoice.helper.SunflowerHelper;
import com.iflytek.uvoice.http.request.BannersRequest;
import com.iflytek.uvoice.http.request.BgMusicListRequest;
import com.iflytek.uvoice.http.request.ScenesListRequest;
import com.iflytek.uvoice.http.request.SpeakersQryByCategRequest;
import com.iflytek.uvoice.http.request2.UserDraftsListRequest;
import com.iflytek.uvoice.http.result.Banners_qryResult;
import com.iflytek.uvoice.http.result.Bgmusics_qry_by_categResult;
import com.iflytek.uvoice.http.result.SpeakersQryByCategResult;
import com.iflytek.uvoice.res.CommonH5Activity;
import com.iflytek.uvoice.res.StartUpClientTransitActivity;
import com.iflytek.uvoice.res.advancedsetup.CreateWorkPresenter;
import com.iflytek.uvoice.res.scene.banner.BannerData;
import com.iflytek.uvoice.res.scene.banner.CreateSceneBannerModelFactory;
import com.iflytek.uvoice.res.scene.draft.CreateSceneDraftModel;
import com.iflytek.uvoice.res.scene.draft.CreateSceneDraftModelFactory;
import com.iflytek.uvoice.res.scene.draft.CreateSceneDraftModelViewHolder;
import com.iflytek.uvoice.res.scene.virtual.CreateSceneVirtualModel;
import com.iflytek.uvoice.res.scene.virtual.CreateSceneVirtualModelFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
* 本类为“选择合成配音的场景类型”的页面类
**/
public class SceneSelectPage extends ActivityDelegate {
	/**
	 * Passed as the last argument of showLoadingDialog when a scene is clicked.
	 */
	private static int defaultType = 1;


	// Number of requests still outstanding before the page is ready
	private AtomicInteger pendingCount = new AtomicInteger(0);
	// Number of requests still outstanding before a clicked scene is ready
	private AtomicInteger scenePendingCount = new AtomicInteger(0);
	/**
	 * Filled by SpeakerCallback and BgMusicCallback with the first item of each query and passed
	 * on by startSynthesis; they are not cleared between clicks, so an empty or failed query
	 * leaves the value from an earlier scene.
	 */
	private Speaker speaker;
	private BgMusic bgMusic;

	NestedScrollView scrollView;
	/**
	 * Last vertical offset reported by scrollListener; scrollToTop(false) scrolls only when this
	 * is 0.
	 */
	private int scrollY;
	private LinearLayout contentLayout;
	/**
	 * Maps a model's class hashCode to the factory that builds its view; renderHolders looks
	 * factories up the same way, so every model it receives must be one of the three registered
	 * classes.
	 */
	private SparseArray<ViewHolderFactory> viewHolders;
	View loadingView;
	AnimationDrawable loadingAnimation;
	View errorView;

	private BannersRequest bannerRequest = null;
	/**
	 * Starts empty, may be replaced by the cached instance in createView, and has its banners
	 * swapped in by BannerCallback.
	 */
	private BannerData bannerModel = new BannerData();

	private ScenesListRequest scenesRequest = null;
	/**
	 * Scene list from the last successful ScenesCallback, including the trailing placeholder;
	 * virtualModel.scenes points at the same list.
	 */
	ArrayList<Scene> scenes;
	CreateSceneVirtualModel virtualModel = new CreateSceneVirtualModel();

	private UserDraftsListRequest draftsRequest = null;
	/**
	 * Filled by DraftsCallback in another class, which is why this field and cancelDraftsRequest
	 * are package-visible.
	 */
	CreateSceneDraftModel draftModel = new CreateSceneDraftModel();

	private SpeakersQryByCategRequest speakerRequest = null;
	private BgMusicListRequest bgMusicRequest = null;

	public SceneSelectPage(AnimationActivity activity) {
		super(activity);
	}

	@Override
	protected View createView() {
		View view = View.inflate(activity, R.layout.scene_select_virtual_layout, null);
		scrollView = (NestedScrollView) view.findViewById(R.id.nestedScrollView);
		contentLayout = (LinearLayout) view.findViewById(R.id.ll_sc_content);
		// Content stays hidden and the loading view shown until ScenesCallback reports success.
		scrollView.setVisibility(View.GONE);

		loadingView = view.findViewById(R.id.layout_loading);
		loadingView.setVisibility(View.VISIBLE);

		errorView = view.findViewById(R.id.layout_networking_error);
		errorView.setVisibility(View.GONE);
		errorView.findViewById(R.id.reload).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// force=true switches the error view back to the loading state before reloading.
				loadAll(true);
			}
		});
		loadingAnimation = (AnimationDrawable)loadingView.findViewById(R.id.hourglass).getBackground();
		loadingAnimation.start();

		viewHolders = new SparseArray<>(3);
		viewHolders.put(BannerData.class.hashCode(), new CreateSceneBannerModelFactory(bannerClickListener));
		viewHolders.put(CreateSceneVirtualModel.class.hashCode(), new CreateSceneVirtualModelFactory(activity, sceneClickListener));
		viewHolders.put(CreateSceneDraftModel.class.hashCode(), new CreateSceneDraftModelFactory(activity, draftListener));

		ArrayList<Object> list = new ArrayList<>(3);
		// BannerCallback caches under this same category key, so a banner from an earlier visit
		// appears before any request answers; only a BannerData value is accepted.
		Object obj = CacheManager.getCache("合成配音场景");
		if (null != obj && BannerData.class.isInstance(obj)) {
			bannerModel = (BannerData)obj;
			list.add(obj);
		}
		// Drafts and scenes are not loaded yet, so at most the banner is drawn here.
		renderHolders(true, list, viewHolders);

		scrollView.setOnScrollChangeListener(scrollListener);
		return view;
	}

	/**
	 * Rebuilds the whole content area on every call: old views are removed, then one holder is
	 * created, added and bound per model in list order, with the list index as its position.
	 */
	private void renderHolders(boolean backToTop, ArrayList<Object> models, SparseArray<ViewHolderFactory> holderFactories) {
		contentLayout.removeAllViews();
		for (int i = 0; i < models.size(); ++i) {
			Object model = models.get(i);
			ViewHolderFactory factory = holderFactories.get(model.getClass().hashCode());
			CommonRecyclerViewHolder holder = (CommonRecyclerViewHolder) factory.create(contentLayout);
			contentLayout.addView(holder.itemView);
			holder.bind(model, i);
		}
		if (backToTop) {
			scrollToTop(true);
		}
	}

	/**
	 * immediate forces the scroll; otherwise the page scrolls up only when it already sits at
	 * offset 0.
	 */
	private void scrollToTop(boolean immediate) {
		if (null != scrollView && (immediate || 0 == scrollY)) {
			scrollView.smoothScrollTo(0, 0);
		}
	}

	@Override
	public CharSequence getTitle() {
		return "选择合成配音类型";
	}

	@Override
	public void onHostActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public void onResumed() {
		super.onResumed();
		// Not forced, so the loading and error views keep their state; the pending counter is
		// reset and all three requests restart on every resume.
		loadAll(false);
	}

	@Override
	public void onDestroyed() {
		super.onDestroyed();
		// Cancels every request the page still holds, including the speaker and music queries that
		// loadAll does not start.
		cancelAllRequests();
	}

	@Override
	public void onCancel(DialogInterface dialog) {}

	@Override
	public void onTimeout(LoadingDialog dlg, int id) {}

	private final NestedScrollView.OnScrollChangeListener scrollListener = new NestedScrollView.OnScrollChangeListener() {
		@Override
		public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
			SceneSelectPage.this.scrollY = scrollY;
		}
	};

	CreateSceneDraftModelViewHolder.OnDraftClickListener draftListener = new CreateSceneDraftModelViewHolder.OnDraftClickListener() {
		@Override
		public void onDraftClick(UserDrafts draft) {
			openDraft(draft);
		}
	};

	private void enterScene(Scene scene) {
		startSynthesis(scene);
	}

	/**
	 * The scene's name becomes the Tag, and the speaker and bgMusic picked by the scene callbacks
	 * go into the creation intent; nothing happens once activity is null.
	 */
	private void startSynthesis(Scene scene) {
		if (null != activity) {
			Tag tag = new Tag();
			tag.setTagName(scene.getSceneName());
			Intent intent = CreateWorkPresenter.createIntent(activity, null, speaker, bgMusic, Integer.MIN_VALUE, null, null, tag, null, scene);
			intent.putExtra("fromtype", 0);
			activity.startActivityWithAnim(intent, R.anim.push_down_in, R.anim.push_up_out);
		}
	}

	private void openDraft(UserDrafts draft) {
		if (null != activity) {
			Context context = activity.getApplicationContext();
			// Only the draft is passed, as the "draft" extra; every other createIntent argument is
			// null and the activity opens without a custom animation.
			Intent intent = CreateWorkPresenter.createIntent(context, null, null, null, Integer.MIN_VALUE, null, null, null, null, null);
			intent.putExtra("draft", draft);
			activity.startActivity(intent);
		}
	}

	private void loadAll(boolean force) {
		if (null != errorView && force) {
			errorView.setVisibility(View.GONE);
			loadingView.setVisibility(View.VISIBLE);
			loadingAnimation.start();
		}
		// Set before any request starts so each of the three callbacks decrements it once through
		// BaseCallback; e.g. scenes answers (3→2), drafts (2→1), banners (1→0), and only that last
		// answer renders. Each load method cancels its own request still in flight before starting
		// a new one.
		pendingCount.set(3);
		loadBanners("合成配音场景");
		loadScenes();
		loadDrafts();
	}

	private void onPartLoaded() {
		// Renders once the count drops below 1, in the order banner, drafts, scenes, skipping a
		// model only if it is null.
		if (pendingCount.decrementAndGet() < 1) {
			ArrayList<Object> models = new ArrayList<>(4);
			if (null != this.bannerModel) {
				models.add(bannerModel);
			}
			if (null != this.draftModel) {
				models.add(draftModel);
			}
			if (null != this.virtualModel) {
				models.add(this.virtualModel);
			}
			renderHolders(false, models, viewHolders);
		}
	}

	private View.OnClickListener sceneClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (null != SceneSelectPage.this.activity) {
				// The clicked scene is stored on the view as a tag keyed by the view's own id.
				Scene scene =  (Scene) v.getTag(v.getId());
				// The dialog stays up until SceneCallback dismisses it after both queries have
				// answered.
				SceneSelectPage.this.showLoadingDialog(-1, false, SceneSelectPage.defaultType);
				// A separate counter tracks the speaker and background music requests.
				// SceneCallback enters the scene once both have answered.
				scenePendingCount.set(2);
				loadSpeakers(scene);
				loadBgMusic(scene);
				HashMap<String, String> param = new HashMap<>();
				param.put("c_n", scene.getSceneName());
				SunflowerHelper.logEvent(SceneSelectPage.this.activity, "0302001_01", param);
			}
		}
	};

	private void loadBanners(String category) {
		if (null != this.activity) {
			// Any earlier banner request is cancelled first so only one is outstanding; every load
			// method below follows the same pattern.
			cancelBannerRequest();
			// The category doubles as the cache key that BannerCallback writes under.
			bannerRequest = new BannersRequest(category, new BannerCallback(category));
			bannerRequest.start(this.activity);
		}
	}

	private void cancelBannerRequest() {
		if (null != bannerRequest) {
			bannerRequest.cancelRequest();
			bannerRequest = null;
		}
	}

	private View.OnClickListener bannerClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only views tagged with a Banner react to clicks.
			Banner banner = (Banner) v.getTag(R.id.banner_colres_tag);
			if (null != banner) {
				onBannerClick(v, banner);
			}
		}
	};

	private void onBannerClick(View v, Banner data) {
		Context context = v.getContext();
		if (StringUtil.isNotBlank(data.link_url) && null != activity) {
			Intent intent = null;
			if (!data.link_url.startsWith("http://") && !data.link_url.startsWith("https://")) {
				intent = new Intent(context, StartUpClientTransitActivity.class);
				intent.setData(Uri.parse(data.link_url));
			} else {
				intent = new Intent(context, CommonH5Activity.class);
				intent.putExtra("link_url", data.link_url);
				intent.putExtra("title", data.banner_title);
			}
			activity.startActivityWithAnim(intent);
			HashMap<String, String> param = new HashMap<>();
			param.put("ba_id", data.banner_id);
			param.put("ba_n", data.banner_name);
			param.put("i", String.valueOf(v.getTag(R.id.adapter_item_position)));
			SunflowerHelper.logEvent(context.getApplicationContext(), "0300001_01", param);
		}
	}

	private void loadScenes() {
		if (null != activity) {
			cancelScenesRequest();
			// A single scenesCallback instance serves every scenes request.
			scenesRequest = new ScenesListRequest(scenesCallback);
			scenesRequest.start(activity.getApplicationContext());
		}
	}

	private RequestListener scenesCallback = new ScenesCallback(this);

	private void cancelScenesRequest() {
		if (null != scenesRequest) {
			scenesRequest.cancelRequest();
			scenesRequest = null;
		}
	}

	private void loadDrafts() {
		if (null != this.activity) {
			cancelDraftsRequest();
			draftsRequest = new UserDraftsListRequest(draftsCallback, 0, 20, 2, 1);
			draftsRequest.start(activity.getApplicationContext());
		}
	}

	private final RequestListener draftsCallback = new DraftsCallback(this);

	/**
	 * Also nulls the field, so a second call does nothing; DraftsCallback calls this to release
	 * the finished request.
	 */
	final void cancelDraftsRequest() {
		if (null != draftsRequest) {
			draftsRequest.cancelRequest();
			draftsRequest = null;
		}
	}

	private void loadSpeakers(Scene scene) {
		if (null != activity) {
			cancelSpeakersRequest();
			// A new SpeakerCallback per click carries the clicked scene through to SceneCallback.
			speakerRequest = new SpeakersQryByCategRequest(0, 1, new SpeakerCallback(scene), scene.getSceneName(), 1, 0, 1, 0, 0);
			speakerRequest.start(activity.getApplicationContext());
		}
	}

	private void cancelSpeakersRequest() {
		if (null != speakerRequest) {
			speakerRequest.cancelRequest();
			speakerRequest = null;
		}
	}

	private void loadBgMusic(Scene scene) {
		if (null != activity) {
			cancelBgMusicRequest();
			bgMusicRequest = new BgMusicListRequest(0, 1, false, new BgMusicCallback(scene), scene.getSceneName());
			bgMusicRequest.start(activity.getApplicationContext());
		}
	}

	private void cancelBgMusicRequest() {
		if (null != bgMusicRequest) {
			bgMusicRequest.cancelRequest();
			bgMusicRequest = null;
		}
	}

	public void cancelAllRequests() {
		cancelBannerRequest();
		cancelDraftsRequest();
		cancelScenesRequest();
		cancelBgMusicRequest();
		cancelSpeakersRequest();
	}

	/**
	 * Base for the three page-load callbacks: subclasses store their data first and then call
	 * this, so the counter drops once per response whatever its outcome.
	 */
	class BaseCallback implements RequestListener {

		@Override
		public void onResponse(Response response, int i) {
			onPartLoaded();
		}
	}

	public class BgMusicCallback extends SceneCallback {

		public BgMusicCallback(Scene scene) {
			super(scene);
		}

		@Override
		public void onResponse(Response response, int i) {
			// Only a response with i == 0 is read, and only its first music item is used;
			// otherwise bgMusic keeps its earlier value.
			if (0 == i) {
				Bgmusics_qry_by_categResult result = (Bgmusics_qry_by_categResult) response;
				if (result.requestSuccess() && result.size() > 0) {
					bgMusic = result.bgmusics.get(0);
				}
			}
			super.onResponse(response, i);
		}
	}

	public class SpeakerCallback extends SceneCallback {

		public SpeakerCallback(Scene scene) {
			super(scene);
		}

		@Override
		public void onResponse(Response response, int i) {
			// Same rule as the music callback: only the first speaker of a response with i == 0 is
			// used.
			if (0 == i) {
				SpeakersQryByCategResult result = (SpeakersQryByCategResult) response;
				if (result.requestSuccess() && result.size() > 0) {
					speaker = result.speakers.get(0);
				}
			}
			super.onResponse(response, i);
		}
	}

	/**
	 * Shared tail of the speaker and music callbacks. Each response, failed or not, decrements
	 * scenePendingCount, and the one that reaches 0 dismisses the dialog and enters its scene. A
	 * second click resets the counter to 2, and loadSpeakers and loadBgMusic cancel the requests
	 * from the earlier click.
	 */
	private class SceneCallback implements RequestListener {

		private final Scene scene;
		public SceneCallback(Scene scene) {
			this.scene = scene;
		}

		@Override
		public void onResponse(Response response, int i) {
			if (scenePendingCount.decrementAndGet() <= 0) {
				dismissLoadingDialog();
				enterScene(this.scene);
			}
		}
	}

	private class BannerCallback extends BaseCallback {
		private String bannerKey;
        public BannerCallback(String bannerKey) {
            this.bannerKey = bannerKey;
        }

        @Override
        public void onResponse(Response response, int i) {
            // Releases the finished request before reading its result.
            cancelBannerRequest();
            if (0 == i) {
                Banners_qryResult res = (Banners_qryResult)response;
                // On success the banners are replaced by whatever list the response carries, and
                // the whole model is cached under the category so createView can show it on a
                // later visit.
                if (null == bannerModel) {
                    bannerModel = new BannerData();
                }
                bannerModel.banners = res.banners;
				CacheManager.putCache(this.bannerKey, bannerModel, true);
            }
            super.onResponse(response, i);
        }
    }

}
