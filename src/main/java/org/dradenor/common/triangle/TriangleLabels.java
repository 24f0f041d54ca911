package org.dradenor.common.triangle;

/**
 * Each text starts as an empty string, so getters return null only after a setter is given null.
 */
public class TriangleLabels {

    private String subtitle = "";
    private String title = "";
    private String footer = "";

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getFooter() {
        return footer;
    }

    public void setFooter(String footer) {
        this.footer = footer;
    }
}
