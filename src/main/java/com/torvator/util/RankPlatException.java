package com.torvator.util;

/**
 * ランキングアクセス時のエラー処理クラス
 */
public class RankPlatException extends Exception {

	/**
	 * Default constructor.
	 */
	public RankPlatException(){
		super();
	}
	
	/**
	 * コンストラクタ
	 * @param v エラーメッセージ
	 */
	public RankPlatException(String v) {
		super(v);
	}

	/**
	 * コンストラクタ
	 * @param v エラーメッセージ
	 * @param th エラーの原因
	 */
	public RankPlatException(String v, Throwable th){
		// Keeps the cause so the original failure appears in stack traces.
		super(v, th);
	}

}
