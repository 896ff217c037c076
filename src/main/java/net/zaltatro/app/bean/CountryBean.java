/*
 * Serializable value holder for one country, set field by field with no checks, so nameCode is
 * kept exactly as given rather than built from name and code.
 */
package net.zaltatro.app.bean;

import java.io.Serializable;

/**
 * One country: name, "Name(+code)" text, abbreviation, dialling code (-1 = none) and flag drawable.
 */
public class CountryBean implements Serializable {

    private String name;
    private String nameCode;
    private String abbreviation;
    /**
     * Starts at -1 so a bean whose dialling code was never set reads as none.
     */
    private int code = -1;
    /**
     * Zero until set.
     */
    private int resId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNameCode() {
        return nameCode;
    }

    public void setNameCode(String nameCode) {
        this.nameCode = nameCode;
    }

    public void setAbbreviation(String abbreviation) {
        this.abbreviation = abbreviation;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    @Override
    public String toString() {
        // Prints every field, abbreviation included, so logs show the full bean.
        return "CountryBean{name=" + name + ", nameCode=" + nameCode + ", abbreviation=" + abbreviation
                + ", code=" + code + ", resId=" + resId + "}";
    }
}
