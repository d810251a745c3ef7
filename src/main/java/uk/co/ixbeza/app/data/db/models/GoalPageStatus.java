/*
 * Holds the goal page's figures and wording as Gson reads them from JSON: a total and target, a
 * colour, two total lines with a total_line_cta text and URL, two list titles, and six items of
 * two lines and an Asset each. It maps to no table and is Java-serializable, so the Asset objects
 * it holds are written out with it. Every getter returns its field unchanged, with no formatting,
 * defaults or null checks.
 */
package uk.co.ixbeza.app.data.db.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * The goal (fundraising) page: the total so far against the target, and two lists. Kept on the game.
 */
public class GoalPageStatus implements Serializable {

    /**
     * Written into the serialized form, so changing it makes bytes saved under the old value fail
     * with InvalidClassException. The Asset fields need Asset to be Serializable as well, or
     * writing throws NotSerializableException.
     */
    private static final long serialVersionUID = 1L;

    @Expose
    @SerializedName("top_asset")
    Asset topAsset;

    /**
     * Gson leaves a missing key at the field default, so an absent total or target reads as 0.0.
     * Code that divides total by target must handle 0.0, which gives Infinity or NaN; 250 of 1000
     * gives 0.25.
     */
    @Expose
    @SerializedName("total")
    double total;

    @Expose
    @SerializedName("target")
    double target;

    /**
     * Kept as the raw JSON string; nothing here parses or checks it.
     */
    @Expose
    @SerializedName("colour")
    String colour;

    @Expose
    @SerializedName("total_line1")
    String totalLine1;

    @Expose
    @SerializedName("total_line2")
    String totalLine2;

    /**
     * The text and URL arrive under separate keys, so either can be null while the other is set.
     */
    @Expose
    @SerializedName("total_line_cta_text")
    String totalLineCtaText;

    @Expose
    @SerializedName("total_line_cta_url")
    String totalLineCtaUrl;

    /**
     * Nothing in this class ties any item to either list title.
     */
    @Expose
    @SerializedName("list_title1")
    String listTitle1;

    @Expose
    @SerializedName("list_title2")
    String listTitle2;

    /**
     * The six items are flat numbered fields, not a list, so a seventh would need three new
     * fields, serialized names and getters. An item whose keys are absent has null lines and a
     * null asset.
     */
    @Expose
    @SerializedName("list_title_item1_line1")
    String listTitleItem1Line1;

    @Expose
    @SerializedName("list_title_item1_line2")
    String listTitleItem1Line2;

    @Expose
    @SerializedName("list_title_item1_asset")
    Asset listTitleItem1Asset;

    @Expose
    @SerializedName("list_title_item2_line1")
    String listTitleItem2Line1;

    @Expose
    @SerializedName("list_title_item2_line2")
    String listTitleItem2Line2;

    @Expose
    @SerializedName("list_title_item2_asset")
    Asset listTitleItem2Asset;

    @Expose
    @SerializedName("list_title_item3_line1")
    String listTitleItem3Line1;

    @Expose
    @SerializedName("list_title_item3_line2")
    String listTitleItem3Line2;

    @Expose
    @SerializedName("list_title_item3_asset")
    Asset listTitleItem3Asset;

    @Expose
    @SerializedName("list_title_item4_line1")
    String listTitleItem4Line1;

    @Expose
    @SerializedName("list_title_item4_line2")
    String listTitleItem4Line2;

    @Expose
    @SerializedName("list_title_item4_asset")
    Asset listTitleItem4Asset;

    @Expose
    @SerializedName("list_title_item5_line1")
    String listTitleItem5Line1;

    @Expose
    @SerializedName("list_title_item5_line2")
    String listTitleItem5Line2;

    @Expose
    @SerializedName("list_title_item5_asset")
    Asset listTitleItem5Asset;

    @Expose
    @SerializedName("list_title_item6_line1")
    String listTitleItem6Line1;

    @Expose
    @SerializedName("list_title_item6_line2")
    String listTitleItem6Line2;

    @Expose
    @SerializedName("list_title_item6_asset")
    Asset listTitleItem6Asset;

    /**
     * Null when the JSON has no top_asset.
     */
    public Asset getTopAsset() {
        return topAsset;
    }

    /**
     * Returned exactly as parsed; no rounding happens here.
     */
    public double getTotal() {
        return total;
    }

    public double getTarget() {
        return target;
    }

    public String getColour() {
        return colour;
    }

    public String getTotalLine1() {
        return totalLine1;
    }

    public String getTotalLine2() {
        return totalLine2;
    }

    public String getTotalLineCtaText() {
        return totalLineCtaText;
    }

    public String getTotalLineCtaUrl() {
        return totalLineCtaUrl;
    }

    public String getListTitle1() {
        return listTitle1;
    }

    public String getListTitle2() {
        return listTitle2;
    }

    public String getListTitleItem1Line1() {
        return listTitleItem1Line1;
    }

    public String getListTitleItem1Line2() {
        return listTitleItem1Line2;
    }

    public Asset getListTitleItem1Asset() {
        return listTitleItem1Asset;
    }

    public String getListTitleItem2Line1() {
        return listTitleItem2Line1;
    }

    public String getListTitleItem2Line2() {
        return listTitleItem2Line2;
    }

    public Asset getListTitleItem2Asset() {
        return listTitleItem2Asset;
    }

    public String getListTitleItem3Line1() {
        return listTitleItem3Line1;
    }

    public String getListTitleItem3Line2() {
        return listTitleItem3Line2;
    }

    public Asset getListTitleItem3Asset() {
        return listTitleItem3Asset;
    }

    public String getListTitleItem4Line1() {
        return listTitleItem4Line1;
    }

    public String getListTitleItem4Line2() {
        return listTitleItem4Line2;
    }

    public Asset getListTitleItem4Asset() {
        return listTitleItem4Asset;
    }

    public String getListTitleItem5Line1() {
        return listTitleItem5Line1;
    }

    public String getListTitleItem5Line2() {
        return listTitleItem5Line2;
    }

    public Asset getListTitleItem5Asset() {
        return listTitleItem5Asset;
    }

    public String getListTitleItem6Line1() {
        return listTitleItem6Line1;
    }

    public String getListTitleItem6Line2() {
        return listTitleItem6Line2;
    }

    /**
     * Like every item getter, returns null when that key was missing.
     */
    public Asset getListTitleItem6Asset() {
        return listTitleItem6Asset;
    }

}
