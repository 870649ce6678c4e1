/*
 * Receives the outcome of an AdBase ad request: parsed ads, or an error kind with a message.
 */
package jp.lorvavo.evredex.popad.com;

import jp.lorvavo.evredex.popad.model.AdBody;

public interface AdResponseCallback {

    //サーバから広告情報を取得
    public void onReceiveResponse(AdBody[] info);

    //広告を取得できなかった場合
    public void onReceiveError(AdBase.PopAdError err, String message);

    //タイムアウトした
    public void onTimeout();
}
