/*
 * The result is held as the string "true" or "false", not as a boolean.
 */
package jp.lorvavo.evredex.popad.model;

/**
 * クリック計測の結果 {"result":"true"|"false"}.
 */
public class ClickMeasureResult {
    public String result;
}
