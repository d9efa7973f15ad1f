/*
 * Plain data record for one media item: display text, a link, a length and a drawable icon id.
 */
package com.brilerex.revivechurch;

public class MediaDetails {
    public String title;
    public String message;
    public String date;
    public String link;
    public String length;
    public int icon;

    public MediaDetails() {
        super();
    }

    /**
     * Arguments take length before link, the reverse of the field order.
     */
    public MediaDetails(int icon, String title, String message, String date, String length, String link) {
        super();
        this.icon = icon;
        this.title = title;
        this.message = message;
        this.date = date;
        this.link = link;
        this.length = length;
    }

}
