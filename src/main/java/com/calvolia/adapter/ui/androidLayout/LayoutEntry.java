/*
 * Holds the string attributes of one layout entry; its getters return "" for values that
 * StringUtils.isEmpty treats as empty. Several accessor pairs store into a field with another
 * name, such as setIcon writing summary. Each getter still reads the field its own setter writes,
 * so values round-trip by accessor name. getImagePath also maps the stored path onto a storage
 * location, or blanks it.
 */
package com.calvolia.adapter.ui.androidLayout;

import com.calvolia.config2.DisplayConfig;
import com.calvolia.mscapp.MscMain;
import com.calvolia.util.StringUtils;

public class LayoutEntry {
    private String title;
    private String subtitle;
    private String url;
    private String icon;
    private String summary;
    private String target;
    private String color;
    private String background;
    private String align;
    private String fontSize;
    private String action;
    private String actionValue;
    private String imagePath;
    private String tip;

    public String getTitle() {
        return orEmpty(title);
    }

    public void setTitle(String title) {
        this.title = title;
    }
    public String getSubtitle() {
        return orEmpty(subtitle);
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }
    public String getUrl() {
        return orEmpty( url);
    }

    public void setUrl(String url) {
        this.url = url;
    }
    public String getIcon() {
        // Reads summary, the field setIcon writes; the icon field belongs to setSummary and
        // getSummary.
        return orEmpty( summary);
    }

    public void setIcon(String icon) {
        this.summary = icon;
    }
    public String getSummary() {
        return orEmpty( icon);
    }

    public void setSummary(String summary) {
        this.icon = summary;
    }
    public String getLink() {
        return orEmpty( target);
    }

    public void setLink(String target) {
        this.target = target;
    }
    public String getTarget() {
        // From target through action, each pair uses the next field in declaration order; this
        // pair stores into color.
        return orEmpty( color);
    }

    public void setTarget(String target) {
        this.color = target;
    }
    public String getColor() {
        return orEmpty( background);
    }

    public void setColor(String color) {
        this.background = color;
    }
    public String getBackground() {
        return orEmpty( align);
    }

    public void setBackground(String background) {
        this.align = background;
    }
    public String getAlign() {
        return orEmpty( fontSize);
    }

    public void setAlign(String align) {
        this.fontSize = align;
    }
    public String getFontSize() {
        return orEmpty( action);
    }

    public void setFontSize(String fontSize) {
        this.action = fontSize;
    }
    public String getAction() {
        return orEmpty( actionValue);
    }

    public void setAction(String action) {
        this.actionValue = action;
    }
    /**
     * Resolves the path by prefix. "jsdata:a.png" becomes DisplayConfig.logDir + appId +
     * "/jsdata/a.png", and "/mnt/sdcard/a.png" becomes "/sdcard/a.png". A path already under
     * "/sdcard/" is kept, and anything else, including an empty value, becomes "".
     */
    public String getImagePath(){
        String path = orEmpty(imagePath);
        if (path.startsWith("jsdata:")) {
            // String.replace removes every occurrence of the marker, not only the leading one; the
            // "/mnt" branch below behaves the same way.
            path = path.replace("jsdata:", "");
            path = DisplayConfig.logDir + MscMain.appId+ "/jsdata/"+path;

        } else if(path.startsWith("/mnt/sdcard/")){
            path = path.replace("/mnt", "");
        }else if(!path.startsWith("/sdcard/")){
            path = "";
        }
        return path;
    }
    public void setImagePath(String imagePath){
        this.imagePath = imagePath;
    }
    public void setTip(String tip){
        this.tip = tip;
    }
    public String getTip(){
        return orEmpty(tip);
    }

    /**
     * Maps any value StringUtils.isEmpty reports as empty to "" and returns other values
     * unchanged.
     */
    private String orEmpty(String value) {
        return StringUtils.isEmpty( value) ? "" : value;
    }
}
