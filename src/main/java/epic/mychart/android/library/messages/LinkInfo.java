/*
 * Holds where one link sits in the displayed message text, what it opens and whether the app
 * handles it itself; the constructor sets every field once and the getters only read them.
 */
package epic.mychart.android.library.messages;

/**
 * Where one link of a message body sits in the displayed text, and what it opens.
 */
class LinkInfo {
    private final int start;
    private final int end;
    private final String url;
    private final boolean epicLink;

    LinkInfo(int start, int end, String url, boolean epicLink) {
        this.start = start;
        this.end = end;
        this.url = url;
        this.epicLink = epicLink;
    }

    int getStart() {
        return start;
    }

    int getEnd() {
        return end;
    }

    String getUrl() {
        return url;
    }

    /** True for an epichttp:// link, which the app handles itself. */
    boolean isEpicLink() {
        return epicLink;
    }
}
