package net.zaltatro.uuwifi.bean;

/**
 * One row of the country list: name is the country's nameCode, sortLetters its group ("A"-"Z",
 * " " or "#").
 */
public class SortModel {

    private String name;

    /**
     * This is a String, not a char, so the groups " " and "#" sit alongside the letters A to Z.
     */
    private String sortLetters;

    private int resId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    @Override
    public String toString() {
        return "SortModel{name=" + name + ", sortLetters=" + sortLetters + ", resId=" + resId + "}";
    }
}
