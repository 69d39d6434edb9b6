package com.renveria.android.esmo;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * One ebook of the catalogue, with one Lang per language it is published in.
 */
public class Book {
    private String id, type, titre, cat, date, cover, url;
    private boolean isNew;
    private Bitmap img;
    ArrayList<Lang> langues = new ArrayList<Lang>();

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }

    /**
     * The id as the number stored in book_id.
     */
    public int getRealId() { return Integer.parseInt(id.trim()); }

    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getTitre() { return titre; }
    public void setTitre(String titre) { this.titre = titre; }
    public String getCat() { return cat; }
    public void setCat(String cat) { this.cat = cat; }
    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }
    public String getCover() { return cover; }
    public void setCover(String cover) { this.cover = cover; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public boolean isNew() { return isNew; }
    public void setNew(boolean isNew) { this.isNew = isNew; }
    public Bitmap getImg() { return img; }
    public void setImg(Bitmap img) { this.img = img; }

    public void addLang(Lang lang) { langues.add(lang); }
    public List<Lang> getLangues() { return langues; }
    public void setLangues(ArrayList<Lang> langues) { this.langues = langues; }

    /**
     * The lang of the device's language, else the first one; null when the book has none.
     */
    public Lang getDefaultLang() {
        String device = Locale.getDefault().getLanguage();
        for (Lang lang : langues) {
            if (device.equalsIgnoreCase(lang.getLocale())) return lang;
        }
        return langues.isEmpty() ? null : langues.get(0);
    }

    /**
     * True when the ebook of one of its langs has been downloaded.
     */
    public boolean isLocal() {
        for (Lang lang : langues) {
            if (lang.isLocal()) return true;
        }
        return false;
    }
}
