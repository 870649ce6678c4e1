package jp.lorvavo.evredex.popad;

import jp.lorvavo.evredex.popad.model.AdBody;

/**
 * 広告表示イベントを受け取るのに使用します。
 *
 */
public abstract class AdCallback {

    /**
     * 広告ダイアログを表示する直前に呼び出されます。
     * 広告のデータを見て、出すか出さないか決めることができます。
     * @param adBody ダイアログの中身
     * @return 広告を表示する場合はTrue,しない場合はFalse
     */
    public boolean onPreShowAd(AdBody adBody) {
        // The default shows every ad. Override this to turn down a particular AdBody before its
        // dialog is built into view.
        return true;
    }

    /**
     * 広告表示ダイアログが表示されたタイミングで呼び出されます。
     * 分析のために表示されたデータを見ることができます。
     * @param adBody ダイアログの中身
     */
    public abstract void onShowAd(AdBody adBody);

    /**
     * 広告ボタンが押され、リンク先を開いたタイミングで呼び出されます。
     * @param isClicked 画面に出した広告が押されたかどうか
     * @param url 広告ボタンからリンクされたURL
     */
    public abstract void onAdResult(boolean isClicked, String url, boolean isDisabledFromNext);

    /**
     * 広告の呼び出し通信が終了したタイミングで呼び出されます。
     * @param adRoots
     */
    public void onAdLoaded(AdBody[] adRoots) {
    }

    /**
     * 表示できる広告が見つからなかったタイミングで呼び出されます。
     */
    public abstract void onAdIgnored();

}
