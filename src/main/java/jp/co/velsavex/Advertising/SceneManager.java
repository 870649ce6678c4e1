/*
 * Shows one ad layout per game scene inside a FrameLayout overlay added over the activity's decor
 * view. setScene runs on the UI thread, builds a scene's layout on first use through
 * createSceneLayout and caches it by scene number, then hides every cached layout except the
 * requested one. An unknown scene caches nothing, so all ad layouts become hidden.
 */
package jp.co.velsavex.Advertising;

import android.app.Activity;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import jp.co.velsavex.Advertising.Providers.AdStirHelper;
import jp.co.velsavex.Advertising.Providers.HouseAdIconRowHelper;
import jp.co.velsavex.Advertising.Providers.IMobileHelper;
import jp.co.velsavex.Advertising.Providers.NendHelper;

/**
 * シーンごとの広告表示を切り替える.
 * 0:ゲーム(AdStirバナー) 1:タイトル(アイコン広告) 4:一時停止(nendレクタングル) それ以外:広告なし
 */
public class SceneManager {
	private static final String TAG = "SceneManager";

	/** 画面に一度だけ追加する広告レイヤー */
	private static FrameLayout overlay;
	/** シーンごとの広告レイアウト(SDKは広告枠を一度だけ登録するので使い回す) */
	private static final SparseArray<View> sceneLayouts = new SparseArray<View>();

	public static void setScene(final Activity activity, final int scene) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				Log.v(TAG, "setScene:" + scene);
				// A different activity gets a fresh overlay and an emptied cache, because the
				// cached views belong to the previous activity's window.
				if (overlay == null || overlay.getContext() != activity) {
					overlay = new FrameLayout(activity);
					sceneLayouts.clear();
					((FrameLayout) activity.getWindow().getDecorView().getRootView()).addView(overlay);
				}
				View shown = sceneLayouts.get(scene);
				if (shown == null) {
					shown = createSceneLayout(activity, scene);
					if (shown != null) {
						sceneLayouts.put(scene, shown);
						overlay.addView(shown);
					}
				}
				// When the scene has no layout, shown is null, so this loop sets every cached
				// layout to GONE.
				for (int i = 0; i < sceneLayouts.size(); i++) {
					View layout = sceneLayouts.valueAt(i);
					layout.setVisibility(layout == shown ? View.VISIBLE : View.GONE);
				}
			}
		});
	}

	private static View createSceneLayout(Activity activity, int scene) {
		switch (scene) {
			case 1 :
				LinearLayout icons = new LinearLayout(activity);
				icons.setGravity(Gravity.CENTER_HORIZONTAL);
				icons.addView(HouseAdIconRowHelper.getWebView(activity));
				icons.addView(IMobileHelper.getAdIconView(activity));
				return placed(icons, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.BOTTOM);
			case 0 :
				return placed(AdStirHelper.getView(), ViewGroup.LayoutParams.MATCH_PARENT, Gravity.BOTTOM);
			case 4 :
				// Scene 4 is centered at its own width, while scenes 0 and 1 span the full width
				// along the bottom.
				return placed(NendHelper.getNendRectangleAd(activity), ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
			default :
				return null;
		}
	}

	private static View placed(View view, int width, int gravity) {
		view.setLayoutParams(new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT, gravity));
		return view;
	}
}
