/*
 * Both the error code and its message are kept as strings.
 */
package jp.lorvavo.evredex.popad.model;

/**
 * サーバーから返るエラー {"error_code", "error_message"}.
 */
public class ErrorMessage {
    public String error_code;
    public String error_message;
}
