/*
 * Extends the Unity player activity and forwards its lifecycle callbacks to the static ad provider
 * helpers and the game service helper. Every helper is handed the activity in onCreate, after
 * super.onCreate. Later callbacks reach only the helpers listed in each method.
 */
package jp.co.velsavex.NinjaPingPong;

import android.content.Intent;
import android.os.Bundle;

import com.unity3d.player.UnityPlayerActivity;

import jp.co.velsavex.Advertising.Providers.AMoAdHelper;
import jp.co.velsavex.Advertising.Providers.AdCropsHelper;
import jp.co.velsavex.Advertising.Providers.AdStirHelper;
import jp.co.velsavex.Advertising.Providers.FelloHelper;
import jp.co.velsavex.Advertising.Providers.HouseAdHelper;
import jp.co.velsavex.Advertising.Providers.IMobileHelper;
import jp.co.velsavex.Advertising.Providers.LiveAidHelper;
import jp.co.velsavex.Advertising.Providers.NendHelper;
import jp.co.velsavex.Advertising.Providers.PopAdHelper;
import jp.co.velsavex.Advertising.Providers.TapJoyHelper;
import jp.co.velsavex.GameService.GameServiceHelper;

//Unityのゲーム画面.各広告・ゲームサービスのライフサイクルを呼び出す.
public class MainActivity extends UnityPlayerActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// super.onCreate runs first so the Unity activity has set UnityPlayer.currentActivity
		// before any helper starts.
		super.onCreate(savedInstanceState);
		AMoAdHelper.doOnCreate(this);
		AdCropsHelper.doOnCreate(this);
		AdStirHelper.doOnCreate(this);
		FelloHelper.doOnCreate(this);
		HouseAdHelper.doOnCreate(this);
		IMobileHelper.doOnCreate(this);
		LiveAidHelper.doOnCreate(this);
		NendHelper.doOnCreate(this);
		PopAdHelper.doOnCreate(this);
		TapJoyHelper.doOnCreate(this);
		GameServiceHelper.doOnCreate(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		GameServiceHelper.doOnStart();
	}

	@Override
	protected void onStop() {
		// Teardown callbacks notify the helpers before calling super, the reverse of the order
		// used in onCreate, onStart and onResume.
		GameServiceHelper.doOnStop();
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		FelloHelper.doOnResume(this);
		IMobileHelper.doOnResume();
		LiveAidHelper.doOnResume();
		TapJoyHelper.doOnResume();
	}

	@Override
	protected void onPause() {
		AdStirHelper.doOnPause(this);
		IMobileHelper.doOnPause();
		LiveAidHelper.doOnPause();
		TapJoyHelper.doOnPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		AdStirHelper.doOnDestroy(this);
		IMobileHelper.doOnDestroy();
		GameServiceHelper.doOnDestroy();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every activity result reaches GameServiceHelper with its request and result codes, after
		// the base class has seen it.
		GameServiceHelper.doOnActivityResult(requestCode, resultCode, data);
	}
}
