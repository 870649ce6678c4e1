/*
 * Public string fields named after the JSON keys of one ad entry. Every value, including the
 * versions and the interval, is held as a string.
 */
package jp.lorvavo.evredex.popad.model;

/**
 * 広告1件の内容(サーバーのJSONの1要素).
 */
public class AdBody {
    public String id;
    public String action_tag;
    public String min_version;
    public String max_version;
    public String skip_head;
    public String display_type;
    public String interval;
    public String title;
    public String body;
    public String button1;
    public String button2;
    public String url;
}
