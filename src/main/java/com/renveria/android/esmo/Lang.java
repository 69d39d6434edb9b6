package com.renveria.android.esmo;

/**
 * One language edition of a Book: its texts and the names of its ebook files.
 */
public class Lang {
    private static final int SHORT_DESC = 100;

    private String id, locale, titre, desc, pdf, epub, cover;
    private boolean local;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getLocale() { return locale; }
    public void setLocale(String locale) { this.locale = locale; }
    public String getTitre() { return titre; }
    public void setTitre(String titre) { this.titre = titre; }
    public String getDesc() { return desc; }
    public void setDesc(String desc) { this.desc = desc; }
    public String getPdf() { return pdf; }
    public void setPdf(String pdf) { this.pdf = pdf; }
    public String getEpub() { return epub; }
    public void setEpub(String epub) { this.epub = epub; }
    public String getCover() { return cover; }
    public void setCover(String cover) { this.cover = cover; }
    public boolean isLocal() { return local; }
    public void setLocal(boolean local) { this.local = local; }

    /**
     * Name of the ebook file that is downloaded, saved and read: the pdf.
     */
    public String getEbook() { return pdf; }

    /**
     * The description cut to its first characters for the list rows.
     */
    public String getShortDesc() {
        if (desc == null || desc.length() <= SHORT_DESC) return desc;
        return desc.substring(0, SHORT_DESC).trim() + "…";
    }
}
