/*
 * Holds the media id, which is set only by the constructor and read through its getter.
 */
package jp.lorvavo.evredex.popad.model;

/**
 * 広告を取得するメディアの情報.
 */
public class DeveloperInfo {
    private String mediaId;

    public DeveloperInfo(String mediaId) {
        this.mediaId = mediaId;
    }

    public String getMediaId() {
        return mediaId;
    }
}
