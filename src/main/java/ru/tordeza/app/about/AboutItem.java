/*
 * Plain holder for one about entry: a drawable resource id and a title.
 */
package ru.tordeza.app.about;

public class AboutItem {
    public int iconRes;
    public String title;

    public AboutItem() {

    }

    public AboutItem(int iconRes, String title) {
        this.iconRes = iconRes;
        this.title = title;
    }
}
